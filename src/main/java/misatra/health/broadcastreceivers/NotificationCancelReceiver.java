package misatra.health.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import misatra.health.Constants;
import misatra.health.NotificationCenter;
import misatra.health.R;
import misatra.health.activities.FromNotificationActivity;
import misatra.health.activities.TabsActivity;
import misatra.health.services.JobServicePeriod;

import java.util.Arrays;
import java.util.List;

/**
 * Handles the reminder buttons (NotificationCenter.ACTION_*, with the extra "notificationId"):
 * every button closes its notification; disable also turns the reminder's switch off and cancels
 * its alarm; the neck yes and no adapt the interval; read opens the articles, add opens the weight
 * entry, and the period's modify records a period that started early.
 */
public class NotificationCancelReceiver extends BroadcastReceiver {

    /**
     * The switch of each reminder, indexed by notification id.
     */
    static final String[] SWITCHES = {"switch_neckmonitor", "switch_new_articles", "switch_periodmonitor", "switch_weightmonitor"};

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("notificationId", NotificationCenter.NOTIFICATION_NECK_MONITOR);
        String action = intent.getAction();
        boolean disable = NotificationCenter.ACTION_DISABLE.equals(action);
        NotificationCenter.cancelNotification(context, id, disable, SWITCHES[id]);
        if (disable) {
            NotificationCenter.cancelNotification_NeckMonitor(context, id);
        } else if (id == NotificationCenter.NOTIFICATION_NECK_MONITOR) {
            SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
            if (prefs.getString("freq_neckmonitor", context.getString(R.string.frequencyOnceADay))
                    .equals(context.getString(R.string.frequencyAdaptive))) {
                // The ladder of FromNotificationNeckMonitor: yes lengthens the interval one step,
                // no shortens it; the ends and values off the ladder stay as they are.
                List<Integer> steps = Arrays.asList(15, 30, 60, 120, 180, 240);
                int mins = prefs.getInt("currentAdaptiveMins", 60);
                int i = steps.indexOf(mins);
                if (i >= 0) {
                    mins = steps.get(Math.max(0, Math.min(steps.size() - 1,
                            NotificationCenter.ACTION_YES.equals(action) ? i + 1 : i - 1)));
                }
                prefs.edit().putInt("currentAdaptiveMins", mins).apply();
            }
            NotificationCenter.setNotification_NeckMonitor(context, true);
        } else if (NotificationCenter.ACTION_YES.equals(action)) {
            Intent open = id == NotificationCenter.NOTIFICATION_NEW_ARTICLE
                    ? new Intent(context, TabsActivity.class).putExtra("articleid", intent.getStringExtra("articleid"))
                    : new Intent(context, FromNotificationActivity.class).putExtra("notificationId", id);
            context.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (NotificationCenter.ACTION_MODIFY.equals(action)) {
            JobServicePeriod.enqueueWork(context, new Intent(Constants.ACTION_NOTIFY_PERIOD_ADVANCE));
        }
    }
}
