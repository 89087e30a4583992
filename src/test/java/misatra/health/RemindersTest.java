/*
 * Drives the neck-posture and weight reminders end to end in Robolectric. It sets them up on their
 * screens, reads the next alarm from the shadow AlarmManager and fires its PendingIntent, then
 * checks the posted notification and presses its action buttons. Helpers collect TimePickers from
 * a dialog, tap list items and translate alarm times to hours. The tests also check the shared
 * preferences each button changes: the reminder switches and the adaptive step.
 */
package misatra.health;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import misatra.health.activities.ContainerActivity;
import misatra.health.activities.FromNotificationActivity;
import misatra.health.broadcastreceivers.AlarmReceiver;
import misatra.health.db.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Neck-posture and weight reminders: settings, alarm, notification, buttons. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest extends TestSupport {

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return ctx().getSharedPreferences("", Context.MODE_PRIVATE);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) ctx().getSystemService(Context.ALARM_SERVICE));
    }

    static Notification posted(int id) {
        // Null once the notification with that id has been cancelled.
        return shadowOf((NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Fires the PendingIntent as the system would and lets its broadcast land. */
    static void send(PendingIntent pi) throws Exception {
        pi.send();
        // Idling lets the broadcast, or the activity start, land before the caller checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ContainerActivity open(String fragment) {
        return Robolectric.buildActivity(ContainerActivity.class,
                new Intent(ctx(), ContainerActivity.class).putExtra("fragment", fragment)).setup().get();
    }

    /** Taps an item of the list dialog on screen. */
    static void pick(int position) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // No row view is passed; the position doubles as the item id.
        d.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first over the view tree, so pickers are collected in layout order: the start time
     * first, then the end.
     */
    static void timePickers(View v, List<TimePicker> out) {
        if (v instanceof TimePicker) out.add((TimePicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) timePickers(((ViewGroup) v).getChildAt(i), out);
    }

    static int hourOfNextAlarm() {
        Calendar c = Calendar.getInstance();
        // The trigger time is read in local time, so the hour matches the window as the user set
        // it.
        c.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void neckReminderFollowsWindowAndButtons() throws Exception {
        ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(ctx(), ContainerActivity.class).putExtra("fragment", "posture")).setup();
        ContainerActivity a = screen.get();
        // The default window shown before any change.
        assertEquals("16:00 - 17:00", ((TextView) a.findViewById(R.id.textview_timeslot_current)).getText().toString());
        a.findViewById(R.id.relativelayout_neck_monitor).performClick();
        // A tap on the row turns the reminder on and schedules its alarm inside the window.
        assertTrue(prefs().getBoolean("switch_neckmonitor", false));
        assertEquals(16, hourOfNextAlarm());

        // A new window 09:00 - 10:00 through the picker, turned with the screen, moves the alarm into it.
        a.findViewById(R.id.timeslot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is recreated while the range dialog is open; the latest dialog is the one
        // shown after recreation.
        a = screen.recreate().get();
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        List<TimePicker> tp = new ArrayList<>();
        timePickers(range.getWindow().getDecorView(), tp);
        tp.get(0).setHour(9);
        tp.get(0).setMinute(0);
        tp.get(1).setHour(10);
        tp.get(1).setMinute(0);
        range.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The next alarm now falls in the 09:00 hour.
        assertEquals(9, hourOfNextAlarm());

        // The alarm posts the reminder; in adaptive mode Yes lengthens the step and reschedules.
        send(alarms().peekNextScheduledAlarm().operation);
        Notification n = posted(NotificationCenter.NOTIFICATION_NECK_MONITOR);
        // Three actions: Yes, Not now and Disable, in that order.
        assertEquals(3, n.actions.length);
        a.findViewById(R.id.frequency).performClick();
        // The first frequency choice is the adaptive mode.
        pick(0);
        send(n.actions[0].actionIntent);
        assertNull(posted(NotificationCenter.NOTIFICATION_NECK_MONITOR));
        // Yes removes the notification and doubles the step from the default 60 to 120 minutes.
        assertEquals(120, prefs().getInt("currentAdaptiveMins", 60));

        // A tap opens the answer screen, whose No shortens the step again.
        send(alarms().peekNextScheduledAlarm().operation);
        n = posted(NotificationCenter.NOTIFICATION_NECK_MONITOR);
        // The tap's PendingIntent saves several intents; the last one is the activity the user
        // lands on.
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        FromNotificationActivity answer = Robolectric.buildActivity(FromNotificationActivity.class, tap[tap.length - 1]).setup().get();
        answer.findViewById(R.id.no).performClick();
        // No brings the step back from 120 to 60 minutes.
        assertEquals(60, prefs().getInt("currentAdaptiveMins", 60));

        // Disable turns the reminder off: no alarm, and a late alarm posts nothing.
        send(n.actions[2].actionIntent);
        assertFalse(prefs().getBoolean("switch_neckmonitor", true));
        assertNull(alarms().peekNextScheduledAlarm());
        // An alarm that fires after Disable, delivered straight to the receiver, must post
        // nothing.
        new AlarmReceiver().onReceive(ctx(), new Intent().putExtra("notificationId", NotificationCenter.NOTIFICATION_NECK_MONITOR));
        assertNull(posted(NotificationCenter.NOTIFICATION_NECK_MONITOR));
    }

    @Test
    public void weightReminderSchedulesPostsAndOpensEntry() throws Exception {
        ContainerActivity a = open("weight");
        a.findViewById(R.id.frequency).performClick();
        // The second frequency choice.
        pick(1); // every 2 weeks
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(14 * AlarmManager.INTERVAL_DAY, alarm.interval);
        // Rounded, because the trigger was computed from a clock reading taken slightly before
        // this one.
        assertEquals(14, Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / (double) AlarmManager.INTERVAL_DAY));

        send(alarm.operation);
        Notification n = posted(NotificationCenter.NOTIFICATION_WEIGHT_MONITOR);
        assertEquals(3, n.actions.length);

        // Add opens the weight entry, which stores the weight.
        send(n.actions[0].actionIntent);
        assertNull(posted(NotificationCenter.NOTIFICATION_WEIGHT_MONITOR));
        // Add starts the entry screen from the broadcast, so the start is recorded on the
        // application.
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FromNotificationActivity.class.getName(), entry.getComponent().getClassName());
        // A lone dot, which the digit keys allow, is refused with a message.
        Robolectric.buildActivity(FromNotificationActivity.class, entry).setup();
        // The entry screen opens its weight dialog as soon as it is set up.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edittext)).setText(".");
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "." passes the digit-only keyboard but is not a number, so it is refused with the weight
        // error.
        assertEquals(ctx().getString(R.string.errorProfileWeight), ShadowToast.getTextOfLatestToast());
        // The entry is built again for the valid value.
        Robolectric.buildActivity(FromNotificationActivity.class, entry).setup();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edittext)).setText("70.5");
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor c = new DBHelper(ctx()).getReadableDatabase().rawQuery("SELECT weight FROM weight", null);
        assertTrue(c.moveToFirst());
        assertEquals(70.5, c.getDouble(0), 0.01);

        // Not now only closes it; Disable turns the reminder off and cancels the alarm.
        send(alarm.operation);
        // Not now dismisses this notification but keeps the repeating alarm.
        send(posted(NotificationCenter.NOTIFICATION_WEIGHT_MONITOR).actions[1].actionIntent);
        assertNull(posted(NotificationCenter.NOTIFICATION_WEIGHT_MONITOR));
        assertNotNull(alarms().peekNextScheduledAlarm());
        send(alarm.operation);
        // Disable switches the reminder off and cancels its alarm.
        send(posted(NotificationCenter.NOTIFICATION_WEIGHT_MONITOR).actions[2].actionIntent);
        assertFalse(prefs().getBoolean("switch_weightmonitor", true));
        assertNull(alarms().peekNextScheduledAlarm());
    }
}
