/*
 * Turns a reminder tap into an action chosen by the int extra "notificationId", which defaults to
 * the neck case. The neck case shows FromNotificationNeckMonitor under a toolbar built here. The
 * weight case opens a dialog whose OK handler converts the typed value to kg and inserts it
 * through DBContentProvider, and closing that dialog finishes the activity. Only the neck case
 * adds a fragment, and only on first creation.
 */
package misatra.health.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import misatra.health.NotificationCenter;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.db.DBContentProvider;
import misatra.health.fragments.FromNotificationNeckMonitor;

import java.util.Arrays;

/**
 * Opened by a tap on a reminder, or by its add button, with the extra "notificationId": the neck
 * answer screen (0) or the weight entry (3). The period (2) closes at once: MainActivity, below it
 * with the extra "goToCalendar", opens the calendar.
 */
public class FromNotificationActivity extends SlidingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        Fragment fragment = null;
        // An id that matches no case leaves fragment null, so the activity stays open with an
        // empty container.
        switch (getIntent().getIntExtra("notificationId", NotificationCenter.NOTIFICATION_NECK_MONITOR)) {
            case NotificationCenter.NOTIFICATION_NECK_MONITOR:
                // The answer screen has no toolbar of its own.
                setToolbar(Utils.initToolbar(this, true, getString(R.string.notifications_neck_monitor)));
                getToolbar().setVisibility(View.VISIBLE);
                fragment = FromNotificationNeckMonitor.newInstance();
                break;
            case NotificationCenter.NOTIFICATION_PERIOD_MONITOR:
                finish();
                break;
            case NotificationCenter.NOTIFICATION_WEIGHT_MONITOR:
                showWeightDialog();
                break;
        }
        // On recreation the FragmentManager restores the earlier fragment itself, so this check
        // keeps that one instead of replacing it with a new instance.
        if (fragment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /**
     * The weight is typed in the unit chosen in the spinner, which becomes current_weightunit, and
     * stored in kg with the current time, as the calendar's add sheet does. Closing the dialog
     * closes the screen.
     */
    private void showWeightDialog() {
        final SharedPreferences prefs = getSharedPreferences("", MODE_PRIVATE);
        final String[] units = {getString(R.string.kg), getString(R.string.lb), getString(R.string.oz)};
        View layoutView = getLayoutInflater().inflate(R.layout.dialog_editname, null);
        final AppCompatSpinner spinner = (AppCompatSpinner) layoutView.findViewById(R.id.spinnerUnit);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_black, units);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setVisibility(View.VISIBLE);
        // indexOf gives -1 when the stored unit matches none of the current labels, for example
        // after a language change renames them; Math.max turns that into 0, which is kg.
        spinner.setSelection(Math.max(0, Arrays.asList(units).indexOf(prefs.getString("current_weightunit", units[0]))));
        final EditText input = (EditText) layoutView.findViewById(R.id.edittext);
        // Only digits and dots can be typed, yet input such as "1.2.3" or "." still gets through,
        // and the NumberFormatException branch below handles it.
        input.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.profileWeight)
                .setView(layoutView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = input.getText().toString();
                        // Empty input saves nothing and shows the error toast, and the dialog
                        // closes anyway.
                        if (s.length() > 0) {
                            String unit = units[spinner.getSelectedItemPosition()];
                            // The unit is saved before parsing, so it is kept even when the number
                            // fails to parse.
                            prefs.edit().putString("current_weightunit", unit).apply();
                            float weight;
                            try {
                                weight = Float.parseFloat(s);
                            } catch (NumberFormatException e) {
                                Toast.makeText(FromNotificationActivity.this, R.string.errorProfileWeight, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            ContentValues cv = new ContentValues();
                            // The stored weight is always in kg. For example, 150 with lb selected
                            // goes through Utils.lbToKg, while a value entered in kg is stored
                            // unchanged.
                            cv.put("weight", unit.equals(units[1]) ? Utils.lbToKg(weight)
                                    : unit.equals(units[2]) ? Utils.ozToKg(weight) : weight);
                            // The time is in milliseconds since the epoch.
                            cv.put("datetime", System.currentTimeMillis());
                            getContentResolver().insert(DBContentProvider.CONTENT_URI_WEIGHT, cv);
                            Toast.makeText(FromNotificationActivity.this, R.string.toastActionDoneThanks, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(FromNotificationActivity.this, R.string.errorProfileWeight, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.actionCancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This runs for OK, cancel, back or an outside tap alike, so every way out
                        // of the dialog ends the activity.
                        finish();
                    }
                })
                .show();
    }
}
