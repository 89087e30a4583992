package misatra.health.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import misatra.health.Constants;
import misatra.health.NotificationCenter;
import misatra.health.services.JobServiceNewArticles;
import misatra.health.services.JobServicePeriod;

/**
 * Receives every alarm NotificationCenter sets and does that reminder's work when its switch is
 * on: the neck and weight reminders are posted here, the article and period checks run in their
 * job services. The switch defaults are those the settings screens show.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        switch (intent.getIntExtra("notificationId", -1)) {
            case NotificationCenter.NOTIFICATION_NECK_MONITOR:
                if (prefs.getBoolean("switch_neckmonitor", false))
                    NotificationCenter.showNotification_NeckMonitor(context);
                break;
            case NotificationCenter.NOTIFICATION_NEW_ARTICLE:
                if (prefs.getBoolean("switch_new_articles", true))
                    JobServiceNewArticles.enqueueWork(context, new Intent(Constants.ACTION_CHECK_FOR_ARTICLES));
                break;
            case NotificationCenter.NOTIFICATION_PERIOD_MONITOR:
                if (prefs.getBoolean("switch_periodmonitor", true))
                    JobServicePeriod.enqueueWork(context, new Intent(Constants.ACTION_NOTIFY_PERIOD));
                break;
            case NotificationCenter.NOTIFICATION_WEIGHT_MONITOR:
                if (prefs.getBoolean("switch_weightmonitor", true))
                    NotificationCenter.showNotification_WeightMonitoring(context);
                break;
        }
    }
}
