/*
 * Dialog that adds, edits or deletes a calendar note stored through DBContentProvider's note URI.
 * The "mode" argument chooses: 0 or absent means add, any other value means edit the CalendarEvent
 * passed as "event_data". That event's projection gives the row key at [0], the date text at [1]
 * and the note text at [2]. The pickers are filled from the current time, from a millisecond
 * string or from the event. OK inserts or updates the row and Delete removes it; after either
 * write the host activity, cast to CalendarHost, resets its calendar and reloads events from the
 * database.
 */
package misatra.health.fragments;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.db.DBContentProvider;
import misatra.health.interfaces.CalendarHost;
import misatra.health.objects.CalendarEvent;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class FragmentDialogAddNota extends DialogFragment {

    /**
     * Recreated in every onCreateDialog; holds the "data" and "date" columns written on OK.
     */
    ContentValues values;
    DatePicker datePicker;
    TimePicker timePicker;
    EditText noteEditText;
    Context dialogContext;
    boolean isAddMode;

    /**
     * selectedDateFromCalendar must be a decimal millisecond count, since it is later read with
     * Long.valueOf; null leaves the key out. No event is stored here, so edit and delete need
     * "event_data" added to the arguments.
     */
    public static FragmentDialogAddNota newInstance(int mode, @Nullable String selectedDateFromCalendar) {

        FragmentDialogAddNota f = new FragmentDialogAddNota();


        Bundle args = new Bundle();


        if (selectedDateFromCalendar != null) {
            args.putString("calendarselecteddate", selectedDateFromCalendar);
        }

        args.putInt("mode", mode);
        f.setArguments(args);
        return f;
    }

    public void setContext(Context context) {
        this.dialogContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.fragment_dialog_addnota, null);
        timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        timePicker.setIs24HourView(true);

        // Blocking descendant focus keeps the pickers' inner fields from taking focus and opening
        // the keyboard.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);


        noteEditText = (EditText) view.findViewById(R.id.edittext_addnota);


        // A missing "mode" reads as 0, which means add.
        isAddMode = getArguments().getInt("mode", 0) == 0;
        if (isAddMode) {

            if (getArguments().getSerializable("event_time") != null) {
                Calendar calendar = Calendar.getInstance();
                try {
                    // Parses the event's date text with the same format used to save it; on
                    // ParseException the calendar keeps the current time.
                    calendar.setTime(Utils.simpleDateFormatComplete.parse(((CalendarEvent) (getArguments().getSerializable("event_data"))).getProjection()[1]));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            } else {
                // Without an event, both pickers default to the current date and time.
                Utils.timepickerSetTime(timePicker, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));
                datePicker.updateDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            }
        } else {
            // Load errors are printed rather than thrown, so the dialog still opens.
            try {
                loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after the mode branch, so a date chosen on the calendar overrides the date set
        // above, while the time is reset to now.
        if (isAddMode && getArguments().getString("calendarselecteddate") != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.valueOf(getArguments().getString("calendarselecteddate")));

            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            Utils.timepickerSetTime(timePicker, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE));

        }

        values = new ContentValues();

        // Delete and OK get null listeners here; their real handlers are attached in onShow so
        // that a click does not dismiss the dialog on its own, and empty input can keep it open.
        final Dialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle).setTitle(getString(R.string.actionNoteAdd))
                .setView(view)
                .setNeutralButton(getString(R.string.actionDelete), null)
                .setNegativeButton(R.string.actionCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, null).create();

        if (!isAddMode) {
            dialog.setTitle(getString(R.string.actionNoteEdit));
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                // The row is addressed by appending projection[0] to the note URI.
                Button b = ((android.support.v7.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(DBContentProvider.CONTENT_URI_NOTE + "/" + ((CalendarEvent) getArguments().getSerializable("event_data")).getProjection()[0]);
                        getActivity().getContentResolver().delete(uri, null, null);
                        ((CalendarHost) getActivity()).resetCalendar();
                        ((CalendarHost) getActivity()).resumeEventsFromDb();
                        dismiss();
                    }
                });

                // There is no stored row yet in add mode, so Delete is hidden.
                if (isAddMode) {
                    b.setVisibility(View.GONE);
                }

                b = ((android.support.v7.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Empty text shows the error view and leaves the dialog open; text made
                        // only of spaces still passes the length check.
                        if (noteEditText.getText().toString().length() > 0) {

                            values.put("data", noteEditText.getText().toString());
                            Date date = new Date();
                            // Combines both pickers into one timestamp and formats it with
                            // simpleDateFormatComplete, the same format loadData parses.
                            date.setTime(Utils.getLongFromPickers(datePicker, timePicker));
                            values.put("date", Utils.simpleDateFormatComplete.format(date));
                            if (isAddMode) {

                                getActivity().getContentResolver().insert(DBContentProvider.CONTENT_URI_NOTE, values);
                                ((CalendarHost) getActivity()).resetCalendar();
                                ((CalendarHost) getActivity()).resumeEventsFromDb();
                                dismiss();
                            } else {
                                Uri uri = Uri.parse(DBContentProvider.CONTENT_URI_NOTE + "/" + ((CalendarEvent) getArguments().getSerializable("event_data")).getProjection()[0]);


                                getActivity().getContentResolver().update(uri, values, null, null);
                                ((CalendarHost) getActivity()).resetCalendar();
                                ((CalendarHost) getActivity()).resumeEventsFromDb();
                                dismiss();
                            }
                        } else {
                            Utils.adviceToCompile(getActivity(), view.findViewById(R.id.textview_error));

                        }
                    }
                });
            }
        });
        // Sets the window's enter and exit animations before the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    /**
     * Fills the date and time pickers from projection[1] and the note field from projection[2], in
     * edit mode only.
     */
    private void loadData() {

        String[] projection = ((CalendarEvent) getArguments().getSerializable("event_data")).getProjection();
        Date d = null;
        try {
            d = Utils.simpleDateFormatComplete.parse(projection[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Utils.timepickerSetTime(timePicker, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

        noteEditText.setText(projection[2]);
        // Puts the cursor after the loaded text so that typing appends to the note.
        noteEditText.setSelection(noteEditText.getText().length());
    }
}
