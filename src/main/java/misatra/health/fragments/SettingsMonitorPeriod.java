/*
 * A settings screen for period tracking that keeps its values in the activity's shared preferences
 * file named by the empty string. It mirrors those values in the views' enabled state and colors,
 * and schedules or cancels period-monitoring notifications through NotificationCenter.
 * onCreateView builds and wires the layout for page 0, and onClick opens one dialog per row: mean
 * period, mean flux, last period date, reset, legend and reminder lead time. Saving a last period
 * date clears the "period" table and regenerates its rows with fillDBWithPeriodData, while reset
 * wipes both the preferences and the table. fragmentView and preferences are set in onCreateView,
 * and every listener and dialog callback relies on them.
 */
package misatra.health.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.Button;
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

public class SettingsMonitorPeriod extends SlidingFragment implements View.OnClickListener{

    /**
     * Each onClick case replaces this with a fresh builder, so it only ever holds the builder of
     * the most recently opened dialog.
     */
    AlertDialog.Builder dialogBuilder;
    /**
     * The positive-button callbacks read the number picker or date picker from this field when OK
     * is pressed, not when the dialog is built. They therefore see whichever dialog view was
     * inflated last, which is the dialog on screen as long as only one is open at a time.
     */
    View dialogView;
    /**
     * This is the same store that the repeated getSharedPreferences("", Context.MODE_PRIVATE) calls open, so values
     * written through either route are read back by the other.
     */
    SharedPreferences preferences;
    /**
     * All listeners and dialog callbacks look up child views through this root, so it must be
     * assigned before any of them can run.
     */
    View fragmentView;


    /**
     * whichPage is stored under "flag". onCreateView builds the period settings only when that
     * value is 0.
     */
    public static SettingsMonitorPeriod newInstance(int whichPage) {

        Bundle args = new Bundle();
        args.putInt("flag", whichPage);
        SettingsMonitorPeriod fragment = new SettingsMonitorPeriod();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // This is assigned first because the switch listeners, the dialogs and resetToDefaults all
        // write through it.
        preferences = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);

        // Only page 0 inflates and wires a layout; the options-menu call and the return below run
        // for every page.
        if(getArguments().getInt("flag")==0){

            fragmentView = inflater.inflate(R.layout.settings_fragment_notification_periodmonitoring, container, false);

            // A tap on the frequency row lands in onClick's R.id.frequency case, which stores the
            // lead time shown in textview_frequency_current.
            fragmentView.findViewById(R.id.frequency).setOnClickListener(this);

            ((TextView)fragmentView.findViewById(R.id.textview_frequency_current)).setText(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getString("freq_periodmonitoring", getString(R.string.twoDaysBefore)));

            // The toolbar gets its title from the notifications string, and true is passed for the
            // toolbar's flag.
            Utils.initToolbarInFragment((AppCompatActivity)getActivity(), fragmentView, true, getString(R.string.notifications_period_monitor));

            ((SwitchCompat)fragmentView.findViewById(R.id.switchNewArticles)).setChecked(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("switch_periodmonitor", true));

            // Starting state follows the stored switch. When monitoring is off, the frequency row
            // is disabled and both of its labels are grayed, matching what the listener's off
            // branch does later.
            if(!((SwitchCompat)fragmentView.findViewById(R.id.switchNewArticles)).isChecked()){
                fragmentView.findViewById(R.id.frequency).setEnabled(false);

                ((TextView)fragmentView.findViewById(R.id.textview_frequency)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                ((TextView)fragmentView.findViewById(R.id.textview_frequency_current)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));


            }

            ((SwitchCompat)fragmentView.findViewById(R.id.switchNewArticles)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // This listener stores the new state first, then changes the frequency row's
                // colors and enabled state, then schedules or cancels the reminder.
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // commit writes synchronously, so the stored value has already changed when
                    // NotificationCenter is called a few lines later.
                    getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("switch_periodmonitor", b).commit();

                    if(b){

                        ((TextView)fragmentView.findViewById(R.id.textview_frequency)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        ((TextView)fragmentView.findViewById(R.id.textview_frequency_current)).setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));

                        fragmentView.findViewById(R.id.frequency).setEnabled(true);
                        // The reminder is scheduled only when the switch turns on; turning it off
                        // goes to the two cancel calls below.
                        NotificationCenter.setNotification_PeriodMonitoring(getActivity());
                    }
                    else{
                        ((TextView)fragmentView.findViewById(R.id.textview_frequency)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                        ((TextView)fragmentView.findViewById(R.id.textview_frequency_current)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

                        fragmentView.findViewById(R.id.frequency).setEnabled(false);
                        // Both cancel calls use id 2, the same id the master switch's off branch
                        // passes to cancelNotification_NeckMonitor.
                        NotificationCenter.cancelNotification(getActivity(), 2, false, null);
                        NotificationCenter.cancelNotification_NeckMonitor(getActivity(), 2);
                    }

                }});

