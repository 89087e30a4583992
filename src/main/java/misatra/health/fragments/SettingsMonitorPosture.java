/*
 * A notification settings screen for the posture reminder, in one of two layouts chosen by a flag
 * argument. In the full layout, a switch stored in preferences enables or disables the frequency
 * and time slot rows and schedules or cancels the reminder. Frequency is picked from a list and
 * stored as its displayed text. The time range comes back through onRangeSelected, which stores
 * four values and then refreshes the label and reschedules.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import misatra.health.NotificationCenter;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.interfaces.OnTimeRangeSelectedListener;
import misatra.health.utils.TimeRangePickerDialog;

/**
 * Acts as its own click listener and as the receiver for the time range picker's result.
 */
public class SettingsMonitorPosture extends SlidingFragment implements View.OnClickListener, OnTimeRangeSelectedListener {

    /**
     * Rebuilt on each frequency tap; it holds no state between taps.
     */
    AlertDialog.Builder dialogBuilder;
    /**
     * Set in onCreateView and read by the switch listener, onClick and updateTimeSlot, so those
     * only work after creation.
     */
    View rootView;

    /**
     * Stores the integer under "flag"; onCreateView reads it to pick the layout.
     */
    public static SettingsMonitorPosture newInstance(int integerino){
        Bundle args = new Bundle();args.putInt("flag",integerino);
        SettingsMonitorPosture fragment = new SettingsMonitorPosture();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Flag 0 builds the full posture monitor layout and flag 1 a plain notifications layout
        // with only the toolbar.
        switch (getArguments().getInt("flag")){
            case 0:
                rootView = inflater.inflate(R.layout.settings_fragment_notification_posturemonitor, container, false);
                rootView.findViewById(R.id.frequency).setOnClickListener(this);
                rootView.findViewById(R.id.timeslot).setOnClickListener(this);
                ((TextView) rootView.findViewById(R.id.textview_frequency_current)).setText(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getString("freq_neckmonitor", getString(R.string.frequencyOnceADay)));
                // Fills the time slot label from stored values, falling back to 16:00 to 17:00.
                updateTimeSlot();
                Utils.initToolbarInFragment(((AppCompatActivity) getActivity()),rootView,true,getString(R.string.notifications_neck_monitor));
                // Tapping anywhere on this row toggles the switch in onClick, which in turn fires
                // the checked-change listener below.
                rootView.findViewById(R.id.relativelayout_neck_monitor).setOnClickListener(this);
                ((SwitchCompat) rootView.findViewById(R.id.switch_notifications_neck)).setChecked(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("switch_neckmonitor",false));
                // The stored state is restored before the listener is attached, so setChecked here
                // does not schedule or cancel anything. When off, both rows are disabled and their
                // text grayed.
                if(!((SwitchCompat)rootView.findViewById(R.id.switch_notifications_neck)).isChecked()){
                    rootView.findViewById(R.id.frequency).setEnabled(false);
                    rootView.findViewById(R.id.timeslot).setEnabled(false);
                    ((TextView)rootView.findViewById(R.id.textview_frequency)).setTextColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    ((TextView)rootView.findViewById(R.id.textview_frequency_current)).setTextColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    ((TextView)rootView.findViewById(R.id.textview_timeslot)).setTextColor(ContextCompat.getColor(getActivity(),R.color.gray));
                    ((TextView)rootView.findViewById(R.id.textview_timeslot_current)).setTextColor(ContextCompat.getColor(getActivity(),R.color.gray));
                }
                ((SwitchCompat) rootView.findViewById(R.id.switch_notifications_neck)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Turning on restores the normal colours, re-enables both rows and
                        // schedules the reminder with false; turning off grays them, disables them
                        // and cancels with 0.
                        if(isChecked){
                            ((TextView)rootView.findViewById(R.id.textview_frequency)).setTextColor(ContextCompat.getColor(getActivity(),R.color.black));
                            ((TextView)rootView.findViewById(R.id.textview_frequency_current)).setTextColor(ContextCompat.getColor(getActivity(),R.color.primary));
                            rootView.findViewById(R.id.frequency).setEnabled(true);
                            ((TextView)rootView.findViewById(R.id.textview_timeslot)).setTextColor(ContextCompat.getColor(getActivity(),R.color.black));
                            ((TextView)rootView.findViewById(R.id.textview_timeslot_current)).setTextColor(ContextCompat.getColor(getActivity(),R.color.primary));
                            rootView.findViewById(R.id.timeslot).setEnabled(true);

                            NotificationCenter.setNotification_NeckMonitor(getActivity(),false);
                        }else{
                            ((TextView)rootView.findViewById(R.id.textview_frequency)).setTextColor(ContextCompat.getColor(getActivity(),R.color.gray));
                            ((TextView)rootView.findViewById(R.id.textview_frequency_current)).setTextColor(ContextCompat.getColor(getActivity(),R.color.gray));
                            rootView.findViewById(R.id.frequency).setEnabled(false);
                            ((TextView)rootView.findViewById(R.id.textview_timeslot)).setTextColor(ContextCompat.getColor(getActivity(),R.color.gray));
                            ((TextView)rootView.findViewById(R.id.textview_timeslot_current)).setTextColor(ContextCompat.getColor(getActivity(),R.color.gray));
                            rootView.findViewById(R.id.timeslot).setEnabled(false);

                            NotificationCenter.cancelNotification_NeckMonitor(getActivity(),0);
                        }
                        // The new state is stored after the UI and notification changes, so the
                        // next screen creation restores it.
                        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("switch_neckmonitor",isChecked).commit();
                    }
                });
                break;
            // This layout has no switch or rows, so none of the listeners above are bound.
            case 1:
                rootView = inflater.inflate(R.layout.settings_fragment_notifications, container, false);
                Utils.initToolbarInFragment(((AppCompatActivity) getActivity()),rootView,true,getString(R.string.notifications_neck_monitor));
                break;
        }

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Handles only the three views bound for flag 0; in the flag 1 layout these ids are not
        // bound, so nothing reaches here.
        switch (v.getId()){
            case R.id.relativelayout_neck_monitor:
                SwitchCompat sw = (SwitchCompat)rootView.findViewById(R.id.switch_notifications_neck);
                sw.toggle();
                break;
            case R.id.frequency:
                // The list order is adaptive, once a day, every other day, once a week; the tapped
                // position indexes into it.
                final ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1);
                adapter.add(getString(R.string.frequencyAdaptive));
                adapter.add(getString(R.string.frequencyOnceADay));
                adapter.add(getString(R.string.frequencyEveryOtherDay));
                adapter.add(getString(R.string.frequencyOnceAWeek));
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.frequency));
                dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Stores the chosen label text itself rather than an index, so the stored
                        // value depends on the language active when it was picked.
                        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("freq_neckmonitor", (String) adapter.getItem(which)).commit();
                        ((TextView) rootView.findViewById(R.id.textview_frequency_current)).setText(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getString("freq_neckmonitor", getString(R.string.frequencyOnceADay)));
                        // Reschedules with false after a new frequency, so the new setting takes
                        // effect at once.
                        NotificationCenter.setNotification_NeckMonitor(getActivity(),false);
                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                dialogBuilder.show();
                break;
            case R.id.timeslot:
                // Passes this fragment as the listener so the chosen range arrives in
                // onRangeSelected; the dialog is shown with an empty tag.
                TimeRangePickerDialog dialog = TimeRangePickerDialog.newInstance(this,true);
                dialog.show(getActivity().getSupportFragmentManager(), "");
                break;
        }
    }

    /**
     * Stores the four values as decimal strings, each in its own synchronous commit, then
     * refreshes the label and reschedules with true. For a range of 8:05 to 12:00, the stored
     * strings are "8", "5", "12" and "0".
     */
    @Override
    public void onRangeSelected(int startHour, int startMin, int endHour, int endMin) {
        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("not_hour_neckmonitorend",""+endHour).commit();
        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("not_minutes_neckmonitorend",""+endMin).commit();
        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("not_hour_neckmonitorstart",""+startHour).commit();
        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("not_minutes_neckmonitorstart",""+startMin).commit();
        updateTimeSlot();
        NotificationCenter.setNotification_NeckMonitor(getActivity(),true);
    }

    /**
     * With nothing stored, the defaults give "16:00 - 17:00". Single digits gain a leading zero,
     * so hour 9 and minute 5 become "09:05".
     */
    private void updateTimeSlot() {
        // Only one-character values are padded, so the stored "8", "5", "12", "0" from above
        // become "08:05 - 12:00".
        String sH,sM,eH,eM,timeslot = "";
        sH = this.getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getString("not_hour_neckmonitorstart","16");
        sM = this.getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getString("not_minutes_neckmonitorstart","00");
        eH = this.getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getString("not_hour_neckmonitorend","17");
        eM = this.getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getString("not_minutes_neckmonitorend","00");
        if(sH.length()==1){sH="0"+sH;}
        if(sM.length()==1){sM="0"+sM;}
        if(eH.length()==1){eH="0"+eH;}
        if(eM.length()==1){eM="0"+eM;}
        timeslot = sH+":"+sM+" - "+eH+":"+eM;
        ((TextView) rootView.findViewById(R.id.textview_timeslot_current)).setText(timeslot);
    }
}
