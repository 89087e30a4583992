/*
 * Shows the calendar settings layout under a toolbar titled with the calendar string and opts into
 * the options menu. Its click handler has no body, so the screen reacts to no clicks of its own;
 * it is a plain Fragment rather than a SlidingFragment.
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

public class SettingsFragmentCalendar extends Fragment implements View.OnClickListener {


    /**
     * The arguments bundle is empty; it is set only so that getArguments returns a Bundle rather
     * than null.
     */
    public static SettingsFragmentCalendar newInstance() {
        Bundle args = new Bundle();

        SettingsFragmentCalendar fragment = new SettingsFragmentCalendar();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_fragment_calendar, container, false);
        // The hosting activity must be an AppCompatActivity, or this cast throws
        // ClassCastException.
        Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.calendar));
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onClick(View v) {
    }
}
