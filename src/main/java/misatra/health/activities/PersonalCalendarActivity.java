/*
 * Shows the user's diary entries on a calendar. Four cursor loaders read the wc, pasti,
 * pasti_dettagli and note tables from DBContentProvider. onLoadFinished copies each cursor's rows
 * into a String[] list, and the addEventsFor methods turn those rows into colored Event objects on
 * the CompactCalendarView. The calendar view arrives through receiveCompactCalendarView; that
 * method and onResume both clear the calendar and then start or restart the loaders. Shared
 * preferences decide which diaries are drawn and in which colors, and public getters expose the
 * row lists to other components.
 */
package misatra.health.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import misatra.health.InfoBottomSheetDialogFragment;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.calendar.CompactCalendarView;
import misatra.health.calendar.domain.Event;
import misatra.health.db.DBContentProvider;
import misatra.health.fragments.BSDFCalendarAddEvent;
import misatra.health.fragments.BSDFCalendarSettings;
import misatra.health.fragments.BSDFCalendarSingleDayEvents;
import misatra.health.fragments.FragmentCalendarMain;
import misatra.health.interfaces.CalendarHost;
import misatra.health.objects.CalendarEvent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own loader callback and as the click listener for the add button, so loader ids 0
 * to 3 and the view id are dispatched by switch statements.
 */
public class PersonalCalendarActivity extends SlidingActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, CalendarHost {

