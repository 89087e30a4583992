/*
 * Shows the static changelog layout under a toolbar titled with the changelog string, and opts
 * into the options menu; it takes no arguments.
 */
package misatra.health.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.Utils;

public class SettingsChangeLog extends SlidingFragment {

    public static SettingsChangeLog newInstance() {
        Bundle args = new Bundle();

        SettingsChangeLog fragment = new SettingsChangeLog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_fragment_changelog, container, false);
        // The cast requires the hosting activity to be an AppCompatActivity.
        Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.changelog));
        setHasOptionsMenu(true);
        return rootView;
    }
}
