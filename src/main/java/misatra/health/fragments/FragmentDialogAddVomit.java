/*
 * Shows a dialog that adds or edits one row of the vomit table, with date and time pickers and a
 * note field. The "mode" argument picks the path: 0 adds, and any other value edits. In edit mode
 * the "calendarselecteddate" millisecond string becomes selectedDate, and loadData fills the
 * pickers and the note from the matching row. OK writes the note and picker time through the
 * content provider, as an insert when adding or an update by the "event_data" row id when editing.
 * It then has the host activity, cast to CalendarHost, reset and reload its calendar.
 */
package misatra.health.fragments;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.PersonalCalendarActivity;
import misatra.health.db.DBContentProvider;
import misatra.health.db.DBHelper;
import misatra.health.interfaces.CalendarHost;
import misatra.health.objects.CalendarEvent;

import java.util.Calendar;
import java.util.Date;

public class FragmentDialogAddVomit extends DialogFragment {
    Context context;
    /**
     * True only when the "mode" argument is 0 or missing. The delete button's visibility, the
     * title and insert versus update all follow it.
     */
    boolean isAdding;
    TimePicker timePicker;
    DatePicker datePicker;
    EditText noteEdit;
    /**
     * Created once per dialog and refilled on each OK click, so a second click overwrites the same
     * keys.
     */
    ContentValues values;
    /**
     * Set only in edit mode, from the "calendarselecteddate" argument. It stays null when adding
     * or when that argument fails to parse.
     */
    Date selectedDate;

    /**
     * The date string must hold epoch milliseconds, since both modes parse it with Long.parseLong.
     * "event_data" and "event_time" are not set here, so a caller that needs them must add them to
     * getArguments() itself.
     */
    public static FragmentDialogAddVomit newInstance(int mode, @Nullable String calendar_selecteddate) {
        FragmentDialogAddVomit f = new FragmentDialogAddVomit();
        Bundle args = new Bundle();
        if (calendar_selecteddate != null) {
            args.putString("calendarselecteddate", calendar_selecteddate);
        }
        args.putInt("mode", mode);
        f.setArguments(args);
        return f;
    }

    public void setContext(Context c) {
        context = c;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_addnota, null);
        timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        timePicker.setIs24HourView(true);
        // The inflated layout is shared, and this checkbox is made visible only for this dialog.
        view.findViewById(R.id.checkboxVomit).setVisibility(View.VISIBLE);
        // Blocking descendant focus keeps the pickers' inner text fields from taking focus and
        // opening the soft keyboard.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        noteEdit = (EditText) view.findViewById(R.id.edittext_addnota);


