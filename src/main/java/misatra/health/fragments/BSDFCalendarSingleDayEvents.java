/*
 * Shows a bottom sheet for one calendar day and lets the user adjust logged period, vomit and
 * weight records from it. newInstance packs the day's date string, its event list and an optional
 * CalendarDay into arguments. onCreateView parses the date, counts vomit and weight rows on that
 * day through checkVomit and checkWeight, fills the event list, and works out which day of a
 * period the selected day is. onClick opens a choice dialog for the tapped row. Period edits go
 * through operationsOnClick, which rewrites the period table, then calls updateMeans to refresh
 * the means stored in shared preferences, then recreates the activity. Vomit entries open an edit
 * dialog, and weight entries can be deleted after confirmation.
 */
package misatra.health.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.PersonalCalendarActivity;
import misatra.health.adapters.RecyclerViewAdapterEvents;
import misatra.health.calendar.domain.Event;
import misatra.health.db.DBContentProvider;
import misatra.health.db.DBHelper;
import misatra.health.objects.CalendarDay;
import misatra.health.objects.CalendarEvent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener. The period, vomit and weight rows get this listener only when
 * there is something to show, so onClick runs only for rows enabled in onCreateView, checkVomit or
 * checkWeight.
 */
public class BSDFCalendarSingleDayEvents extends BottomSheetDialogFragment implements View.OnClickListener {

  RecyclerViewAdapterEvents eventsAdapter;
  View rootView;
  /**
   * Cursor of the latest query made in onClick; each branch reassigns it.
   */
  Cursor cursor;

  // new period
  Date previousPeriodDate;
  /**
   * Start of the last period row, refilled from periodDates each time the period dialog opens and
   * read later by operationsOnClick.
   */
  Date lastPeriodDate;
  /**
   * Selected day, parsed again in onClick; operationsOnClick compares it with lastPeriodDate and
   * previousPeriodDate to choose and check each edit.
   */
  Date chosenDate;
  float meanCondition;
  /**
   * Condition of the last period row. The edit logic treats it as a count of days, so a row with
   * condition 5 starting on day 10 covers days 10 through 14.
   */
  float lastCondition;
  /**
   * Condition computed by an edit in operationsOnClick before it is written back.
   */
  int conditionValue;
  /**
   * Scratch value shared by onClick, operationsOnClick and updateMeans; each computation
   * overwrites it, so it carries no meaning between calls.
   */
  long diffMillis;
  /**
   * Whole days from TimeUnit.toDays, which truncates toward zero: 9 days and 23 hours yields 9.
   */
  long diffDays;
  AlertDialog.Builder dialogBuilder;
  ContentValues values;
  RecyclerView recyclerView;
  /**
   * Parallel lists filled in cursor order when the period dialog opens. Index i of periodDates is
   * a start time in millis, and index i of periodConditions is the same row's condition.
   */
  ArrayList<Long> periodDates = new ArrayList<>();
  ArrayList<Float> periodConditions = new ArrayList<>();
  /**
   * selectedDay is the parsed argument date. selectedCalendar starts as that day at midnight, but
   * onCreateView may move it to a period start, so the vomit and weight branches of onClick reset
   * it from selectedDay before comparing.
   */
  Date selectedDay;
  Calendar selectedCalendar;