            //Disable notifications fragment if PeriodTracker became disabled
            if(!getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("switchPeriod", false)) {
                ((SwitchCompat)fragmentView.findViewById(R.id.switchNewArticles)).setEnabled(false);
                ((SwitchCompat)fragmentView.findViewById(R.id.switchNewArticles)).setAlpha(0.5F);
            }

            ((SwitchCompat)fragmentView.findViewById(R.id.switch_period)).setChecked(preferences.getBoolean("switchPeriod", false));

            // When period tracking starts off, the three data rows, the notification switch, the
            // frequency row and the reset button are all disabled, so none of their onClick cases
            // can be reached until the master switch is turned on.
            if(!((SwitchCompat)fragmentView.findViewById(R.id.switch_period)).isChecked()) {

                ((TextView)fragmentView.findViewById(R.id.textview_meanPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                ((TextView)fragmentView.findViewById(R.id.textview_meanFlux)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                ((TextView)fragmentView.findViewById(R.id.textview_lastPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                ((TextView)fragmentView.findViewById(R.id.meanPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                ((TextView)fragmentView.findViewById(R.id.meanFlux)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                ((TextView)fragmentView.findViewById(R.id.lastPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

                fragmentView.findViewById(R.id.linearlayout_meanPeriod).setEnabled(false);
                fragmentView.findViewById(R.id.linearlayout_meanFlux).setEnabled(false);
                fragmentView.findViewById(R.id.linearlayout_lastPeriod).setEnabled(false);
                fragmentView.findViewById(R.id.switchNewArticles).setEnabled(false);
                fragmentView.findViewById(R.id.frequency).setEnabled(false);
                fragmentView.findViewById(R.id.button_reset).setEnabled(false);
            }

            ((SwitchCompat)fragmentView.findViewById(R.id.switch_period)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Turning tracking on restores the primary, black and accent colors and enables
                // every dependent control. Turning it off grays and disables the same set, so the
                // two branches must stay in step.
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if(b){

                        ((TextView)fragmentView.findViewById(R.id.textview_meanPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
                        ((TextView)fragmentView.findViewById(R.id.textview_meanFlux)).setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
                        ((TextView)fragmentView.findViewById(R.id.textview_lastPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
                        ((TextView)fragmentView.findViewById(R.id.meanPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        ((TextView)fragmentView.findViewById(R.id.meanFlux)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        ((TextView)fragmentView.findViewById(R.id.lastPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

                        ((Button)fragmentView.findViewById(R.id.button_reset)).setTextColor(ContextCompat.getColor(getActivity(), R.color.accent));

                        ((TextView)fragmentView.findViewById(R.id.textview_frequency)).setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        ((TextView)fragmentView.findViewById(R.id.textview_frequency_current)).setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));

                        fragmentView.findViewById(R.id.linearlayout_meanPeriod).setEnabled(true);
                        fragmentView.findViewById(R.id.linearlayout_meanFlux).setEnabled(true);
                        fragmentView.findViewById(R.id.linearlayout_lastPeriod).setEnabled(true);
                        fragmentView.findViewById(R.id.button_reset).setEnabled(true);
                        fragmentView.findViewById(R.id.switchNewArticles).setEnabled(true);
                        fragmentView.findViewById(R.id.switchNewArticles).setAlpha(1F);
                        fragmentView.findViewById(R.id.frequency).setEnabled(true);

                    }

                    else{

                        ((TextView)fragmentView.findViewById(R.id.textview_meanPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                        ((TextView)fragmentView.findViewById(R.id.textview_meanFlux)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                        ((TextView)fragmentView.findViewById(R.id.textview_lastPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                        ((TextView)fragmentView.findViewById(R.id.meanPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                        ((TextView)fragmentView.findViewById(R.id.meanFlux)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                        ((TextView)fragmentView.findViewById(R.id.lastPeriod)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

                        ((Button)fragmentView.findViewById(R.id.button_reset)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

                        ((TextView)fragmentView.findViewById(R.id.textview_frequency)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                        ((TextView)fragmentView.findViewById(R.id.textview_frequency_current)).setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

                        fragmentView.findViewById(R.id.linearlayout_meanPeriod).setEnabled(false);
                        fragmentView.findViewById(R.id.linearlayout_meanFlux).setEnabled(false);
                        fragmentView.findViewById(R.id.linearlayout_lastPeriod).setEnabled(false);
                        fragmentView.findViewById(R.id.button_reset).setEnabled(false);
                        fragmentView.findViewById(R.id.switchNewArticles).setEnabled(false);
                        fragmentView.findViewById(R.id.frequency).setEnabled(false);
                    }

                    // Both keys get the same value, so enabling tracking also enables monitoring,
                    // and disabling it disables monitoring. The notification switch's checked
                    // state is not changed here; it only picks up the stored value the next time
                    // onCreateView runs.
                    preferences.edit().putBoolean("switch_periodmonitor", b).commit();
                    preferences.edit().putBoolean("switchPeriod", b).commit();

                    // On enable, the reminder is scheduled from the values just committed. On
                    // disable, only the id-2 cancel call is made.
                    if(b) {
                        NotificationCenter.setNotification_PeriodMonitoring(getActivity());
                    }
                    else{
                        NotificationCenter.cancelNotification_NeckMonitor(getActivity(), 2);
                    }

                }
            });

            // All three data rows, the legend and reset buttons share this fragment as listener,
            // and onClick tells them apart by view id.
            fragmentView.findViewById(R.id.linearlayout_meanPeriod).setOnClickListener(this);
            fragmentView.findViewById(R.id.linearlayout_meanFlux).setOnClickListener(this);
            fragmentView.findViewById(R.id.linearlayout_lastPeriod).setOnClickListener(this);
            fragmentView.findViewById(R.id.button_legend).setOnClickListener(this);
            fragmentView.findViewById(R.id.button_reset).setOnClickListener(this);

            ((TextView)fragmentView.findViewById(R.id.textview_meanPeriod)).setText(preferences.getString("meanPeriod", getString(R.string.dash)));
            ((TextView)fragmentView.findViewById(R.id.textview_meanFlux)).setText(preferences.getString("meanFlux", getString(R.string.dash)));

            // A stored last period is a millisecond timestamp kept as a string. The check below
            // treats any value longer than one character as a timestamp, so a one-character
            // placeholder is shown unchanged instead of being parsed.
            String lastPeriod = preferences.getString("lastPeriod", getString(R.string.dash));

            if(lastPeriod.length()>1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(lastPeriod));
                ((TextView) fragmentView.findViewById(R.id.textview_lastPeriod)).setText(Utils.simpleDateFormatForStats.format(calendar.getTime()));
            }
            else{
                ((TextView) fragmentView.findViewById(R.id.textview_lastPeriod)).setText(lastPeriod);
            }

       }

        // This runs for every page, after the layout has been built.
        setHasOptionsMenu(true);
        return fragmentView;
    }



    /**
     * The switch dispatches on the tapped view's id, and every case builds a new dialog. Values
     * are committed to preferences only from the positive buttons, so Cancel leaves stored data as
     * it was.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.linearlayout_meanPeriod:

                // For mean period, the shared dialog_editperiod layout is used with its number
                // picker limited to 10 through 45. The picker starts at the stored value, or 28
                // when none is stored; a stored value like "30" is parsed back to the integer 30.
                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.meanPeriod));
                dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_editperiod, null);
                dialogBuilder.setView(dialogView);

                ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).setMinValue(10);
                ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).setMaxValue(45);
                ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).setValue(Integer.parseInt(preferences.getString("meanPeriod", "28")));


                dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Concatenating with an empty string turns the picked int into the decimal
                        // string form that the other readers parse, for example 30 becomes "30".
                        String value = "" + ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).getValue();

                        // The label is updated from the same value that was just committed, so
                        // screen and store agree without reading preferences again.
                        preferences.edit().putString("meanPeriod", value).commit();
                        dialog.dismiss();
                        ((TextView)fragmentView.findViewById(R.id.textview_meanPeriod)).setText(value);

                    }
                });
                // Cancel discards the picker value; nothing has been written at this point.
                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                dialogBuilder.show();
            break;

            // For mean flux, the same layout and picker are used, limited to 1 through 10 and
            // starting at the stored value, or 4 when none is stored.
            case R.id.linearlayout_meanFlux:

                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.meanFlux));
                dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_editperiod, null);
                dialogBuilder.setView(dialogView);

                ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).setMinValue(1);
                ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).setMaxValue(10);
                ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).setValue(Integer.parseInt(preferences.getString("meanFlux", "4")));


                dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String value = "" + ((MyNumberPicker)dialogView.findViewById(R.id.myNumberPicker)).getValue();
                        // This is the value fillDBWithPeriodData later writes into each row's
                        // "condition" column.
                        preferences.edit().putString("meanFlux", value).commit();
                        dialog.dismiss();
                        ((TextView)fragmentView.findViewById(R.id.textview_meanFlux)).setText(value);

                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                dialogBuilder.show();
            break;

            // For last period, the same layout is reused, but the number picker is hidden and the
            // hint and date picker are shown instead.
            case R.id.linearlayout_lastPeriod:

                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.lastPeriod));
                dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_editperiod, null);
                dialogView.findViewById(R.id.myNumberPicker).setVisibility(View.GONE);

                dialogView.findViewById(R.id.textview_hintLastPeriod).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.datePicker).setVisibility(View.VISIBLE);
                dialogBuilder.setView(dialogView);

                // With no stored timestamp, Date starts at the current time and the date picker
                // keeps its own initial date. After a reset the key has been removed, so the empty
                // default below applies.
                Date date = new Date();

                // Here emptiness is tested with an empty default and length greater than 0, while
                // onCreateView and fillDBWithPeriodData use the dash default and length greater
                // than 1.
                if(preferences.getString("lastPeriod", "").length()>0) {

                    date.setTime(Long.parseLong(preferences.getString("lastPeriod", "")));

                    Calendar c = Calendar.getInstance();
                    c.setTime(date);

                    ((DatePicker)dialogView.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                }

                // The Calendar starts at the current moment, and only year, month and day are
                // replaced, so the chosen day keeps the current time of day. Picking today
                // therefore gives a time just before the comparison's own getInstance and passes
                // the check, while picking tomorrow gives a time about a day ahead and is
                // rejected.
                dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, ((DatePicker)dialogView.findViewById(R.id.datePicker)).getYear());
                        cal.set(Calendar.MONTH, ((DatePicker)dialogView.findViewById(R.id.datePicker)).getMonth());
                        cal.set(Calendar.DAY_OF_MONTH, ((DatePicker)dialogView.findViewById(R.id.datePicker)).getDayOfMonth());

                        // For a future date, only the toast is shown; nothing is stored and the
                        // table is left as it was.
                        if(cal.getTimeInMillis()>Calendar.getInstance().getTimeInMillis()){
                            Toast.makeText(getActivity(), R.string.errorCalendarNoFutureDates, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // The stored timestamp still carries the time of day.
                            // fillDBWithPeriodData truncates it to midnight before generating
                            // rows.
                            preferences.edit().putString("lastPeriod", "" + cal.getTimeInMillis()).commit();
                            dialog.dismiss();
                            ((TextView)fragmentView.findViewById(R.id.textview_lastPeriod)).setText(Utils.simpleDateFormatForStats.format(cal.getTime()));

                            /*
                            SQL SECTION. Replace current data according to given parameters
                             */

                            SQLiteDatabase db = new DBHelper(getActivity()).getWritableDatabase();

                            // Deleting every row first means the regenerated series replaces the
                            // old one rather than adding to it.
                            db.delete("period", null, null);
                            db.close();

                            // This reads lastPeriod, meanPeriod and meanFlux back from
                            // preferences, so it must run after the commit above.
                            fillDBWithPeriodData();

                        }
                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                dialogBuilder.show();
                break;

            // Reset asks for confirmation first; only the positive button calls resetToDefaults.
            case R.id.button_reset:

                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.reset));
                dialogBuilder.setMessage(getString(R.string.resetCalendarPeriod));

                dialogBuilder.setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        resetToDefaults();
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setNegativeButton(R.string.actionCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                dialogBuilder.show();
                break;

            // The legend dialog only shows the dialog_legend layout and has a close button.
            // Because it reassigns dialogView, it also changes what the other dialogs' callbacks
            // would read.
            case R.id.button_legend:

                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.legend));
                dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_legend, null);
                dialogBuilder.setView(dialogView);

                dialogBuilder.setPositiveButton(getString(R.string.actionClose), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                dialogBuilder.show();
                break;

            // The four lead-time choices are listed in order from the same day to three days
            // before. Choosing one stores the label text itself, not its position, and the default
            // when nothing is stored is the two-days-before label, as in onCreateView.
            case R.id.frequency:

                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);

                adapter.add(getString(R.string.theSameDay));
                adapter.add(getString(R.string.oneDayBefore));
                adapter.add(getString(R.string.twoDaysBefore));
                adapter.add(getString(R.string.threeDaysBefore));

                dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                dialogBuilder.setTitle(getString(R.string.sendNotificationStartingBy));

                dialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                          // The dialog is dismissed before the choice is stored. The adapter and
                          // fragment view stay reachable from this callback, so the work below
                          // still completes.
                          dialog.dismiss();

                          // which is the tapped row's position in the adapter, so 0 stores the
                          // same-day label and 3 stores the three-days-before label.
                          getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("freq_periodmonitoring", adapter.getItem(which)).commit();

                          ((TextView)fragmentView.findViewById(R.id.textview_frequency_current)).setText(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getString("freq_periodmonitoring", getString(R.string.twoDaysBefore)));

                    }
                });

                dialogBuilder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                dialogBuilder.show();

                break;

        }
    }


    /**
     * putString with null removes a key, so later reads fall back to their defaults: 28 for mean
     * period, 4 for flux and the dash placeholder for last period. setChecked(false) fires the
     * master switch listener only if the switch was checked; that listener then grays the screen,
     * writes both switch keys as false and cancels the id-2 notification.
     */
    private void resetToDefaults(){

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("meanFlux", null);
        editor.putString("meanPeriod", null);
        editor.putString("lastPeriod", null);
        editor.putBoolean("switchPeriod", false);
        editor.commit();

        SQLiteDatabase db = new DBHelper(getActivity()).getWritableDatabase();

        db.delete("period", null, null);
        db.close();

        ((SwitchCompat)fragmentView.findViewById(R.id.switch_period)).setChecked(false);

    }

    /**
     * The method writes one row into "period" for each expected period start, from the stored last
     * period up to today, stepping by the mean period in days. For example, with a last period 60
     * days ago and a mean of 28, rows are written at 60, 32 and 4 days ago. The next step, 24 days
     * ahead, is after today and ends the loop.
     */
    private void fillDBWithPeriodData(){

        // Today is truncated to midnight so that a start date on the current day compares as not
        // after today and still gets a row.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar cal = Calendar.getInstance();

        String lastPeriod = preferences.getString("lastPeriod", getString(R.string.dash));

        // The same more-than-one-character test as onCreateView separates a stored timestamp from
        // the dash placeholder. With no stored value, the series starts and ends at today, which
        // writes exactly one row.
        if(lastPeriod.length()>1) {
            cal.setTimeInMillis(Long.parseLong(lastPeriod));
        }
        else{
            cal.setTimeInMillis(today.getTimeInMillis());
        }

        // Truncating the start to midnight makes every generated timestamp fall at the start of a
        // day, whatever time of day was stored.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);


        // one entry per expected period, from the last period up to today
        while(!cal.after(today)){

            long timestamp = cal.getTimeInMillis();

            ContentValues contentValues = new ContentValues();

            contentValues.put("datetime", timestamp);
            // Each row's condition is the current mean flux string, or "4" when none is stored, so
            // all rows of one series share the same value.
            contentValues.put("condition", preferences.getString("meanFlux", "4"));

            SQLiteDatabase db = new DBHelper(getActivity()).getWritableDatabase();
            db.insert("period", null, contentValues);
            db.close();

            // The mean period string is parsed as a float and then cast to int, so "28" steps 28
            // days. The picker keeps this between 10 and 45, so each step moves the date forward
            // and the loop ends.
            cal.add(Calendar.DAY_OF_YEAR, (int)Float.parseFloat(preferences.getString("meanPeriod", "28")));
        }

    }

}
