/*
 * Shows two spinner-style TimePickers stacked in a scrolling column and reports both times when OK
 * is pressed. The listener is not looked up until the click, through resolveListener, so a dialog
 * recreated without its field still finds a receiver. Cancel just dismisses the dialog.
 */
package misatra.health.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import misatra.health.interfaces.OnTimeRangeSelectedListener;

/**
 * Asks for a time range: the start time above, the end time below. OK hands both to the listener
 * as hours and minutes.
 */
public class TimeRangePickerDialog extends DialogFragment {
    /**
     * Held only in fields, not in the argument bundle, so after the system recreates the dialog
     * the listener is null and resolveListener has to search for one.
     */
    private OnTimeRangeSelectedListener listener;
    private boolean is24h;

    public static TimeRangePickerDialog newInstance(OnTimeRangeSelectedListener listener, boolean is24h) {
        TimeRangePickerDialog dialog = new TimeRangePickerDialog();
        dialog.listener = listener;
        dialog.is24h = is24h;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no picker style given, the pickers are compact spinners rather than clock faces.
        final TimePicker start = new TimePicker(getActivity(), null, 0);
        final TimePicker end = new TimePicker(getActivity(), null, 0);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(start);
        layout.addView(end);
        start.setIs24HourView(is24h);
        end.setIs24HourView(is24h);
        // The ScrollView keeps both pickers reachable when the screen is too short to show them
        // together.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);
        return new AlertDialog.Builder(getActivity())
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OnTimeRangeSelectedListener target = resolveListener();
                        if (target != null) {
                            // getCurrentHour gives 0 to 23 even in 12-hour view. No order is
                            // enforced between start and end, so a range that crosses midnight
                            // arrives with its end before its start.
                            target.onRangeSelected(start.getCurrentHour(), start.getCurrentMinute(),
                                    end.getCurrentHour(), end.getCurrentMinute());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Tries the explicit listener, then the target fragment, the parent fragment and the activity,
     * and finally any sibling fragment. The first one that implements the interface wins.
     */
    private OnTimeRangeSelectedListener resolveListener() {
        if (listener != null) {
            return listener;
        }
        if (getTargetFragment() instanceof OnTimeRangeSelectedListener) {
            return (OnTimeRangeSelectedListener) getTargetFragment();
        }
        if (getParentFragment() instanceof OnTimeRangeSelectedListener) {
            return (OnTimeRangeSelectedListener) getParentFragment();
        }
        if (getActivity() instanceof OnTimeRangeSelectedListener) {
            return (OnTimeRangeSelectedListener) getActivity();
        }
        // After a rotation the screen that opened the dialog is a new fragment beside it.
        for (Fragment fragment : getFragmentManager().getFragments()) {
            // Skips the dialog itself and any fragment that is not added, and takes the first
            // match in the manager's list. If nothing matches, null is returned and OK does
            // nothing.
            if (fragment != this && fragment.isAdded() && fragment instanceof OnTimeRangeSelectedListener) {
                return (OnTimeRangeSelectedListener) fragment;
            }
        }
        return null;
    }
}
