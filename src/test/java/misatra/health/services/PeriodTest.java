/*
 * Drives period tracking through Robolectric from set-up to reminder. setUp turns tracking on in
 * the drawer's period screen and confirms a last-period date. rows reads the period table back,
 * and each test checks the stored rows, the saved means, the calendar's drawn predictions or the
 * notification flow. The dialog helpers act on the newest dialog and idle the main looper so
 * posted work finishes before the asserts. Every date comes from day(), so the expectations move
 * with today's date.
 */
package misatra.health.services;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import misatra.health.Constants;
import misatra.health.NotificationCenter;
import misatra.health.R;
import misatra.health.TestSupport;
import misatra.health.Utils;
import misatra.health.activities.ContainerActivity;
import misatra.health.activities.FromNotificationActivity;
import misatra.health.activities.MainActivity;
import misatra.health.activities.PersonalCalendarActivity;
import misatra.health.calendar.CompactCalendarView;
import misatra.health.calendar.domain.Event;
import misatra.health.db.DBHelper;
import misatra.health.fragments.BSDFCalendarSingleDayEvents;
import misatra.health.objects.CalendarDay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menstrual-cycle tracking: set-up, rows, predictions, day-sheet edits, means, the reminder. */
@RunWith(RobolectricTestRunner.class)
public class PeriodTest extends TestSupport {

