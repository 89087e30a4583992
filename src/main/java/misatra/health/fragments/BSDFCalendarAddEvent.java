/*
 * Bottom sheet listing the diary entries that can be added: meal, note, WC, weight, period
 * tracking and vomit, plus hidden headache and sciatica items. Over the diary calendar, the day
 * chosen there is kept in selectedDate and passed as a millisecond string to the meal, WC, note
 * and vomit screens; otherwise they get no date. onClick dispatches on the tapped view's id to
 * activities, dialogs or other sheets. The weight dialog lives here in full: it converts the typed
 * value between kg, lb and oz as the unit changes, remembers the unit in shared preferences and
 * inserts the value, in kg, into the weight table.
 */
package misatra.health.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import misatra.health.FragmentHeadache;
import misatra.health.FragmentSciatica;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.AddPastoActivity;
import misatra.health.activities.AddWCActivity;
import misatra.health.db.DBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BSDFCalendarAddEvent extends BottomSheetDialogFragment implements View.OnClickListener
{
    View rootView;
    Intent intent;
    Bundle extras;
    /**
     * Stays null when another fragment fills R.id.coordinator_layout; the meal, WC, note and vomit
     * branches then pass no date.
     */
    Date selectedDate;

    public static BSDFCalendarAddEvent newInstance()
    {
        Bundle args = new Bundle();
        BSDFCalendarAddEvent fragment = new BSDFCalendarAddEvent();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.bsdf_calendar_addevent, container, false);
        // On the diary calendar, the day last tapped there is the day of the new entry.
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.coordinator_layout) instanceof FragmentCalendarMain)
            selectedDate = ((FragmentCalendarMain) getActivity().getSupportFragmentManager().findFragmentById(R.id.coordinator_layout)).selectedDate;

        // Requires the host layout to contain the loading indicator view, which is hidden each
        // time this sheet's view is created.
        getActivity().findViewById(R.id.loadingindicatorview).setVisibility(View.GONE);

        rootView.findViewById(R.id.addMeal).setOnClickListener(this);

        rootView.findViewById(R.id.addNote).setOnClickListener(this);

        rootView.findViewById(R.id.addWC).setOnClickListener(this);

        rootView.findViewById(R.id.addWeight).setOnClickListener(this);

        rootView.findViewById(R.id.periodMonitoring).setOnClickListener(this);

        rootView.findViewById(R.id.sciaticaMonitoring).setOnClickListener(this);
        // A stored gender of "0" turns period monitoring off: the item is disabled, drawn half
        // transparent and loses its listener, so onClick never sees it. A missing value reads as
        // an empty string and leaves the item on.
        if (getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getString("profile_gender", "").equals("0"))
        {
            rootView.findViewById(R.id.periodMonitoring).setEnabled(false);
            rootView.findViewById(R.id.periodMonitoring).setAlpha((float) 0.5);
            rootView.findViewById(R.id.periodMonitoring).setOnClickListener(null);
        }

        rootView.findViewById(R.id.addVomit).setOnClickListener(this);

        // Both items are hidden, so the listeners set below matter only if something shows them
        // again.
        rootView.findViewById(R.id.addHeadache).setVisibility(View.GONE);
        rootView.findViewById(R.id.addSciatica).setVisibility(View.GONE);

        rootView.findViewById(R.id.addHeadache).setOnClickListener(this);

        rootView.findViewById(R.id.addSciatica).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.addMeal:
                intent = new Intent(getActivity(), AddPastoActivity.class);
                // The meal screen gets the two string lists the host activity itself received;
                // they are null if the host had none.
                intent.putStringArrayListExtra("infoa_addpasto", getActivity().getIntent().getStringArrayListExtra("infoa_addpasto"));
                intent.putStringArrayListExtra("infoq_addpasto", getActivity().getIntent().getStringArrayListExtra("infoq_addpasto"));
                getActivity().overridePendingTransition(R.anim.slideup, R.anim.staystill);
                extras = new Bundle();
                // Mode is an int here but the string "add" for WC entries, so each target activity
                // must read the type it is given.
                extras.putInt("mode", 0);
                if (selectedDate != null)
                {
                    // The day goes as the text of its epoch-millisecond value, the same form the
                    // note and vomit dialogs receive.
                    extras.putString("calendarselecteddate", String.valueOf(selectedDate.getTime()));
                }
                intent.putExtras(extras);
                startActivity(intent);
                break;
            case R.id.addNote:
                // Same date rule as the meal branch: the millisecond string when a day is
                // selected, null otherwise.
                if (selectedDate != null)
                {
                    FragmentDialogAddNota.newInstance(0, String.valueOf(selectedDate.getTime())).show(getActivity().getSupportFragmentManager(), "");
                }
                else
                {
                    FragmentDialogAddNota.newInstance(0, null).show(getActivity().getSupportFragmentManager(), "");
                }
                break;
            case R.id.addWC:
                intent = new Intent(getActivity(), AddWCActivity.class);
                intent.putStringArrayListExtra("infoa_addwc", getActivity().getIntent().getStringArrayListExtra("infoa_addwc"));
                intent.putStringArrayListExtra("infoq_addwc", getActivity().getIntent().getStringArrayListExtra("infoq_addwc"));
                getActivity().overridePendingTransition(R.anim.slideup, R.anim.staystill);
                extras = new Bundle();
                extras.putString("mode", "add");
                if (selectedDate != null)
                {
                    extras.putString("calendarselecteddate", String.valueOf(selectedDate.getTime()));
                }
                intent.putExtras(extras);
                startActivity(intent);
                break;
            case R.id.addWeight:

                // The last weight unit is kept under current_weightunit as the unit's display
                // string. Matching it against the spinner entries therefore depends on the string
                // resources.
                final SharedPreferences prefs = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                builder.setTitle(getString(R.string.profileWeight));

                LayoutInflater li = getActivity().getLayoutInflater();
                View layoutView = li.inflate(R.layout.dialog_editname, null);

                final AppCompatSpinner spinner = (AppCompatSpinner) layoutView.findViewById(R.id.spinnerUnit);

                // Array list of weight units
                final ArrayList<String> units = new ArrayList<>();
                // The order kg, lb, oz fixes the positions 0, 1 and 2 that the selection and
                // conversion code below rely on.
                units.add(getString(R.string.kg));
                units.add(getString(R.string.lb));
                units.add(getString(R.string.oz));
                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_black, units);
                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerArrayAdapter);
                spinner.setVisibility(View.VISIBLE);

                // Restore the last selected unit
                if (units.get(0).equals(prefs.getString("current_weightunit", getString(R.string.kg))))
                {
                    // Each test uses its own unit as the default, so with no stored unit the first
                    // test matches and kg is chosen. A stored lb fails the first test and selects
                    // position 1.
                    spinner.setSelection(0);
                }
                else if (units.get(1).equals(prefs.getString("current_weightunit", getString(R.string.lb))))
                {
                    spinner.setSelection(1);
                }
                else if (units.get(2).equals(prefs.getString("current_weightunit", getString(R.string.oz))))
                {
                    spinner.setSelection(2);
                }

                builder.setView(layoutView);

                final EditText input = (EditText) layoutView.findViewById(R.id.edittext);
                // The length limit of 5 caps input at values such as "999.9". The key listener
                // still allows several dots, so the text is checked before it is parsed.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                input.setKeyListener(DigitsKeyListener.getInstance("0123456789."));

                // Listener to store the new weight unit and convert the entered value
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The old unit is read before the new one is stored, so the conversion
                        // below knows which unit the typed number is in.
                        String oldWeightUnit = prefs.getString("current_weightunit", getString(R.string.kg));
                        prefs.edit().putString("current_weightunit", units.get(spinner.getSelectedItemPosition())).apply();

                        // An empty or unparsable field is left alone; only the stored unit
                        // changes.
                        if (input.getText().length() > 0 && isValidWeight(input.getText().toString()))
                        {
                            final float oldWeight = Float.parseFloat(input.getText().toString());
                            // The value always passes through kg. For example, switching from kg
                            // to kg rewrites "70" as "70.0", while lb and oz are converted from
                            // the kg figure with Utils.
                            float kg = 0f;
                            if (oldWeightUnit.equals(getString(R.string.lb)))
                            {
                                kg = Utils.lbToKg(oldWeight);
                            }
                            else if (oldWeightUnit.equals(getString(R.string.oz)))
                            {
                                kg = Utils.ozToKg(oldWeight);
                            }
                            else
                            {
                                kg = oldWeight;
                            }

                            if (position == 0)
                            {
                                // Float concatenation can give more than five characters. The
                                // field's length filter also applies to setText, so a longer
                                // result keeps only its first five.
                                input.setText("" + kg);
                            }
                            else if (position == 1)
                            {
                                input.setText("" + Utils.kgToLb(kg));
                            }
                            else if (position == 2)
                            {
                                input.setText("" + Utils.kgToOz(kg));
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });

                // Set date and time view
                final Calendar calendar = Calendar.getInstance();
                // The pickers start at today and the current time. The calendar keeps the seconds
                // and milliseconds of the moment the dialog opened.
                final DatePicker datePicker = (DatePicker) layoutView.findViewById(R.id.datePicker);
                datePicker.setVisibility(View.VISIBLE);
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)); // Today date
                final TimePicker timePicker = (TimePicker) layoutView.findViewById(R.id.timePicker);
                timePicker.setVisibility(View.VISIBLE);
                timePicker.setIs24HourView(true);
                Utils.timepickerSetTime(timePicker, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE)); // Now time

                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        final String s = input.getText().toString();
                        // The same check as in the spinner listener guards the parses below.
                        if (s.length() > 0 && isValidWeight(s))
                        {
                            calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                            calendar.set(Calendar.MONTH, datePicker.getMonth());
                            calendar.set(Calendar.YEAR, datePicker.getYear());

                            calendar.set(Calendar.HOUR_OF_DAY, Utils.timepickerGetTime(timePicker, true));
                            calendar.set(Calendar.MINUTE, Utils.timepickerGetTime(timePicker, false));

                            // Seconds carry over from dialog creation. Opened at 10:00:30 and
                            // saved at 10:00:50 with 10:00 picked, the entry gets 10:00:30 and
                            // passes; any minute after the click's minute fails.
                            long timeInMillis = calendar.getTimeInMillis();
                            long actualTime = Calendar.getInstance().getTimeInMillis();

                            // Strictly less than, so a time equal to the click instant is also
                            // rejected.
                            if (timeInMillis < actualTime)
                            {
                                // The entered value is in the unit currently selected in the spinner
                                String selectedWeightUnit = units.get(spinner.getSelectedItemPosition());
                                // commit() writes synchronously here, unlike the apply() in the
                                // spinner listener.
                                prefs.edit().putString("current_weightunit", selectedWeightUnit).commit();

                                ContentValues cv = new ContentValues();

                                // Weights are stored in kg. Lb and oz values are converted to a
                                // float, while a kg entry is put as the typed text.
                                if (selectedWeightUnit.equals(getString(R.string.lb)))
                                {
                                    cv.put("weight", Utils.lbToKg(Float.parseFloat(s)));
                                }
                                else if (selectedWeightUnit.equals(getString(R.string.oz)))
                                {
                                    cv.put("weight", Utils.ozToKg(Float.parseFloat(s)));
                                }
                                else
                                {
                                    cv.put("weight", s);
                                }
                                cv.put("datetime", calendar.getTimeInMillis());
                                // A new helper is opened for this one insert and closed right
                                // after it.
                                DBHelper dbHelper = new DBHelper(getActivity());
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                db.insert("weight", null, cv);
                                dbHelper.close();
                                dialog.dismiss();

                                Toast.makeText(getActivity(), R.string.toastActionDoneThanks, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(getActivity(), R.string.errorCalendarNoFutureDates, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(getActivity(), R.string.errorProfileWeight, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.actionCancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });

                builder.show();

                break;
            case R.id.periodMonitoring:
                // This sheet stays open under the period sheet, unlike the headache and sciatica
                // branches, which dismiss it.
                BSDFCalendarPeriod.newInstance().show(getActivity().getSupportFragmentManager(), "");
                break;
            case R.id.addHeadache:
                FragmentHeadache.newInstance().show(getActivity().getSupportFragmentManager(), null);
                dismiss();
                break;
            case R.id.addSciatica:
                FragmentSciatica.newInstance().show(getActivity().getSupportFragmentManager(), null);
                dismiss();
                break;
            case R.id.addVomit:
                // Same date rule as the note branch.
                if (selectedDate != null)
                {
                    FragmentDialogAddVomit.newInstance(0, String.valueOf(selectedDate.getTime())).show(getActivity().getSupportFragmentManager(), "");
                }
                else
                {
                    FragmentDialogAddVomit.newInstance(0, null).show(getActivity().getSupportFragmentManager(), "");
                }
                break;
            case R.id.sciaticaMonitoring:

                break;
            default:
                break;
        }
    }

    /**
     * Accepts whatever Float.parseFloat accepts. With the digits-and-dot key listener that
     * includes "5." and ".5" but not "." or "1.2.3". Used both before converting on a unit change
     * and before saving.
     */
    private static boolean isValidWeight(String s)
    {
        try
        {
            Float.parseFloat(s);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }


}