    /**
     * Row lists filled in onLoadFinished; each String[] keeps the column order of the matching
     * projection in onCreateLoader, so index 0 is _id and, for the wc, pasti and note lists, index
     * 1 is the date column the addEventsFor methods parse.
     */
    private ArrayList<String[]> projections_wc = new ArrayList<>();
    private ArrayList<String[]> projections_pasti = new ArrayList<>();
    private ArrayList<String[]> projections_pasti_dettagli = new ArrayList<>();
    private ArrayList<String[]> projections_note = new ArrayList<>();
    /**
     * Set only by receiveCompactCalendarView; resetCalendar, onLoaderReset and the addEventsFor
     * methods dereference it, so it must be delivered before any of them run.
     */
    CompactCalendarView calendarView;
    // pendingLoads: loads still expected before the loading indicator is hidden
    int pendingLoads = 0, wcColor, pastiColor, noteColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_calendar);
        // All four loaders run whatever the diary preferences say, so the counter starts at 4.
        pendingLoads = 4;
        // Colors are read here, before any loader can finish, because the addEventsFor methods use
        // the color fields.
        initUI();
    }

    private void initUI() {
        // Each color comes from a resource id that Utils picks from preferences, resolved once to
        // an ARGB int so every Event of one diary shares it.
        wcColor = ContextCompat.getColor(this, Utils.getColorForCalendarWc(getSharedPreferences("", Context.MODE_PRIVATE)));
        pastiColor = ContextCompat.getColor(this, Utils.getColorForCalendarPasto(getSharedPreferences("", Context.MODE_PRIVATE)));
        noteColor = ContextCompat.getColor(this, Utils.getColorForCalendarNote(getSharedPreferences("", Context.MODE_PRIVATE)));
        findViewById(R.id.fab_addnew).setOnClickListener(this);
        setToolbar(Utils.initToolbar(this, true, getString(R.string.calendar)));
        // Database loading is not started here; it is started by receiveCompactCalendarView and
        // onResume.
        getSupportFragmentManager().beginTransaction().replace(R.id.coordinator_layout, FragmentCalendarMain.newInstance()).commit();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab_addnew) {
            // The add-event sheet is added without a container id or tag, so it cannot be looked
            // up later by tag.
            getSupportFragmentManager().beginTransaction().add(BSDFCalendarAddEvent.newInstance(), null).commit();
        }
    }

    /**
     * Maps the loader id to a provider URI and column list: 0 wc, 1 pasti, 2 pasti details, 3
     * note. All rows are requested with no selection and no sort order, and an unknown id returns
     * null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        String[] projection = null;

        switch (id) {
            case 0:
                projection = new String[]{"_id", "datetime", "forma",
                        "consistenza", "odore", "colore", "galleggia",
                        "urgenza", "sangue", "note"};
                cursorLoader = new CursorLoader(this, DBContentProvider.CONTENT_URI, projection, null, null, null);
                break;
            case 1:
                projection = new String[]{"_id", "datetime", "note"};
                cursorLoader = new CursorLoader(this, DBContentProvider.CONTENT_URI_PASTI, projection, null, null, null);
                break;
            case 2:
                projection = new String[]{"_id", "_id_pasto", "cosa",
                        "quantita", "note_", "photo"};
                cursorLoader = new CursorLoader(this, DBContentProvider.CONTENT_URI_PASTIDETTAGLI, projection, null, null, null);
                break;
            case 3:
                projection = new String[]{"_id", "date", "data"};
                cursorLoader = new CursorLoader(this, DBContentProvider.CONTENT_URI_NOTE, projection, null, null, null);
                break;
        }

        return cursorLoader;
    }

    /**
     * Every finish clears and refills only the list for this loader, so the getters keep the rows
     * delivered by the other loaders. Rows are always collected, but they become calendar events only when the matching
     * diary preference is on, which defaults to true.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 0:
                projections_wc.clear();
                // On an empty cursor, moveToFirst leaves the cursor after the last row, so the
                // loop body is skipped and an empty list is passed on.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    projections_wc.add(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("datetime")),
                            cursor.getString(cursor.getColumnIndexOrThrow("forma")),
                            cursor.getString(cursor.getColumnIndexOrThrow("consistenza")),
                            cursor.getString(cursor.getColumnIndexOrThrow("odore")),
                            cursor.getString(cursor.getColumnIndexOrThrow("colore")),
                            cursor.getString(cursor.getColumnIndexOrThrow("galleggia")),
                            cursor.getString(cursor.getColumnIndexOrThrow("urgenza")),
                            cursor.getString(cursor.getColumnIndexOrThrow("sangue")),
                            cursor.getString(cursor.getColumnIndexOrThrow("note"))});
                    cursor.moveToNext();
                }
                if (getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("diario_wc", true))
                    addEventsForWC(projections_wc);

                break;
            case 1:
                projections_pasti.clear();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    projections_pasti.add(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("datetime")),
                            cursor.getString(cursor.getColumnIndexOrThrow("note"))
                    });
                    cursor.moveToNext();
                }
                if (getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("diario_pasti", true))
                    addEventsForPasti(projections_pasti);

                break;
            case 2:
                projections_pasti_dettagli.clear();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    projections_pasti_dettagli.add(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("_id_pasto")),
                            cursor.getString(cursor.getColumnIndexOrThrow("cosa")),
                            cursor.getString(cursor.getColumnIndexOrThrow("quantita")),
                            cursor.getString(cursor.getColumnIndexOrThrow("note_")),
                            cursor.getString(cursor.getColumnIndexOrThrow("photo")),
                    });
                    cursor.moveToNext();
                }
                if (getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("diario_pasti", true))
                    addEventsForPastiDetails(projections_pasti_dettagli);

                break;
            case 3:
                projections_note.clear();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    projections_note.add(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                            cursor.getString(cursor.getColumnIndexOrThrow("date")),
                            cursor.getString(cursor.getColumnIndexOrThrow("data")),
                    });
                    cursor.moveToNext();
                }
                if (getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("diario_note", true))
                    addEventsForNote(projections_note);
                break;
        }
        // Each finish uses up one pending load; the one that uses up the last hides the loading
        // indicator.
        if (--pendingLoads <= 0) {
            findViewById(R.id.loadingindicatorview).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calendar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.info:
                InfoBottomSheetDialogFragment.newInstance("calendar").show(getSupportFragmentManager(), null);
                return true;
            case R.id.edit_diari:
                getSupportFragmentManager().beginTransaction().add(BSDFCalendarSettings.Companion.newInstance(), "options").commit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void resetCalendar() {
        calendarView.removeAllEvents();
    }

    /**
     * If any of the four loaders is absent, the calendar is cleared and initLoader creates all
     * four. Otherwise restartLoader discards each loader's old result and queries again, so rows
     * added since the last load appear. initLoader on an existing loader would only redeliver its
     * previous result.
     */
    public void resumeEventsFromDb() {
        if (getSupportLoaderManager().getLoader(0) == null || getSupportLoaderManager().getLoader(1) == null |
                getSupportLoaderManager().getLoader(2) == null | getSupportLoaderManager().getLoader(3) == null) {
            calendarView.removeAllEvents();
            getSupportLoaderManager().initLoader(0, null, this);
            getSupportLoaderManager().initLoader(1, null, this);
            getSupportLoaderManager().initLoader(2, null, this);
            getSupportLoaderManager().initLoader(3, null, this);
        } else {
            getSupportLoaderManager().restartLoader(0, null, this);
            getSupportLoaderManager().restartLoader(1, null, this);
            getSupportLoaderManager().restartLoader(2, null, this);
            getSupportLoaderManager().restartLoader(3, null, this);
        }
    }

    /**
     * Forwards to the single-day sheet only when a fragment tagged "singleday" is attached;
     * otherwise the call does nothing.
     */
    public void updateVomitsInSingleDayEventsFragment() {
        if (getSupportFragmentManager().findFragmentByTag("singleday") != null)
            ((BSDFCalendarSingleDayEvents) getSupportFragmentManager().findFragmentByTag("singleday")).checkVomit();
    }

    /**
     * The list is returned by reference and is cleared and refilled on the next onLoadFinished.
     */
    public ArrayList<String[]> getProjections_note() {
        return projections_note;
    }

    public ArrayList<String[]> getProjections_pasti() {
        return projections_pasti;
    }

    public ArrayList<String[]> getProjections_pasti_dettagli() {
        return projections_pasti_dettagli;
    }

    /**
     * Stores the view, then clears stale events and loads all diaries, in that order, so no events
     * from an earlier load remain.
     */
    public void receiveCompactCalendarView(CompactCalendarView compactCalendarView) {
        this.calendarView = compactCalendarView;
        resetCalendar();
        resumeEventsFromDb();
    }

    /**
     * Builds one Event per note row, at the time parsed from column 1 with
     * Utils.simpleDateFormatComplete. Each title is the note label plus a zero-padded HH:MM, and
     * all events are added to the calendar in one batch. The CalendarEvent type 3 equals the
     * loader id, and the whole row is attached to the event.
     */
    private void addEventsForNote(ArrayList<String[]> list) {
        List<Event> events = new ArrayList<>();
        Date parsedDate = null;
        Calendar calendar = Calendar.getInstance();
        events.clear();
        for (int i = 0; i < list.size(); i++) {
            try {
                parsedDate = Utils.simpleDateFormatComplete.parse(list.get(i)[1]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(parsedDate);
            String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            String minute = String.valueOf(calendar.get(Calendar.MINUTE));
            // Pads single digits: at 9:05 the hour is "9" and the minute "5", which become "09"
            // and "05", so the title ends in "09:05".
            if (hour.length() == 1) {
                hour = "0" + hour;
            }
            if (minute.length() == 1) {
                minute = "0" + minute;
            }

            // The event's position on the calendar is the parsed instant in epoch milliseconds.
            Event event = new Event(noteColor, calendar.getTime().getTime(), new CalendarEvent(3, getString(R.string.event_title_nota) + " " + hour + ":" + minute, list.get(i), -1));

            events.add(event);
        }
        calendarView.addEvents(events);
    }


    /**
     * Same conversion as addEventsForNote, using wcColor, the wc title label and type 0. Here
     * parsedDate is declared afresh for each row.
     */
    private void addEventsForWC(ArrayList<String[]> list) {
        List<Event> events = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        events.clear();
        for (int i = 0; i < list.size(); i++) {
            Date parsedDate = null;
            try {
                parsedDate = Utils.simpleDateFormatComplete.parse(list.get(i)[1]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(parsedDate);

            String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            String minute = String.valueOf(calendar.get(Calendar.MINUTE));
            if (hour.length() == 1) {
                hour = "0" + hour;
            }
            if (minute.length() == 1) {
                minute = "0" + minute;
            }
            Event event = new Event(wcColor, calendar.getTime().getTime(), new CalendarEvent(0, getString(R.string.event_title_wc) + " " + hour + ":" + minute, list.get(i), -1));
            events.add(event);
        }
        calendarView.addEvents(events);
    }

    /**
     * Same conversion for pasti rows, using pastiColor, the pasto title label and type 1.
     */
    private void addEventsForPasti(ArrayList<String[]> list) {
        List<Event> events = new ArrayList<>();
        Date parsedDate = null;
        Calendar calendar = Calendar.getInstance();
        events.clear();
        for (int i = 0; i < list.size(); i++) {
            try {
                parsedDate = Utils.simpleDateFormatComplete.parse(list.get(i)[1]);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(parsedDate);

            String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            String minute = String.valueOf(calendar.get(Calendar.MINUTE));
            if (hour.length() == 1) {
                hour = "0" + hour;
            }
            if (minute.length() == 1) {
                minute = "0" + minute;
            }

            Event event = new Event(pastiColor, calendar.getTime().getTime(), new CalendarEvent(1, getString(R.string.event_title_pasto) + " " + hour + ":" + minute, list.get(i), -1));

            events.add(event);
        }
        calendarView.addEvents(events);
    }

    private void addEventsForPastiDetails(ArrayList<String[]> list) {

    }


    public ArrayList<String[]> getProjections_wc() {
        return projections_wc;
    }

    /**
     * When a loader's data is reset, every row list and every calendar event is dropped, not only
     * those belonging to that loader.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        projections_wc.clear();
        projections_pasti.clear();
        projections_pasti_dettagli.clear();
        projections_note.clear();
        calendarView.removeAllEvents();
    }

    /**
     * Rebuilds the calendar each time the activity returns to the foreground, so database changes
     * since the last load are shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resetCalendar();
        resumeEventsFromDb();
    }
}
