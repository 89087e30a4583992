/*
 * Bottom sheet for period tracking settings: a switch turns the feature on or off, and three rows
 * edit the mean cycle length, the mean flow value and the last period date, each stored as a
 * string in shared preferences. onCreateView restores the saved values and switch state before it
 * attaches the switch listener, so restoring neither rewrites preferences nor reschedules the
 * notification. Choosing a last period date empties the period table and refills it through
 * fillDBWithPeriodData. Reset clears the three values, the switch and the table. Closing the sheet
 * recreates the host activity, so it is rebuilt from the changed preferences and rows.
 */
package misatra.health.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import misatra.health.NotificationCenter;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.db.DBHelper;
import misatra.health.utils.MyNumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * The fragment is the click listener for all three setting rows and both buttons, and onClick
 * dispatches on the view id.
 */
public class BSDFCalendarPeriod extends BottomSheetDialogFragment implements View.OnClickListener{

    /**
     * rootView is kept so dialog callbacks can update its text views; dialogView always holds the
     * most recently inflated dialog layout, and the OK handlers read their picker values from it.
     */
    View rootView, dialogView;
    SharedPreferences preferences;
    /**
     * A new builder is made on every click, so each dialog gets its own view and buttons.
     */
    AlertDialog.Builder dialogBuilder;