        isAdding = getArguments().getInt("mode", 0) == 0;
        if (isAdding) {
            // This branch sets only the date picker, from projection[1] of "event_data" parsed as
            // milliseconds. If the parse or cast fails, the calendar keeps the current time.
            if (getArguments().getSerializable("event_time") != null) {
                Calendar calendar = Calendar.getInstance();
                try {
                    long timestamp = Long.parseLong(((CalendarEvent)
                            getArguments().getSerializable("event_data")).getProjection()[1]);
                    calendar.setTimeInMillis(timestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            } else {
                // With no event data, both pickers start at the current date and time.
                Utils.timepickerSetTime(timePicker, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                        Calendar.getInstance().get(Calendar.MINUTE));
                datePicker.updateDate(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

            }
        } else {
            try {
                // A missing or non-numeric argument throws into the catch. loadData is then
                // skipped and selectedDate stays null.
                selectedDate = new Date(Long.parseLong(getArguments().getString("calendarselecteddate")));
                loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This runs after the branches above, so a selected calendar day overrides any date set
        // there. The time is still the current clock: a selected day opened at 14:30 shows that
        // day at 14:30.
        if (isAdding && getArguments().getString("calendarselecteddate") != null) {
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTimeInMillis(Long.valueOf(getArguments().getString("calendarselecteddate")));
            datePicker.updateDate(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
            Utils.timepickerSetTime(timePicker, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                    Calendar.getInstance().get(Calendar.MINUTE));
        }
        values = new ContentValues();
        // The neutral and positive buttons get null listeners here and real ones in onShow. Clicks
        // on them then skip AlertDialog's automatic dismiss, so a failed delete keeps the dialog
        // open.
        final Dialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(getString(R.string.actionVomitAdd))
                .setView(view)
                .setNeutralButton(getString(R.string.actionDelete), null)
                .setNegativeButton(R.string.actionCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .create();
        if (!isAdding) {
            dialog.setTitle(getString(R.string.actionVomitEdit));
        }
        // AlertDialog.getButton returns the buttons only once the dialog is shown, so the
        // listeners are attached here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SQLiteDatabase db = new DBHelper(getActivity()).getReadableDatabase();
                        // The match must be exact to the millisecond of selectedDate, and only the
                        // first matching row is deleted. With no match a generic error toast is
                        // shown and the dialog stays open.
                        Cursor c = db.rawQuery("SELECT _id FROM vomit WHERE datetime=" + selectedDate.getTime(), null);
                        if (c.getCount() > 0) {
                            c.moveToFirst();
                            Uri deleteUri = Uri.parse(DBContentProvider.CONTENT_URI_VOMIT + "/" + c.getString(c.getColumnIndexOrThrow("_id")));
                            // After the delete the host calendar is rebuilt. The day view is also
                            // refreshed, which needs the host to be a PersonalCalendarActivity.
                            getActivity().getContentResolver().delete(deleteUri, null, null);
                            ((CalendarHost) getActivity()).resetCalendar();
                            ((CalendarHost) getActivity()).resumeEventsFromDb();
                            ((PersonalCalendarActivity) getActivity()).updateVomitsInSingleDayEventsFragment();
                            dismiss();
                        } else {
                            Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_SHORT).show();
                        }
                        c.close();
                        db.close();
                    }
                });
                // Hidden when adding, the mode in which selectedDate is never set.
                if (isAdding) {
                    b.setVisibility(View.GONE);
                }
                Button c = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                c.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The datetime stored is the picker date and time in milliseconds, as
                        // built by Utils.getLongFromPickers.
                        values.put("note", noteEdit.getText().toString());
                        Date date = new Date();
                        date.setTime(Utils.getLongFromPickers(datePicker, timePicker));
                        values.put("datetime", date.getTime());
                        if (isAdding) {
                            getActivity().getContentResolver().insert(DBContentProvider.CONTENT_URI_VOMIT, values);
                        } else {
                            // Edit mode takes the row id from projection[0] of "event_data", not
                            // from selectedDate.
                            Uri updateUri = Uri.parse(DBContentProvider.CONTENT_URI_VOMIT + "/" + ((CalendarEvent) getArguments().getSerializable("event_data")).getProjection()[0]);
                            getActivity().getContentResolver().update(updateUri, values, null, null);
                        }
                        ((CalendarHost) getActivity()).resetCalendar();
                        ((CalendarHost) getActivity()).resumeEventsFromDb();
                        // The dialog closes only after the host has reloaded its events from the
                        // database.
                        dismiss();
                    }
                });
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        return dialog;

    }

    /**
     * First tries an exact-millisecond match. When no row matches exactly, its getString throws
     * and control falls into the per-minute scan.
     */
    private void loadData() {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDate);
            // The pickers are set from selectedDate first, so they still show the chosen time when
            // no row matches.
            datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            Utils.timepickerSetTime(timePicker, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            SQLiteDatabase db = new DBHelper(getActivity()).getReadableDatabase();
            Cursor c = db.rawQuery("SELECT * FROM vomit WHERE datetime=" + selectedDate.getTime(), null);
            try {
                c.moveToFirst();
                noteEdit.setText(c.getString(c.getColumnIndexOrThrow("note")));
                noteEdit.setSelection(noteEdit.getText().length());
            } finally {
                // Both cursor and database are closed here before an exception reaches the outer
                // catch and its second query.
                c.close();
                db.close();
            }
        } catch (Exception e) {
            try {
                //try again, matching the stored events down to the minute
                Calendar eventCal = Calendar.getInstance();
                Calendar insertedDate = Calendar.getInstance();
                // This parses the same argument that produced selectedDate, so it holds the same
                // instant.
                insertedDate.setTime(new Date(Long.parseLong(getArguments().getString("calendarselecteddate"))));

                SQLiteDatabase db = new DBHelper(getActivity()).getReadableDatabase();
                // Scans the whole table because the exact-millisecond lookup failed.
                Cursor c = db.rawQuery("SELECT * FROM vomit", null);
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {

                    eventCal.setTimeInMillis(c.getLong(c.getColumnIndexOrThrow("datetime")));
                    // Seconds and milliseconds are ignored. A row stored at 10:15:42 matches a
                    // selected time of 10:15:00. When several rows fall in that minute, each
                    // overwrites the note, so the last row read wins.
                    if (eventCal.get(Calendar.YEAR) == insertedDate.get(Calendar.YEAR) &&
                            eventCal.get(Calendar.MONTH) == insertedDate.get(Calendar.MONTH) &&
                            eventCal.get(Calendar.DAY_OF_YEAR) == insertedDate.get(Calendar.DAY_OF_YEAR) &&
                            eventCal.get(Calendar.HOUR_OF_DAY) == insertedDate.get(Calendar.HOUR_OF_DAY) &&
                            eventCal.get(Calendar.MINUTE) == insertedDate.get(Calendar.MINUTE)) {
                        Utils.timepickerSetTime(timePicker, eventCal.get(Calendar.HOUR_OF_DAY), eventCal.get(Calendar.MINUTE));
                        noteEdit.setText(c.getString(c.getColumnIndexOrThrow("note")));
                        noteEdit.setSelection(noteEdit.getText().length());
                    }
                }
                c.close();
                db.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

}