  /**
   * Builds the fragment with its arguments. The date string must parse with
   * Utils.dateFormatDetail, because onCreateView and onClick parse it again. day may be null, in
   * which case the period row stays grey and gets no click listener.
   */
  public static BSDFCalendarSingleDayEvents newInstance(String s,
      ArrayList<Event> events, @Nullable CalendarDay day) {
    BSDFCalendarSingleDayEvents singleDayDetailsFragment = new BSDFCalendarSingleDayEvents();
    Bundle args = new Bundle();
    args.putSerializable("events", events);
    args.putString("calendarselecteddate", s);
    if (day != null) {
      args.putSerializable("day", day);
    }
    singleDayDetailsFragment.setArguments(args);
    return singleDayDetailsFragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // rootView must exist before checkVomit and checkWeight run, since both look up views in it.
    rootView = inflater.inflate(R.layout.bsdf_calendar_singledayevents, container, false);

    // If parsing fails, the exception is caught here and checkVomit and checkWeight are skipped,
    // so the vomit and weight rows keep their layout state.
    try {
      selectedDay = Utils.dateFormatDetail.parse(getArguments().getString("calendarselecteddate"));
      selectedCalendar = Calendar.getInstance();
      selectedCalendar.setTime(selectedDay);
      // Zeroing the time fields makes selectedCalendar midnight of the selected day; checkVomit
      // and checkWeight then compare only year, month and day-of-year against it.
      selectedCalendar.set(Calendar.HOUR_OF_DAY, 0);
      selectedCalendar.set(Calendar.MINUTE, 0);
      selectedCalendar.set(Calendar.SECOND, 0);
      selectedCalendar.set(Calendar.MILLISECOND, 0);

      // Both checks read selectedCalendar, so they must run after it is set up above.
      checkVomit();
      checkWeight();
    } catch (Exception e) {
      e.printStackTrace();
    }

    recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
    recyclerView.setHasFixedSize(true);

    final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(mLayoutManager);

    RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
    recyclerView.addItemDecoration(itemDecoration);
    // The adapter receives this fragment as well as the activity, together with the event list
    // passed through newInstance.
    eventsAdapter = new RecyclerViewAdapterEvents(this, getActivity(), (ArrayList<Event>) getArguments().getSerializable("events"));
    recyclerView.setAdapter(eventsAdapter);

    ((TextView) rootView.findViewById(R.id.textview_selectedday)).setText(getArguments().getString("calendarselecteddate"));

    // show "no events" message
    if (eventsAdapter.getItemCount() == 0) {
      // With no events the list is hidden and the nodata text takes its place.
      recyclerView.setVisibility(View.GONE);
      ((TextView) rootView.findViewById(R.id.nodata)).setText(getString(R.string.noeventsforday));
    }

    // show which day of the period the selected day is
    if (getArguments().getSerializable("day") != null) {

      try {

        // Reads every period row in cursor order to pick the start date the selected day is
        // counted from; that start ends up in selectedCalendar.
        SQLiteDatabase db = new DBHelper(getActivity()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM period", null);
        c.moveToFirst();

        boolean checked = false;
        Calendar c1 = Calendar.getInstance();

        // Each row's start is cut to midnight in c1 before the comparison. On a match the cursor
        // steps back one row and that row's start goes into selectedCalendar. moveToLast followed
        // by moveToNext then ends the loop.
        while (!c.isAfterLast()) {
          c1.setTimeInMillis(c.getLong(c.getColumnIndexOrThrow("datetime")));
          c1.set(Calendar.HOUR_OF_DAY, 0);
          c1.set(Calendar.MINUTE, 0);
          c1.set(Calendar.SECOND, 0);
          c1.set(Calendar.MILLISECOND, 0);
          if (c1.getTime().after(selectedDay)) {
            if (!c.isFirst()) {
              c.moveToPrevious();
            }
            selectedCalendar.setTimeInMillis(c.getLong(c.getColumnIndexOrThrow("datetime")));
            selectedCalendar.set(Calendar.HOUR_OF_DAY, 0);
            selectedCalendar.set(Calendar.MINUTE, 0);
            selectedCalendar.set(Calendar.SECOND, 0);
            selectedCalendar.set(Calendar.MILLISECOND, 0);
            c.moveToLast();
            checked = true;
          }
          c.moveToNext();
        }

        // predicted next
        int period = Integer.parseInt(getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getString("meanPeriod", "28"));
        c1.add(Calendar.DAY_OF_YEAR, period);
        if (!checked && c1.getTime().after(selectedDay)) {
          c.moveToLast();
          selectedCalendar.setTimeInMillis(c.getLong(c.getColumnIndexOrThrow("datetime")));
          selectedCalendar.set(Calendar.HOUR_OF_DAY, 0);
          selectedCalendar.set(Calendar.MINUTE, 0);
          selectedCalendar.set(Calendar.SECOND, 0);
          selectedCalendar.set(Calendar.MILLISECOND, 0);
          checked = true;
        }

        // When neither branch above set a start, the last row in cursor order is used, and checked
        // becomes true.
        if (!checked) {
          c.moveToLast();
          selectedCalendar.setTimeInMillis(c.getLong(c.getColumnIndexOrThrow("datetime")));
          selectedCalendar.set(Calendar.HOUR_OF_DAY, 0);
          selectedCalendar.set(Calendar.MINUTE, 0);
          selectedCalendar.set(Calendar.SECOND, 0);
          selectedCalendar.set(Calendar.MILLISECOND, 0);
          checked = true;
        }
        c.close();
        db.close();

        // The sign from Utils.daysDiff is dropped, then 1 is added so the start day counts as day
        // 1: a start on day 3 and a selected day 7 give 4, shown as 5.
        int daysDifference = Utils.daysDiff(selectedCalendar.getTime(), ((CalendarDay) getArguments().getSerializable("day")).getDate());

        if (daysDifference < 0)
          daysDifference = -daysDifference;
        daysDifference++;

        if (checked) {
          TextView textView = ((TextView) rootView.findViewById(R.id.textviewPeriod));
          textView.setText(daysDifference + "");
        }

      } catch (Exception e) {
        e.printStackTrace();
      }

      ((ImageView) rootView.findViewById(R.id.color_period)).setImageResource(((CalendarDay) getArguments().getSerializable("day")).getColorr());
      // The period row is clickable only when a CalendarDay was passed; its icon uses the resource
      // returned by getColorr.
      rootView.findViewById(R.id.linearlayoutPeriod).setOnClickListener(this);
    } else {
      // Without a CalendarDay the period row is disabled and greyed.
      rootView.findViewById(R.id.linearlayoutPeriod).setOnClickListener(null);
      ((ImageView) rootView.findViewById(R.id.color_period)).setImageResource(R.color.custom_whitegrey2);
    }

    return rootView;
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {

      case R.id.linearlayoutPeriod:

        // Options are added as display strings, and operationsOnClick later matches the tapped
        // string against the same resources, so the option text and the dispatch must stay in
        // step.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        chosenDate = new Date();
        try {
          // If parsing fails, chosenDate keeps the current time set just above.
          chosenDate = Utils.dateFormatDetail.parse(getArguments().getString("calendarselecteddate"));
        } catch (ParseException e) {
          e.printStackTrace();
        }

        DBHelper dbHelper = new DBHelper(getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        cursor = db.rawQuery("SELECT * FROM period", null);

        // Resets the shared edit state before reading, so opening the dialog a second time does
        // not mix in values from the first.
        if (cursor != null) {

          previousPeriodDate = new Date();
          lastPeriodDate = new Date();
          meanCondition = 0;
          lastCondition = 0;
          conditionValue = 0;
          values = new ContentValues();

          // The lists are cleared and refilled in cursor order, so index size-1 is the last row
          // and size-2 the one before it.
          periodDates.clear();
          periodConditions.clear();
          if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
              periodDates.add(cursor.getLong(cursor.getColumnIndexOrThrow("datetime")));
              periodConditions.add(cursor.getFloat(cursor.getColumnIndexOrThrow("condition")));
              cursor.moveToNext();
            }
          }

          cursor.close();
          // The last row is the period every edit acts on. previousPeriodDate is set only when a
          // second row exists; otherwise it keeps the current time and is not read, because every
          // use checks periodDates.size() > 1.
          lastCondition = periodConditions.get(periodConditions.size() - 1);
          lastPeriodDate.setTime(periodDates.get(periodDates.size() - 1));
          if (periodDates.size() > 1)
            previousPeriodDate.setTime(periodDates.get(periodDates.size() - 2));

          diffMillis = chosenDate.getTime() - lastPeriodDate.getTime();
          diffDays = TimeUnit.MILLISECONDS.toDays(diffMillis);

          // new period if chosen date is at least 10 days after the last
          if (chosenDate.after(lastPeriodDate) && diffDays >= 10) {
            // With the last start on day 1, a chosen day 15 gives 14 days and adds the new-period
            // option; a chosen day 8 gives 7 days and does not.
            arrayAdapter.add(getString(R.string.editPeriodNewPeriod));
          }

          // Option sets depend on position. On or after the last start and within lastCondition
          // days of it, all four edits apply: a start on day 10 with condition 5 and a chosen day
          // 12 give 2 days, and 4 >= 2. A chosen day 20 gives 10 days, so the start cannot be
          // updated to it. Before the start, the end cannot be updated.
          if (!chosenDate.before(lastPeriodDate)) {
            diffMillis = chosenDate.getTime() - lastPeriodDate.getTime();
            diffDays = TimeUnit.MILLISECONDS.toDays(diffMillis);
            // chosen date still falls within the last period
            if (lastCondition - 1 >= diffDays) {
              arrayAdapter.add(getString(R.string.editPeriodUpdateStart));
              arrayAdapter.add(getString(R.string.editPeriodUpdateEnd));
              arrayAdapter.add(getString(R.string.editPeriodMoveStart));
              arrayAdapter.add(getString(R.string.editPeriodMoveEnd));
            } else {
              arrayAdapter.add(getString(R.string.editPeriodUpdateEnd));
              arrayAdapter.add(getString(R.string.editPeriodMoveStart));
              arrayAdapter.add(getString(R.string.editPeriodMoveEnd));
            }
          } else {
            arrayAdapter.add(getString(R.string.editPeriodUpdateStart));
            arrayAdapter.add(getString(R.string.editPeriodMoveStart));
            arrayAdapter.add(getString(R.string.editPeriodMoveEnd));
          }

          dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
          dialogBuilder.setTitle(getArguments().getString("calendarselecteddate"));
          // A tapped option passes a guard first. With more than one period, a chosen date earlier
          // than 10 days after the previous start is rejected with a toast before any edit runs.
          dialogBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

              Calendar calendar = Calendar.getInstance();

              if (periodDates.size() > 1) {
                calendar.setTime(previousPeriodDate);
                calendar.add(Calendar.DAY_OF_YEAR, 10);
                if (chosenDate.before(calendar.getTime())) {
                  dialog.dismiss();
                  Toast.makeText(getActivity(), getString(R.string.errorCalendarCannotChangePeriodOldDate), Toast.LENGTH_SHORT).show();
                } else {
                  operationsOnClick(dialog, which, arrayAdapter);
                }
              } else {
                operationsOnClick(dialog, which, arrayAdapter);
              }
            }
          });