    /**
     * The application context, shared by every helper, so activities, services and the database
     * all see one app state.
     */
    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return ctx().getSharedPreferences("", Context.MODE_PRIVATE);
    }

    /**
     * Runs queued main-looper work; each UI step is followed by this before its effects are
     * checked.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Midnight of the day the given number of days from today. */
    static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        // Time fields are zeroed because the stored datetimes and the calendar's periodEvents keys
        // are compared with exact equality against these values.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Added after zeroing; DAY_OF_YEAR addition carries across month and year ends, e.g.
        // day(-6) on 3 January lands on 28 December.
        c.add(Calendar.DAY_OF_YEAR, fromToday);
        return c;
    }

    /**
     * Clicks the list row at position in the newest dialog, so it must be called right after a
     * list dialog opens.
     */
    static void pick(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, position);
        idle();
    }

    /** The drawer's period screen: tracking on, last period the given days ago. */
    static ContainerActivity setUp(int daysAgo) {
        ContainerActivity a = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(ctx(), ContainerActivity.class).putExtra("fragment", "period")).setup().get();
        // Tracking must be switched on before the last-period row is used.
        a.findViewById(R.id.switch_period).performClick();
        a.findViewById(R.id.linearlayout_lastPeriod).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar last = day(-daysAgo);
        ((DatePicker) d.findViewById(R.id.datePicker)).updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DAY_OF_MONTH));
        // The date counts only once the positive button confirms it, and the idle lets the
        // resulting rows be written.
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        return a;
    }

    /**
     * Reads the table in cursor order; the tests index the result as oldest first.
     */
    static ArrayList<long[]> rows() {
        ArrayList<long[]> rows = new ArrayList<>();
        Cursor c = new DBHelper(ctx()).getReadableDatabase().rawQuery("SELECT datetime, condition FROM period", null);
        while (c.moveToNext())
            rows.add(new long[]{c.getLong(0), c.getLong(1)});
        return rows;
    }

    /** Fires the PendingIntent, which must enqueue the period job, then runs that job's work. */
    static void run(PendingIntent pi, String action) throws Exception {
        // Sending the PendingIntent only enqueues work, so the job's effect is produced separately
        // below.
        pi.send();
        idle();
        JobScheduler scheduler = (JobScheduler) ctx().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // 10001 is the job id the period work must be enqueued under; a null here means the
        // alarm's receiver did not schedule it.
        assertNotNull(scheduler.getPendingJob(10001));
        // Clearing the queue lets the next call of run see a fresh enqueue instead of this one.
        scheduler.cancelAll();
        // The work runs directly with the given action rather than through the scheduler, so its
        // effects are done by the idle that follows.
        Robolectric.buildService(JobServicePeriod.class).create().get().onHandleWork(new Intent(action));
        idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void lastPeriodFillsRowsAndCalendarPredictsNext() throws Exception {
        // Sixty days back gives three rows, at -60 and -4 and one between them that is not
        // asserted.
        setUp(60);
        ArrayList<long[]> rows = rows();
        assertEquals(3, rows.size());
        assertEquals(day(-60).getTimeInMillis(), rows.get(0)[0]);
        assertEquals(day(-4).getTimeInMillis(), rows.get(2)[0]);

        PersonalCalendarActivity cal = Robolectric.buildActivity(PersonalCalendarActivity.class).setup().get();
        // periodEvents is private, so it is read by reflection; its keys are midnight millis,
        // matching day().
        java.lang.reflect.Field f = CompactCalendarView.class.getDeclaredField("periodEvents");
        f.setAccessible(true);
        Map<Long, Event> drawn = (Map<Long, Event>) f.get(cal.findViewById(R.id.compactcalendar_view));
        int red = ctx().getResources().getColor(R.color.IndianRed);
        // The next start is predicted at day 24, that is -4 + 28.
        assertEquals(red, drawn.get(day(24).getTimeInMillis()).getColor());
        assertEquals(red, drawn.get(day(-4).getTimeInMillis()).getColor());
        // Day 23 must not be red, so the prediction begins neither early nor as a range that
        // already covers it.
        assertTrue(drawn.get(day(23).getTimeInMillis()).getColor() != red);
    }

    @Test
    public void daySheetMovesStartEarlierAndUpdatesMeans() {
        // Recorded starts are -60, -32 and -4, and day -6 is edited as the earliest start.
        setUp(60);
        PersonalCalendarActivity cal = Robolectric.buildActivity(PersonalCalendarActivity.class).setup().get();
        Calendar chosen = day(-6);
        BSDFCalendarSingleDayEvents sheet = BSDFCalendarSingleDayEvents.newInstance(Utils.dateFormatDetail.format(chosen.getTime()),
                new ArrayList<Event>(), new CalendarDay(chosen.getTime(), R.color.IndianRed));
        // commitNow attaches the sheet synchronously, so getView is non-null on the next line.
        cal.getSupportFragmentManager().beginTransaction().add(sheet, "singleday").commitNow();
        sheet.getView().findViewById(R.id.linearlayoutPeriod).performClick();
        pick(0); // the period started this day, two days before the recorded start
        ArrayList<long[]> rows = rows();
        // The third row now begins at -6 rather than -4, so the gaps become 28 and 26.
        assertEquals(chosen.getTimeInMillis(), rows.get(2)[0]);
        // The asserted condition value after the edit is 6.
        assertEquals(6, rows.get(2)[1]);
        // Gaps of 28 and 26 days, flows of 4 and 4.
        assertEquals("27", prefs().getString("meanPeriod", ""));
        assertEquals("4", prefs().getString("meanFlux", ""));
    }

    @Test
    public void reminderTwoDaysBeforeAndStartedEarly() throws Exception {
        // Twenty-six days back puts the predicted start, -26 + 28, at day 2.
        ContainerActivity a = setUp(26);
        // Notify me works in the visit that turned tracking on: off drops the alarm, on sets it.
        AlarmManager alarms = (AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE);
        a.findViewById(R.id.switchNewArticles).performClick();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        a.findViewById(R.id.switchNewArticles).performClick();
        // The alarm is read once and its operation is reused for both runs below, so changing the
        // frequency must not replace what it fires.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Only the hour is checked; the day the alarm fires is left open.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);

        // The predicted start is in two days: nothing with one day's notice, a reminder with two.
        a.findViewById(R.id.frequency).performClick();
        // Row 1 of the frequency list is the one-day notice.
        pick(1);
        run(alarm.operation, Constants.ACTION_NOTIFY_PERIOD);
        assertNull(shadowOf(nm).getNotification(NotificationCenter.NOTIFICATION_PERIOD_MONITOR));
        a.findViewById(R.id.frequency).performClick();
        pick(2);
        run(alarm.operation, Constants.ACTION_NOTIFY_PERIOD);
        Notification n = shadowOf(nm).getNotification(NotificationCenter.NOTIFICATION_PERIOD_MONITOR);
        assertEquals(ctx().getString(R.string.notificationMessagePeriodInTwoDays), shadowOf(n).getContentText());

        // Modify: the period started early, today.
        run(n.actions[1].actionIntent, Constants.ACTION_NOTIFY_PERIOD_ADVANCE);
        assertNull(shadowOf(nm).getNotification(NotificationCenter.NOTIFICATION_PERIOD_MONITOR));
        ArrayList<long[]> rows = rows();
        // The advance moves the latest start rather than adding a row, so two rows remain.
        assertEquals(2, rows.size());
        // Checked as a range because the moved start falls within today but need not be midnight.
        assertTrue(rows.get(1)[0] >= day(0).getTimeInMillis() && rows.get(1)[0] < day(1).getTimeInMillis());
        // One gap remains, from -26 to today, so the mean is 26.
        assertEquals("26", prefs().getString("meanPeriod", ""));
        assertEquals(ctx().getString(R.string.toastPeriodMovedToToday), ShadowToast.getTextOfLatestToast());

        // The tap opens the calendar.
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        // The notification activity must finish during create.
        assertTrue(Robolectric.buildActivity(FromNotificationActivity.class, tap[1]).create().get().isFinishing());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, tap[0]).create().get();
        // The lambda drains the activities started by the main screen and returns true once one is
        // the personal calendar.
        waitFor(() -> {
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(PersonalCalendarActivity.class.getName())) return true;
            return false;
        });
    }
}