    /**
     * The argument bundle is empty because the sheet reads all of its state from shared
     * preferences.
     */
    public static BSDFCalendarPeriod newInstance() {
        Bundle args = new Bundle();
        BSDFCalendarPeriod fragment = new BSDFCalendarPeriod();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bsdf_calendar_period, container, false);
        preferences = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);

        // read shared prefs
        ((SwitchCompat)rootView.findViewById(R.id.switch_period)).setChecked(preferences.getBoolean("switchPeriod", false));
        // Only the off state is styled here; when the feature is on, the views keep the look they
        // were inflated with.
        if(!((SwitchCompat)rootView.findViewById(R.id.switch_period)).isChecked()){
            ((TextView)rootView.findViewById(R.id.textview_meanPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            ((TextView)rootView.findViewById(R.id.textview_meanFlux)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            ((TextView)rootView.findViewById(R.id.textview_lastPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            ((TextView)rootView.findViewById(R.id.meanPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            ((TextView)rootView.findViewById(R.id.meanFlux)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            ((TextView)rootView.findViewById(R.id.lastPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            rootView.findViewById(R.id.linearlayout_meanPeriod).setEnabled(false);
            rootView.findViewById(R.id.linearlayout_meanFlux).setEnabled(false);
            rootView.findViewById(R.id.linearlayout_lastPeriod).setEnabled(false);
        }

        // listener on the period switch
        ((SwitchCompat)rootView.findViewById(R.id.switch_period)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Both directions are restyled because the switch can be toggled several times
                // while the sheet stays open.
                if(isChecked){
                    ((TextView)rootView.findViewById(R.id.textview_meanPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
                    ((TextView)rootView.findViewById(R.id.textview_meanFlux)).setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
                    ((TextView)rootView.findViewById(R.id.textview_lastPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
                    ((TextView)rootView.findViewById(R.id.meanPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    ((TextView)rootView.findViewById(R.id.meanFlux)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    ((TextView)rootView.findViewById(R.id.lastPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    rootView.findViewById(R.id.linearlayout_meanPeriod).setEnabled(true);
                    rootView.findViewById(R.id.linearlayout_meanFlux).setEnabled(true);
                    rootView.findViewById(R.id.linearlayout_lastPeriod).setEnabled(true);
                }else{
                    ((TextView)rootView.findViewById(R.id.textview_meanPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                    ((TextView)rootView.findViewById(R.id.textview_meanFlux)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                    ((TextView)rootView.findViewById(R.id.textview_lastPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                    ((TextView)rootView.findViewById(R.id.meanPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                    ((TextView)rootView.findViewById(R.id.meanFlux)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                    ((TextView)rootView.findViewById(R.id.lastPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                    rootView.findViewById(R.id.linearlayout_meanPeriod).setEnabled(false);
                    rootView.findViewById(R.id.linearlayout_meanFlux).setEnabled(false);
                    rootView.findViewById(R.id.linearlayout_lastPeriod).setEnabled(false);
                }
                // The state is written under two keys that are kept in step with the switch;
                // commit writes synchronously before the notification is set or cancelled.
                preferences.edit().putBoolean("switch_periodmonitor", isChecked).commit();
                preferences.edit().putBoolean("switchPeriod", isChecked).commit();

                // Turning the switch on schedules the period monitoring notification; turning it
                // off calls the cancel helper with id 2.
                if(isChecked)
                    NotificationCenter.setNotification_PeriodMonitoring(getActivity());
                else
                    NotificationCenter.cancelNotification_NeckMonitor(getActivity(), 2);

            }
        });

        // Disabled rows ignore taps, so the three editors only open while the feature is on.
        rootView.findViewById(R.id.linearlayout_meanPeriod).setOnClickListener(this);
        rootView.findViewById(R.id.linearlayout_meanFlux).setOnClickListener(this);
        rootView.findViewById(R.id.linearlayout_lastPeriod).setOnClickListener(this);

        rootView.findViewById(R.id.button_legend).setOnClickListener(this);
        rootView.findViewById(R.id.button_reset).setOnClickListener(this);

        // init values
        ((TextView)rootView.findViewById(R.id.textview_meanPeriod)).setText(preferences.getString("meanPeriod", getString(R.string.dash)));
        ((TextView)rootView.findViewById(R.id.textview_meanFlux)).setText(preferences.getString("meanFlux", getString(R.string.dash)));
        // lastPeriod holds epoch milliseconds as a string; a value longer than one character is
        // parsed and formatted as a date, and anything shorter is shown unchanged.
        String lastPeriod = preferences.getString("lastPeriod", getString(R.string.dash));
        if(lastPeriod.length() > 1){
            Calendar calendarLastPeriod = Calendar.getInstance();
            calendarLastPeriod.setTimeInMillis(Long.parseLong(lastPeriod));
            ((TextView)rootView.findViewById(R.id.textview_lastPeriod)).setText(Utils.simpleDateFormatForStats.format(calendarLastPeriod.getTime()));
        }else
            ((TextView)rootView.findViewById(R.id.textview_lastPeriod)).setText(lastPeriod);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Each case builds a new AlertDialog; the edit dialogs share the dialog_editperiod layout
        // and show either its number picker or its date picker.
        switch (v.getId()){
            case R.id.linearlayout_meanPeriod:
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.meanPeriod));
                dialogView = getLayoutInflater(null).inflate(R.layout.dialog_editperiod, null);

                // The picker allows cycle lengths from 10 to 45 days and starts at the stored
                // value, or at 28 when none is stored; a stored value must parse as an integer.
                dialogBuilder.setView(dialogView);

                ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).setMinValue(10);
                ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).setMaxValue(45);
                ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).setValue(Integer.parseInt(preferences.getString("meanPeriod", "28")));


                dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker value is stored as a string (for example, 30 becomes "30"),
                        // matching the other keys, and the label updates without reopening the
                        // sheet.
                        String period = ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).getValue() + "";
                        preferences.edit().putString("meanPeriod", period).commit();
                        dialog.dismiss();
                        ((TextView)rootView.findViewById(R.id.textview_meanPeriod)).setText(period);
                    }
                });

                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                dialogBuilder.show();
                break;
            case R.id.linearlayout_meanFlux:
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.meanFlux));
                dialogView = getLayoutInflater(null).inflate(R.layout.dialog_editperiod, null);

                // Flow is picked on a 1 to 10 scale, starting at the stored value or at 4.
                dialogBuilder.setView(dialogView);

                ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).setMinValue(1);
                ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).setMaxValue(10);
                ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).setValue(Integer.parseInt(preferences.getString("meanFlux", "4")));

                dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // fillDBWithPeriodData later copies this stored string into the condition
                        // column of every generated row.
                        String flux = ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).getValue() + "";
                        preferences.edit().putString("meanFlux", flux).commit();
                        dialog.dismiss();
                        ((TextView)rootView.findViewById(R.id.textview_meanFlux)).setText(flux);
                    }
                });

                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                dialogBuilder.show();
                break;
            case R.id.linearlayout_lastPeriod:
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.lastPeriod));
                dialogView = getLayoutInflater(null).inflate(R.layout.dialog_editperiod, null);
                // The shared layout is reused by hiding the number picker and showing the hint and
                // the date picker instead.
                dialogView.findViewById(R.id.myNumberPicker).setVisibility(View.GONE);
                dialogView.findViewById(R.id.textview_hintLastPeriod).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.datePicker).setVisibility(View.VISIBLE);

                dialogBuilder.setView(dialogView);

                // The date picker moves to the stored last period only when one exists; otherwise
                // it keeps its initial date.
                Date d = new Date();
                if(preferences.getString("lastPeriod", "").length() > 0){
                    d.setTime(Long.parseLong(preferences.getString("lastPeriod", "")));
                    Calendar c = Calendar.getInstance();
                    c.setTime(d);
                    ((DatePicker)dialogView.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                }

                dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // check if selected date is in the future!!!
                        Calendar selectedDate = Calendar.getInstance();
                        // selectedDate keeps the current time of day and takes only year, month
                        // and day from the picker, so choosing today yields a time no later than
                        // the fresh Calendar below and passes, while any later day is rejected.
                        selectedDate.set(Calendar.YEAR, ((DatePicker)dialogView.findViewById(R.id.datePicker)).getYear());
                        selectedDate.set(Calendar.MONTH, ((DatePicker)dialogView.findViewById(R.id.datePicker)).getMonth());
                        selectedDate.set(Calendar.DAY_OF_MONTH, ((DatePicker)dialogView.findViewById(R.id.datePicker)).getDayOfMonth());
                        // A rejected date only shows a toast; AlertDialog buttons dismiss the
                        // dialog by default, so nothing is saved and the user must reopen the row.
                        if(selectedDate.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()){
                            Toast.makeText(getActivity(), R.string.errorCalendarNoFutureDates, Toast.LENGTH_SHORT).show();
                        }else{
                            // The stored milliseconds carry the current time of day;
                            // fillDBWithPeriodData truncates them to midnight before generating
                            // rows.
                            preferences.edit().putString("lastPeriod", selectedDate.getTimeInMillis() + "").commit();
                            dialog.dismiss();
                            ((TextView)rootView.findViewById(R.id.textview_lastPeriod)).setText(Utils.simpleDateFormatForStats.format(selectedDate.getTime()));

                            // reset data
                            DBHelper dbHelper = new DBHelper(getActivity());
                            // All period rows are deleted first, so a changed date replaces the
                            // earlier generated cycles instead of adding to them.
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            db.delete("period", null, null);
                            db.close();

                            // update db until today
                            fillDBWithPeriodData();
                        }

                    }
                });

                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                dialogBuilder.show();
                break;

            case R.id.button_legend:
                // The legend dialog only shows the dialog_legend layout with a close button and
                // stores nothing.
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

                dialogBuilder.setTitle(getString(R.string.legend));
                dialogView = getLayoutInflater(null).inflate(R.layout.dialog_legend, null);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setPositiveButton(getString(R.string.actionClose), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialogBuilder.show();

                break;

            case R.id.button_reset:
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.reset));
                dialogBuilder.setMessage(getString(R.string.resetCalendarPeriod));
                // Reset runs only after this confirmation; cancelling leaves preferences and the
                // table untouched.
                dialogBuilder.setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetToDefaults();
                        dialog.dismiss();
                    }
                });

                dialogBuilder.setNegativeButton(R.string.actionCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialogBuilder.show();

                break;
        }
    }

    /**
     * Clears the three stored values and the switch, then empties the period table.
     */
    private void resetToDefaults(){
        SharedPreferences.Editor sEdit = preferences.edit();

        String defMeanFlux = null;
        String defMeanPeriod = null;
        String defLastPeriod = null;

        // Putting null for a key in SharedPreferences removes it, so later reads fall back to
        // their defaults, such as 28 for meanPeriod and 4 for meanFlux in the pickers.
        sEdit.putString("meanFlux", defMeanFlux);
        sEdit.putString("meanPeriod", defMeanPeriod);
        sEdit.putString("lastPeriod", defLastPeriod);
        // Only switchPeriod is cleared here; if the switch was on, the setChecked(false) below
        // fires its listener, which also clears switch_periodmonitor and cancels the notification.
        sEdit.putBoolean("switchPeriod", false);
        sEdit.commit();

        // remove data from database
        DBHelper dbHelper = new DBHelper(getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("period", null, null);
        db.close();

        ((SwitchCompat)rootView.findViewById(R.id.switch_period)).setChecked(false);
    }

    /**
     * Every close of the sheet, whether or not anything changed, recreates the host activity so it
     * rebuilds from the values just saved.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        getActivity().recreate();
    }

    /**
     * Writes one row per predicted period start, from the stored last period through today, each
     * with the mean flow as its condition.
     */
    private void fillDBWithPeriodData(){
        // endDate is today at midnight; startDate is truncated the same way below so the loop
        // compares whole days.
        Calendar endDate = Calendar.getInstance();
        endDate.set(Calendar.HOUR_OF_DAY, 0);
        endDate.set(Calendar.MINUTE, 0);
        endDate.set(Calendar.SECOND, 0);
        endDate.set(Calendar.MILLISECOND, 0);
        Calendar startDate = Calendar.getInstance();

        // Without a stored date, the start equals the end, so exactly one row is written, for
        // today.
        String lastPeriod = preferences.getString("lastPeriod", getString(R.string.dash));
        if(lastPeriod.length() > 1)
            startDate.setTimeInMillis(Long.parseLong(lastPeriod));
        else
            startDate.setTimeInMillis(endDate.getTimeInMillis());

        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);
        // cu is the same object as startDate, not a copy, so advancing it also moves startDate.
        Calendar cu = startDate;

        // For example, a last period 40 days ago with meanPeriod "28" gives rows at 40 and 12 days
        // ago; the next step lands 16 days ahead, after endDate, and the loop stops.
        while(!cu.after(endDate)){
            ContentValues newRow = new ContentValues();
            newRow.put("datetime", cu.getTimeInMillis());
            newRow.put("condition", preferences.getString("meanFlux", "4"));

            DBHelper dbHelper = new DBHelper(getActivity());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.insert("period", null, newRow);
            dbHelper.close();

            // meanPeriod is parsed as a float and truncated to whole days; the picker only stores
            // 10 to 45, and the default is 28, so each step moves forward.
            cu.add(Calendar.DAY_OF_YEAR, (int)Float.parseFloat(preferences.getString("meanPeriod", "28")));
        }

    }
}
