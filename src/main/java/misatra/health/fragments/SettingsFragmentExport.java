/*
 * Export settings screen that only inflates its layout and sets up the toolbar with the export
 * title; no controls are wired in this class, and newInstance attaches an empty argument bundle
 * that nothing here reads.
 */
package misatra.health.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.Utils;

public class SettingsFragmentExport extends Fragment {


    public static SettingsFragmentExport newInstance() {
        Bundle args = new Bundle();
        SettingsFragmentExport fragment = new SettingsFragmentExport();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_fragment_export, container, false);


        // The cast requires the host activity to be an AppCompatActivity, otherwise onCreateView
        // throws.
        Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.actionExport));

        setHasOptionsMenu(true);



        return rootView;

    }

}
