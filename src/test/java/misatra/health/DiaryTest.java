/*
 * Robolectric tests of the personal diary calendar and its entry screens: meals, wc visits, notes,
 * vomit and weight. The tests seed the SQLite tables directly with insert and insertWc, drive
 * CompactCalendarView with synthetic touch events from tap and swipeBack, and follow the started
 * Intents into the add and edit activities. They then check the rows that were stored and the
 * events the calendar shows for each day. Most helpers call idle afterwards, because the calendar,
 * the bottom sheets and the dialogs finish their work through tasks posted to the main looper.
 * Dates are built relative to now with lastMonth, so the data always falls in the month reached by
 * one swipe back.
 */
package misatra.health;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import misatra.health.activities.AddPastoActivity;
import misatra.health.activities.AddWCActivity;
import misatra.health.activities.HomeFirstActivity;
import misatra.health.activities.PersonalCalendarActivity;
import misatra.health.calendar.CompactCalendarView;
import misatra.health.db.DBHelper;
import misatra.health.fragments.BSDFCalendarAddEvent;
import misatra.health.fragments.BSDFCalendarSettings;
import misatra.health.fragments.BSDFCalendarSingleDayEvents;
import misatra.health.fragments.FragmentDialogAddNota;
import misatra.health.fragments.FragmentDialogAddVomit;
import misatra.health.objects.CalendarEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest extends TestSupport {

    /**
     * Runs every task queued on the main looper, such as fragment transactions and posted UI
     * updates.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a day of the shown month, as a finger would. */
    static void tap(CompactCalendarView cal, int day) {
        Calendar m = Calendar.getInstance();
        m.setTime(cal.getFirstDayOfCurrentMonth());
        // Maps day to its grid cell. For example, if the month starts on a Wednesday (DAY_OF_WEEK
        // 4) and weeks start on Monday (2), the offset is (4 − 2 + 7) % 7 = 2, so day 12 lands in
        // cell 13. The default locale's first day of week must match the view's for this to hit
        // the right cell.
        int cell = (m.get(Calendar.DAY_OF_WEEK) - m.getFirstDayOfWeek() + 7) % 7 + day - 1;
        // The view is treated as seven equal rows, the first sitting above the day cells. Cell 13
        // is column 6 and week row 1, so x = width/7 × 6.5 and y = height/7 × 2.5, the centre of
        // that cell.
        float x = cal.getWidth() / 7f * (cell % 7 + 0.5f), y = cal.getHeight() / 7f * (cell / 7 + 1.5f);
        long t = SystemClock.uptimeMillis();
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same point, so it is a short tap,
        // not a fling.
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Swipes the calendar to the previous month. */
    static void swipeBack(CompactCalendarView cal) {
        long t = SystemClock.uptimeMillis();
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 150, 0));
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 150, 0));
        // The finger moves from x 20 to x 250 at a fixed height. A rightward swipe is what turns
        // the calendar back one month.
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 250, 150, 0));
        idle();
    }

    /** Day 'day' of the previous month at the given hour, always in the past. */
    static Calendar lastMonth(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        // The month is moved back first, and then the day and hour are set inside that month, with
        // minutes and seconds at 0.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), day, hour, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static Cursor rows(String sql) {
        Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        // The cursor is left on its first row so callers can read columns at once. On an empty
        // result moveToFirst is false, so callers check getCount first.
        c.moveToFirst();
        return c;
    }

    static PersonalCalendarActivity diary() {
        // setup() takes the activity through create, start and resume, and idle then lets its
        // posted work finish.
        PersonalCalendarActivity a = Robolectric.buildActivity(PersonalCalendarActivity.class).setup().get();
        idle();
        return a;
    }

    static CompactCalendarView view(FragmentActivity a) {
        return a.findViewById(R.id.compactcalendar_view);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentActivity a, Class<T> type) {
        // Idles first so pending fragment transactions are committed before the fragment manager
        // is searched. Only the first fragment of the type is returned.
        idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return (T) f;
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Taps a row of the add sheet opened by the host's add button. */
    static void addSheetRow(FragmentActivity a, int fab, int row) {
        a.findViewById(fab).performClick();
        // The add button only shows the BSDFCalendarAddEvent sheet, so the row is looked up in
        // that sheet's view.
        shown(a, BSDFCalendarAddEvent.class).getView().findViewById(row).performClick();
        idle();
    }

    /** Brings a view of a scrolled screen into sight and drags a finger across it, from end to end. */
    static void drag(FragmentActivity a, View v) {
        // The true argument asks for an immediate scroll, so the view's window position is final
        // after the idle below.
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        // Events go through the decor view, so each parent that intercepts touches sees the
        // gesture as it would a finger's.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 2, y, 0));
        // Ten moves split the width into equal steps, with 2 px kept clear at each end. On a 200
        // px view each step is 19.6 px.
        for (int i = 1; i <= 10; i++)
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, at[0] + 2 + i * (v.getWidth() - 4) / 10f, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, at[0] + v.getWidth() - 2, y, 0));
        idle();
    }

    static RecyclerView daySheetList(FragmentActivity a) {
        RecyclerView rv = shown(a, BSDFCalendarSingleDayEvents.class).getView().findViewById(R.id.recyclerview);
        // Measuring and laying out at a fixed 400 × 800 makes the RecyclerView bind its rows,
        // because without a layout it has no view holders to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 400, 800);
        return rv;
    }

    static AlertDialog dialog(DialogFragment f) {
        return (AlertDialog) f.getDialog();
    }

    static void insert(String sql, Object... args) {
        // The values are passed as bind arguments to execSQL.
        new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql, args);
    }

    static void insertWc(Calendar when) {
        // Only datetime varies. The other columns hold fixed values, including galleggia 1 and an
        // empty note.
        insert("INSERT INTO wc (datetime, forma, consistenza, colore, odore, urgenza, galleggia, sangue, note) VALUES (?, 1, 1, 1, 0, 0, 1, 0, '')",
                Utils.simpleDateFormatComplete.format(when.getTime()));
    }

    @Test
    public void dayTapListsEventsAndCycleDay() {
        // switchPeriod is turned on so the day sheet shows the cycle-day count.
        RuntimeEnvironment.getApplication().getSharedPreferences("", 0).edit().putBoolean("switchPeriod", true).commit();
        // The period start is stored as epoch milliseconds, unlike the formatted datetimes of the
        // other tables.
        insert("INSERT INTO period (datetime, condition) VALUES (?, 5)", lastMonth(10, 0).getTimeInMillis());
        insertWc(lastMonth(12, 8));
        insert("INSERT INTO note (date, data) VALUES (?, 'headache')", Utils.simpleDateFormatComplete.format(lastMonth(12, 9).getTime()));
        PersonalCalendarActivity a = diary();
        swipeBack(view(a));
        // Day 12 has two events, the wc entry and the note. The period row on day 10 is not one of
        // them.
        assertEquals(2, view(a).getEvents(lastMonth(12, 0).getTime()).size());
        tap(view(a), 12);
        RecyclerView list = daySheetList(a);
        assertEquals(2, list.getAdapter().getItemCount());
        View sheet = shown(a, BSDFCalendarSingleDayEvents.class).getView();
        // Day 10 counts as cycle day 1, so day 12 is day 3.
        assertEquals("3", ((TextView) sheet.findViewById(R.id.textviewPeriod)).getText().toString());
        // Row 1 is the 9 o'clock note, after the 8 o'clock wc entry.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name).performClick();
        FragmentDialogAddNota note = shown(a, FragmentDialogAddNota.class);
        assertEquals("headache", ((EditText) note.getDialog().findViewById(R.id.edittext_addnota)).getText().toString());
    }

    @Test
    public void wcAddedOnChosenDayThenEdited() {
        insert("INSERT INTO note (date, data) VALUES (?, 'tired')", Utils.simpleDateFormatComplete.format(lastMonth(1, 9).getTime()));
        ActivityController<PersonalCalendarActivity> calendar = Robolectric.buildActivity(PersonalCalendarActivity.class).setup();
        PersonalCalendarActivity a = calendar.get();
        // The calendar loads its events in the background. The swipe waits until the loading
        // indicator is gone.
        waitFor(() -> a.findViewById(R.id.loadingindicatorview).getVisibility() == View.GONE);
        swipeBack(view(a));
        tap(view(a), 15);
        // The day sheet is closed so that the add button can open its own sheet.
        shown(a, BSDFCalendarSingleDayEvents.class).dismiss();
        addSheetRow(a, R.id.fab_addnew, R.id.addWC);
        // The calendar is paused and stopped, as it would be with the add screen on top.
        // restart().resume() below makes it reload.
        calendar.pause().stop();
        AddWCActivity wc = Robolectric.buildActivity(AddWCActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        wc.findViewById(R.id.textview_brown).performClick();
        ((RadioButton) wc.findViewById(R.id.rb_consistenza2)).setChecked(true);
        ((RadioButton) wc.findViewById(R.id.rb_forma1)).setChecked(true);
        ((EditText) wc.findViewById(R.id.edittext_note)).setText("after coffee");
        // dragging the odour bar sets it; the screen does not slide away under the finger
        drag(wc, wc.findViewById(R.id.seekbar));
        wc.findViewById(R.id.help_forma).performClick();
        assertEquals(wc.getString(R.string.forma), shadowOf(wc).getNextStartedActivity().getStringExtra("name"));
        wc.findViewById(R.id.confirm).performClick();
        Cursor c = rows("SELECT datetime, galleggia, odore FROM wc");
        assertEquals(1, c.getCount());
        // The entry is dated on the tapped day, not today. Only the date prefix is compared, so
        // the stored time of day does not matter.
        assertTrue(c.getString(0).startsWith(Utils.simpleDateFormatForDB.format(lastMonth(15, 0).getTime())));
        assertEquals(1, c.getInt(1));
        // The drag runs from end to end, so the stored odour value is near the top of the bar's
        // range.
        assertTrue(c.getInt(2) > 90);

        // back in the calendar, the new entry is on its day
        calendar.restart().resume();
        CompactCalendarView month = view(a);
        waitFor(() -> month.getEvents(lastMonth(15, 0).getTime()).size() == 1);
        SystemClock.sleep(1000); // a tap of its own, not the second of a double tap
        tap(view(a), 15);
        // Tapping the existing entry opens AddWCActivity with that entry loaded for editing.
        daySheetList(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name).performClick();
        wc = Robolectric.buildActivity(AddWCActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(((CheckBox) wc.findViewById(R.id.checkbox_galleggia)).isChecked());
        ((RadioButton) wc.findViewById(R.id.rb_forma3)).setChecked(true);
        wc.findViewById(R.id.confirm).performClick();
        c = rows("SELECT forma, consistenza, galleggia, note FROM wc");
        assertEquals(1, c.getCount());
        // There is still one row: the edit updated it rather than adding one. Forma changed to 3,
        // while consistenza, galleggia and the note kept their values.
        assertEquals("3 2 1 after coffee", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
    }

    @Test
    public void mealWithTwoComponents() {
        PersonalCalendarActivity a = diary();
        addSheetRow(a, R.id.fab_addnew, R.id.addMeal);
        AddPastoActivity meal = Robolectric.buildActivity(AddPastoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The screen starts with one component row, so child 1 is the row added here.
        meal.findViewById(R.id.pasto_add_component).performClick();
        LinearLayout components = meal.findViewById(R.id.pasto_components);
        ((AppCompatSpinner) components.getChildAt(1).findViewById(R.id.pasto_cosa)).setSelection(7);
        ((EditText) components.getChildAt(1).findViewById(R.id.pasto_quantita)).setText("2 apples");
        meal.findViewById(R.id.pasto_confirm).performClick();
        Cursor c = rows("SELECT d.cosa, d.quantita FROM pasti p JOIN pastidettagli d ON d._id_pasto = p._id ORDER BY d._id");
        // Both components are stored, the default first row and the added one; moveToLast reads
        // the added row.
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals(meal.getString(R.string.pasto_cat8_frutta) + " 2 apples", c.getString(0) + " " + c.getString(1));
        a = diary();
        CalendarEvent shownMeal = (CalendarEvent) view(a).getEvents(new Date()).get(0).getData();
        // A new diary screen shows today's meal with event type 1.
        assertEquals(1, shownMeal.getEventType());
    }

    @Test
    public void noteAddedFromHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("", 0).edit().putBoolean("skipTutorial", true).commit();
        final HomeFirstActivity home = Robolectric.buildActivity(HomeFirstActivity.class).setup().get();
        // The home screen's calendarFAB opens the same add sheet as the diary's own button.
        addSheetRow(home, R.id.calendarFAB, R.id.addNote);
        FragmentDialogAddNota note = shown(home, FragmentDialogAddNota.class);
        ((EditText) note.getDialog().findViewById(R.id.edittext_addnota)).setText("slept badly");
        dialog(note).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("slept badly", rows("SELECT data FROM note").getString(0));
        // The home calendar refreshes asynchronously, so the test waits until today shows the
        // single note.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(home).getEvents(new Date()).size() == 1;
            }
        });
    }

    @Test
    public void vomitAddedThenEditedFromDaySheet() {
        PersonalCalendarActivity a = diary();
        addSheetRow(a, R.id.fab_addnew, R.id.addVomit);
        FragmentDialogAddVomit add = shown(a, FragmentDialogAddVomit.class);
        ((EditText) add.getDialog().findViewById(R.id.edittext_addnota)).setText("after dinner");
        dialog(add).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The vomit entry is dated today, so today's cell is tapped to open its day sheet.
        tap(view(a), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        View sheet = shown(a, BSDFCalendarSingleDayEvents.class).getView();
        assertEquals("1", ((TextView) sheet.findViewById(R.id.textviewVomit)).getText().toString());
        sheet.findViewById(R.id.linearlayoutVomit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        FragmentDialogAddVomit edit = shown(a, FragmentDialogAddVomit.class);
        EditText text = edit.getDialog().findViewById(R.id.edittext_addnota);
        assertEquals("after dinner", text.getText().toString());
        text.setText("after lunch");
        dialog(edit).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Cursor c = rows("SELECT note FROM vomit");
        // There is still one row after the edit, so the existing entry was updated in place.
        assertEquals(1, c.getCount());
        assertEquals("after lunch", c.getString(0));
    }

    @Test
    public void weightInLbStoredInKgAndListedInLb() {
        PersonalCalendarActivity a = diary();
        addSheetRow(a, R.id.fab_addnew, R.id.addWeight);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two dots, which the digit keys allow, are left as typed when the unit changes.
        ((EditText) d.findViewById(R.id.edittext)).setText("1..2");
        ((AppCompatSpinner) d.findViewById(R.id.spinnerUnit)).setSelection(1);
        idle();
        assertEquals("1..2", ((EditText) d.findViewById(R.id.edittext)).getText().toString());
        ((EditText) d.findViewById(R.id.edittext)).setText("154.3");
        Calendar day = lastMonth(15, 0);
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 15);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // 154.3 lb × 0.45359237 ≈ 69.99 kg, which is the value stored in the weight table.
        assertEquals(69.99, rows("SELECT weight FROM weight").getDouble(0), 0.01);

        swipeBack(view(a));
        tap(view(a), 15);
        shown(a, BSDFCalendarSingleDayEvents.class).getView().findViewById(R.id.linearlayoutWeight).performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        String row = (String) list.getListView().getAdapter().getItem(0);
        // Each row reads "<label>  -  <value> <unit>". Splitting on the dash and then on a space
        // gives the value and the unit.
        String[] value = row.split("  -  ")[1].split(" ");
        // The stored kilograms are shown in pounds again, 154.3 within 0.01.
        assertEquals(154.3, Double.parseDouble(value[0]), 0.01);
        assertEquals(a.getString(R.string.lb), value[1]);
        list.getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows("SELECT * FROM weight").getCount());
    }

    @Test
    public void hiddenDiaryLeavesCalendar() {
        insertWc(Calendar.getInstance());
        PersonalCalendarActivity a = diary();
        // Today's wc entry shows while the wc diary is enabled.
        assertEquals(1, view(a).getEvents(new Date()).size());
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.edit_diari).isVisible());
        shadowOf(a).clickMenuItem(R.id.edit_diari);
        BSDFCalendarSettings settings = shown(a, BSDFCalendarSettings.class);
        SwitchCompat wc = settings.getView().findViewById(R.id.switch_wc);
        assertTrue(wc.isChecked());
        wc.setChecked(false);
        settings.dismiss();
        idle();
        // getBoolean defaults to true, so this fails unless diario_wc was written as false.
        assertFalse(a.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("diario_wc", true));
        // A fresh diary screen drops wc entries once that diary is hidden.
        assertEquals(0, view(diary()).getEvents(new Date()).size());
    }
}