          dialogBuilder.setNegativeButton(getString(R.string.actionCancel),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.cancel();
                }
              });

          // show builds and displays the dialog; the edit itself happens in the item callback.
          dialogBuilder.show();

        } else
          Toast.makeText(getActivity(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
        break;

      case R.id.linearlayoutVomit:

        // vomitIds stores each matching row's datetime in millis, added in the same order as the
        // adapter entries, so the tapped index picks the right one.
        final ArrayList<Long> vomitIds = new ArrayList<>();
        // The matching rows (_id, datetime, note), the event_data the edit dialog updates.
        final ArrayList<String[]> vomitRows = new ArrayList<>();
        final ArrayAdapter<String> vomitAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);

        DBHelper dbHelperVomit = new DBHelper(getActivity());
        SQLiteDatabase dbVomit = dbHelperVomit.getReadableDatabase();
        cursor = dbVomit.rawQuery("SELECT * FROM vomit", null);

        Calendar c = Calendar.getInstance();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          // selectedCalendar is reset to the selected day for each row, because onCreateView may
          // have moved it to a period start.
          selectedCalendar.setTime(selectedDay);
          c.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("datetime")));
          if (c.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)
              && c.get(Calendar.MONTH) == selectedCalendar.get(Calendar.MONTH)
              && c.get(Calendar.DAY_OF_YEAR) == selectedCalendar.get(Calendar.DAY_OF_YEAR)) {
            vomitAdapter.add(Utils.simpleDateFormatComplete.format(c.getTime()) +
                " - " + cursor.getString(cursor.getColumnIndexOrThrow("note")));
            vomitIds.add(c.getTimeInMillis());
            vomitRows.add(new String[]{cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("datetime")), cursor.getString(cursor.getColumnIndexOrThrow("note"))});
          }
          cursor.moveToNext();
        }

        cursor.close();
        dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setTitle(getArguments().getString("calendarselecteddate"));
        dialogBuilder.setAdapter(vomitAdapter, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            try {
              // Passes 1, the entry's datetime as a string and its row to FragmentDialogAddVomit; any
              // failure while opening it is only printed.
              FragmentDialogAddVomit vomitDialog = FragmentDialogAddVomit.newInstance(1, Long.toString(vomitIds.get(which)));
              vomitDialog.getArguments().putSerializable("event_data", new CalendarEvent(5, vomitAdapter.getItem(which), vomitRows.get(which), -1));
              vomitDialog.show(getActivity().getSupportFragmentManager(), "");
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });

        dialogBuilder.setNegativeButton(getString(R.string.actionCancel),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
              }
            });
        dialogBuilder.show();

        break;

      case R.id.linearlayoutWeight:

        // weightIds, like vomitIds, holds datetime millis aligned by index with the rows of
        // weightAdapter.
        final ArrayList<Long> weightIds = new ArrayList<>();
        final ArrayAdapter<String> weightAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);

        DBHelper dbHelperWeight = new DBHelper(getActivity());
        SQLiteDatabase dbWeight = dbHelperWeight.getReadableDatabase();
        cursor = dbWeight.rawQuery("SELECT * FROM weight", null);

        Calendar cW = Calendar.getInstance();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          selectedCalendar.setTime(selectedDay);
          cW.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("datetime")));
          if (cW.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)
              && cW.get(Calendar.MONTH) == selectedCalendar.get(Calendar.MONTH)
              && cW.get(Calendar.DAY_OF_YEAR) == selectedCalendar.get(Calendar.DAY_OF_YEAR)) {
            // Each row shows the formatted time and the weight, stored in kg, in the unit from
            // preferences, falling back to the kg string.
            String unit = getActivity().getSharedPreferences("", Context.MODE_PRIVATE)
                .getString("current_weightunit", getString(R.string.kg));
            float weight = cursor.getFloat(cursor.getColumnIndexOrThrow("weight"));
            if (unit.equals(getString(R.string.lb)))
              weight = Utils.kgToLb(weight);
            else if (unit.equals(getString(R.string.oz)))
              weight = Utils.kgToOz(weight);
            weightAdapter.add(Utils.simpleDateFormatComplete.format(cW.getTime()) + "  -  " + weight + " " + unit);

            weightIds.add(cW.getTimeInMillis());
          }
          cursor.moveToNext();
        }

        cursor.close();
        dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        dialogBuilder.setTitle(getArguments().getString("calendarselecteddate"));
        dialogBuilder.setAdapter(weightAdapter, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, final int which) {
            try {
              // A second dialog asks for confirmation and shows the tapped row's text.
              AlertDialog.Builder abc = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
              abc.setTitle(getString(R.string.areYouSure));
              abc.setMessage(weightAdapter.getItem(which));
              abc.setNegativeButton(getString(R.string.actionCancel),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.cancel();
                    }
                  });
              abc.setPositiveButton(R.string.actionRemove, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface removeDialog, int button) {
                  try {
                    DBHelper dbHelperW = new DBHelper(getActivity());
                    SQLiteDatabase dbW = dbHelperW.getReadableDatabase();
                    // The row's _id is looked up by its exact datetime, and the delete goes
                    // through the weight content provider URI with that id appended. When no row
                    // matches, a generic error toast is shown instead.
                    Cursor cu = dbW.rawQuery("SELECT _id FROM weight WHERE datetime=" + weightIds.get(which), null);
                    if (cu.getCount() > 0) {
                      cu.moveToFirst();
                      Uri uri = Uri.parse(DBContentProvider.CONTENT_URI_WEIGHT + "/" + cu.getString(cu.getColumnIndexOrThrow("_id")));
                      getActivity().getContentResolver().delete(uri, null, null);
                      ((PersonalCalendarActivity) getActivity()).resetCalendar();
                      ((PersonalCalendarActivity) getActivity()).resumeEventsFromDb();
                      ((PersonalCalendarActivity) getActivity()).updateVomitsInSingleDayEventsFragment();
                      // The sheet is dismissed only after the host activity, cast to
                      // PersonalCalendarActivity, has reset and reloaded its data.
                      dismiss();
                    } else
                      Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_SHORT).show();
                    cu.close();
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                }
              });
              abc.show();
            } catch (Exception e) {
              e.printStackTrace();
            }

          }
        });

        dialogBuilder.setNegativeButton(getString(R.string.actionCancel),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
              }
            });
        dialogBuilder.show();

        break;
    }
  }


  /**
   * Dispatches on the text of the tapped option and applies one edit to the last period row,
   * always matched by its stored start millis. Every successful edit writes the row, recomputes
   * the means, dismisses both the sheet and the choice dialog, and recreates the activity so all
   * views reload. Rejected edits dismiss the dialog with a toast. It relies on the state onClick
   * left in chosenDate, lastPeriodDate, previousPeriodDate, lastCondition and periodDates.
   */
  private void operationsOnClick(DialogInterface dialog, int which, ArrayAdapter<String> arrayAdapter) {

    if (arrayAdapter.getItem(which).toString().equals(getString(R.string.editPeriodUpdateStart))) {

      // Moving the start earlier lengthens the period by the gap. A start on day 10 with condition
      // 5 and a chosen day 7 give 3 days and a new condition of 8, which is allowed because it is
      // at most 10.
      if (chosenDate.before(lastPeriodDate)) {

        diffMillis = lastPeriodDate.getTime() - chosenDate.getTime();
        diffDays = TimeUnit.MILLISECONDS.toDays(diffMillis);
        conditionValue = (int) lastCondition + (int) diffDays;
        if (conditionValue <= 10) {

          if (periodDates.size() > 1) {
            diffMillis = chosenDate.getTime() - previousPeriodDate.getTime();
            diffDays = TimeUnit.MILLISECONDS.toDays(diffMillis);
            if (diffDays > 46) {
              dialog.dismiss();
              Toast.makeText(getActivity(), getString(R.string.errorCalendarCannotChangePeriodOldDate), Toast.LENGTH_SHORT).show();
            } else if (diffDays >= 10) {

              // The row keyed by the old start gets the chosen date as its new start and the
              // lengthened count.
              values = new ContentValues();
              values.put("datetime", chosenDate.getTime());
              values.put("condition", conditionValue);

              String where = "datetime = " + lastPeriodDate.getTime();
              DBHelper dbHelperPeriod = new DBHelper(getActivity());
              SQLiteDatabase dbPeriod = dbHelperPeriod.getWritableDatabase();
              dbPeriod.update("period", values, where, null);
              updateMeans();
              dismiss();
              dialog.dismiss();
              getActivity().recreate();
            } else {
              dialog.dismiss();
              Toast.makeText(getActivity(), getString(R.string.errorCalendarCannotChangePeriodOldDate), Toast.LENGTH_SHORT).show();
            }
          } else {

            // With a single period there is no previous start to check, so the edit is written
            // directly.
            values = new ContentValues();
            values.put("datetime", chosenDate.getTime());
            values.put("condition", conditionValue);

            String where = "datetime = " + lastPeriodDate.getTime();
            DBHelper dbHelperPeriod = new DBHelper(getActivity());
            SQLiteDatabase dbPeriod = dbHelperPeriod.getWritableDatabase();
            dbPeriod.update("period", values, where, null);
            updateMeans();
            dismiss();
            dialog.dismiss();
            getActivity().recreate();
          }
        } else {
          dialog.dismiss();
          Toast.makeText(getActivity(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
        }
      } else {

        // Moving the start later inside the period shortens it by the gap: a start on day 10 with
        // condition 5 and a chosen day 12 give 2 days and a new condition of 3. A chosen date past
        // the period leaves the table unchanged.
        diffMillis = chosenDate.getTime() - lastPeriodDate.getTime();
        diffDays = TimeUnit.MILLISECONDS.toDays(diffMillis);
        if (lastCondition - 1 >= diffDays) {
          conditionValue = (int) lastCondition - (int) diffDays;
          values = new ContentValues();
          values.put("datetime", chosenDate.getTime());
          values.put("condition", conditionValue);

          String where = "datetime = " + lastPeriodDate.getTime();
          DBHelper dbHelperPeriod = new DBHelper(getActivity());
          SQLiteDatabase dbPeriod = dbHelperPeriod.getWritableDatabase();
          dbPeriod.update("period", values, where, null);
          updateMeans();
          dismiss();
          dialog.dismiss();
          getActivity().recreate();
        }
      }

    } else if (arrayAdapter.getItem(which).toString().equals(getString(R.string.editPeriodUpdateEnd))) {

      // Re-read from the list so the comparison below uses the last row's start.
      lastPeriodDate.setTime(periodDates.get(periodDates.size() - 1));
      if (!chosenDate.before(lastPeriodDate)) {
        diffMillis = chosenDate.getTime() - lastPeriodDate.getTime();
        diffDays = TimeUnit.MILLISECONDS.toDays(diffMillis);

        if (lastCondition - 1 >= diffDays) { // chosen date within the last period: shorten it
          conditionValue = (int) diffDays + 1; // start day is counted in
          values = new ContentValues();
          // The start is kept and only the condition changes, so the row is written with its own
          // start as both the new value and the match key.
          values.put("datetime", lastPeriodDate.getTime());
          values.put("condition", conditionValue);

          String where = "datetime = " + lastPeriodDate.getTime();
          DBHelper dbhPeriod = new DBHelper(getActivity());
          SQLiteDatabase dbPer = dbhPeriod.getWritableDatabase();
          dbPer.update("period", values, where, null);
          updateMeans();
          dismiss();
          dialog.dismiss();
          getActivity().recreate();

        } else { // chosen date after the last period: extend it
          // Extending past the period: a start on day 10 and a chosen day 16 give 6 days and a
          // condition of 7. A result above 10 days is refused with a generic error.
          conditionValue = (int) diffDays + 1;
          if (conditionValue <= 10) {

            if (periodDates.size() > 1) {
              diffMillis = lastPeriodDate.getTime() - chosenDate.getTime();
              diffDays = TimeUnit.MILLISECONDS.toDays(diffMillis);
              if (diffDays > 46) { // 10 + 31 + 5
                dialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.errorCalendarCannotChangePeriodOldDate), Toast.LENGTH_SHORT).show();
              } else {

                values = new ContentValues();
                values.put("datetime", lastPeriodDate.getTime());
                values.put("condition", conditionValue);

                String where = "datetime = " + lastPeriodDate.getTime();
                DBHelper dbhPeriod = new DBHelper(getActivity());
                SQLiteDatabase dbPer = dbhPeriod.getWritableDatabase();
                dbPer.update("period", values, where, null);
                updateMeans();
                dismiss();
                dialog.dismiss();
                getActivity().recreate();
              }
            } else {

              values = new ContentValues();
              values.put("datetime", lastPeriodDate.getTime());
              values.put("condition", conditionValue);

              String where = "datetime = " + lastPeriodDate.getTime();
              DBHelper dbhPeriod = new DBHelper(getActivity());
              SQLiteDatabase dbPer = dbhPeriod.getWritableDatabase();
              dbPer.update("period", values, where, null);
              updateMeans();
              dismiss();
              dialog.dismiss();
              getActivity().recreate();
            }
          } else {
            dialog.dismiss();
            Toast.makeText(getActivity(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
          }
        }
      }

    } else if (arrayAdapter.getItem(which).toString().equals(getString(R.string.editPeriodMoveStart))) {
      // move the start date, keeping the condition

      if (periodDates.size() > 1) {
        // Moving the start keeps the length. With a previous period, the new start must lie 10 to
        // 46 whole days after it, so a previous start on day 1 allows chosen dates from day 11 up
        // to day 47.
        diffMillis = chosenDate.getTime() - previousPeriodDate.getTime();
        diffDays = TimeUnit.MILLISECONDS.toDays(diffMillis);
        if (diffDays > 46)
        {dialog.dismiss();Toast.makeText(getActivity(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show();}
        else if (diffDays < 10)
        {dialog.dismiss();Toast.makeText(getActivity(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show();}
        else {

          values = new ContentValues();
          values.put("datetime", chosenDate.getTime());
          values.put("condition", lastCondition);
          String where = "datetime = " + lastPeriodDate.getTime();
          DBHelper dbHelperPeriod = new DBHelper(getActivity());
          SQLiteDatabase dbPeriod = dbHelperPeriod.getWritableDatabase();
          dbPeriod.update("period", values, where, null);

          updateMeans();
          dismiss();
          dialog.dismiss();
          getActivity().recreate();
        }
      } else {

        // With a single period, the start is moved without a range check.
        values = new ContentValues();
        values.put("datetime", chosenDate.getTime());
        values.put("condition", lastCondition);
        String where = "datetime = " + lastPeriodDate.getTime();
        DBHelper dbHelperPeriod = new DBHelper(getActivity());
        SQLiteDatabase dbPeriod = dbHelperPeriod.getWritableDatabase();
        dbPeriod.update("period", values, where, null);
        updateMeans();
        dismiss();
        dialog.dismiss();
        getActivity().recreate();
      }

    } else if (arrayAdapter.getItem(which).toString().equals(getString(R.string.editPeriodMoveEnd))) {
      // move the period so it ends on the chosen date, keeping the condition

      Calendar calendar = Calendar.getInstance();

      // Steps back lastCondition - 1 days from the chosen date so the period ends on it: condition
      // 5 and a chosen day 20 give a start on day 16. The time of day of chosenDate is kept in the
      // stored start.
      calendar.setTime(chosenDate);

      for (int i = 0; i < lastCondition - 1; i++) {
        calendar.add(Calendar.DAY_OF_YEAR, -1);
      }

      values = new ContentValues();
      values.put("datetime", calendar.getTime().getTime());
      values.put("condition", lastCondition);
      String where = "datetime = " + lastPeriodDate.getTime();
      DBHelper dbHelperPeriod = new DBHelper(getActivity());
      SQLiteDatabase dbPeriod = dbHelperPeriod.getWritableDatabase();
      dbPeriod.update("period", values, where, null);
      updateMeans();
      dismiss();
      dialog.dismiss();
      getActivity().recreate();

    } else if (arrayAdapter.getItem(which).toString().equals(getString(R.string.editPeriodNewPeriod))) {

      // The new row starts on the chosen date, with the mean count stored in preferences (default
      // 4) as its condition.
      values = new ContentValues();
      values.put("datetime", chosenDate.getTime());
      values.put("condition",
          getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getString("meanFlux", "4"));

      DBHelper dbHelperPeriod = new DBHelper(getActivity());
      SQLiteDatabase dbPeriod = dbHelperPeriod.getWritableDatabase();
      // insert adds a row rather than rewriting the last one as the other options do.
      dbPeriod.insert("period", null, values);
      updateMeans();
      dismiss();
      dialog.dismiss();
      getActivity().recreate();
    }
  }

  /**
   * Recomputes the two preference values that other code reads: meanPeriod from the gaps between
   * consecutive starts, and meanFlux from the conditions. cu2 runs one row ahead of cu1, so each
   * step pairs a start with the next one. With fewer than two rows the preferences are left as
   * they were.
   */
  public void updateMeans() {

    SharedPreferences settings = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);

    // calculate periods mean length
    Float count = 0f; // conditions sum
    float finDate = 0;
    Float finalDate = 0f;
    Date finDate1 = new Date();
    Date finDate2 = new Date();

    Cursor cu1 = new DBHelper(getActivity()).getReadableDatabase().rawQuery("SELECT * FROM period", null);
    Cursor cu2 = new DBHelper(getActivity()).getReadableDatabase().rawQuery("SELECT * FROM period", null);

    if (cu1 != null && cu1.getCount() > 1) {
      cu1.moveToFirst();
      cu2.moveToFirst();
      cu2.moveToNext();

      // The loop runs count - 1 times and stops with cu1 on the last row; both sums are then
      // divided by the count - 1 gaps. Starts on day 0, 28 and 56 with conditions 5, 4 and 6 give
      // gaps of 28 and 28, so 28 is stored, and (5 + 4) / 2 = 4.5 is stored as 5.
      while (!cu1.isLast()) { // update until all records are analysed

        finDate1.setTime(cu1.getLong(cu1.getColumnIndexOrThrow("datetime")));
        finDate2.setTime(cu2.getLong(cu2.getColumnIndexOrThrow("datetime")));
        diffMillis = finDate2.getTime() - finDate1.getTime();
        diffDays = TimeUnit.MILLISECONDS.toDays(diffMillis);
        finDate = (int) diffDays; // whole days from start to next start
        count = count
            + cu1.getFloat(cu1.getColumnIndexOrThrow("condition"));
        finalDate = finalDate + finDate; // sum of cycle lengths (days)
        cu1.moveToNext();
        cu2.moveToNext();
      }

      count = count / (cu1.getCount() - 1); // mean condition
      finalDate = finalDate / (cu1.getCount() - 1); // mean period duration (days)

      // update shared preferences
      settings.edit().putString("meanPeriod", Math.round(finalDate) + "").commit();
      settings.edit().putString("meanFlux", Math.round(count) + "").commit();

    }
    cu1.close();
    cu2.close();
  }

  /**
   * Counts vomit rows on the selected day by matching year, month and day-of-year against
   * selectedCalendar. A non-zero count is shown in textviewVomit and makes the row clickable for
   * onClick. Zero, including an empty table, removes the listener and greys the icon. It must run
   * after rootView and selectedCalendar are set.
   */
  public void checkVomit(){

    // onCreateView may have moved selectedCalendar to a period start.
    selectedCalendar.setTime(selectedDay);
    DBHelper dbHelperVomit = new DBHelper(getActivity());
    SQLiteDatabase dbVomit = dbHelperVomit.getReadableDatabase();
    Cursor cu = dbVomit.rawQuery("SELECT datetime FROM vomit", null);
    int count = 0;
    if (cu!= null && cu.getCount() > 0){
      cu.moveToFirst();
      while (!cu.isAfterLast()) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(cu.getLong(cu.getColumnIndexOrThrow("datetime")));
        if (c.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)
            && c.get(Calendar.MONTH) == selectedCalendar.get(Calendar.MONTH)
            && c.get(Calendar.DAY_OF_YEAR) == selectedCalendar.get(Calendar.DAY_OF_YEAR)){
          count ++;
        }
        cu.moveToNext();
      }

      if (count != 0){
        TextView textView = ((TextView) rootView.findViewById(R.id.textviewVomit));
        textView.setText(count + "");
        rootView.findViewById(R.id.linearlayoutVomit).setOnClickListener(this);
      }
    }

    cu.close();
    if (count == 0){
      ((TextView) rootView.findViewById(R.id.textviewVomit)).setText(R.string.dash);
      rootView.findViewById(R.id.linearlayoutVomit).setOnClickListener(null);
      ((ImageView)rootView.findViewById(R.id.color_vomit)).setImageResource(R.color.custom_whitegrey2);
    }
  }

  /**
   * Applies the same check as checkVomit to the weight table and its views, so the weight row can
   * be opened only when at least one entry falls on the selected day.
   */
  public void checkWeight(){

    DBHelper dbHelperWeight = new DBHelper(getActivity());
    SQLiteDatabase dbWeight = dbHelperWeight.getReadableDatabase();
    Cursor cu = dbWeight.rawQuery("SELECT datetime FROM weight", null);
    int count = 0;
    if (cu!= null && cu.getCount() > 0){
      cu.moveToFirst();
      while (!cu.isAfterLast()) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(cu.getLong(cu.getColumnIndexOrThrow("datetime")));
        if (c.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)
            && c.get(Calendar.MONTH) == selectedCalendar.get(Calendar.MONTH)
            && c.get(Calendar.DAY_OF_YEAR) == selectedCalendar.get(Calendar.DAY_OF_YEAR)){
          count ++;
        }
        cu.moveToNext();
      }

      if (count != 0){
        TextView textView = ((TextView) rootView.findViewById(R.id.textviewWeight));
        textView.setText(count + "");
        rootView.findViewById(R.id.linearlayoutWeight).setOnClickListener(this);
      }
    }

    cu.close();
    if (count == 0){
      rootView.findViewById(R.id.linearlayoutWeight).setOnClickListener(null);
      ((ImageView)rootView.findViewById(R.id.color_weight)).setImageResource(R.color.custom_whitegrey2);
    }

  }
}
