/*
 * Schedules and shows the app's reminder notifications for neck posture, new articles, period
 * tracking and weight tracking. The set and reset methods work out a trigger time from stored
 * preferences. They then register an AlarmManager broadcast to AlarmReceiver that carries a
 * notificationId extra and uses that id as the PendingIntent request code. The show methods build
 * the visible notification, whose buttons broadcast to NotificationCancelReceiver with one of the
 * ACTION_ constants. The neck-monitor schedulers share the stored next trigger time
 * "notificationTimePosture", and the weight schedulers share "notificationTimeWeight", so each
 * call reads the previous value and writes the new one. Matching PendingIntents replace one
 * another, so each notification type has at most one pending alarm.
 */
package misatra.health;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import misatra.health.activities.FromNotificationActivity;
import misatra.health.activities.MainActivity;
import misatra.health.broadcastreceivers.AlarmReceiver;
import misatra.health.broadcastreceivers.NotificationCancelReceiver;
import misatra.health.db.DBContentProvider;
import misatra.health.db.DBHelper;
import misatra.health.objects.Article;

import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers only; every method needs a Context to reach the preferences, AlarmManager,
 * NotificationManager and content resolver, and keeps no state of its own beyond the preferences
 * it writes.
 */
public class NotificationCenter {

    /**
     * Intent actions set on the notification buttons' broadcasts. Because the action is part of
     * PendingIntent matching, buttons that share one request code still get separate
     * PendingIntents.
     */
    public static final String ACTION_YES = "misatra.health.YES";
    public static final String ACTION_NO = "misatra.health.NO";
    public static final String ACTION_CLOSE = "misatra.health.CLOSE";
    public static final String ACTION_MODIFY = "misatra.health.MODIFY";
    public static final String ACTION_DISABLE = "misatra.health.DISABLE";

    /**
     * Each id is used in three places: as the NotificationManager id, as the "notificationId"
     * extra, and as the PendingIntent request code. An alarm registered under one value is only
     * found again by code that uses the same value.
     */
    public static final int NOTIFICATION_NECK_MONITOR = 0;
    public static final int NOTIFICATION_NEW_ARTICLE = 1;
    public static final int NOTIFICATION_PERIOD_MONITOR = 2;
    public static final int NOTIFICATION_WEIGHT_MONITOR = 3;

    /**
     * Schedules the neck-posture reminder. There are three paths: the adaptive frequency steps
     * forward from the last stored time by a minute interval; adaptiveTimeChanged keeps the stored
     * day cadence but takes a new clock time; and any other case starts a fresh cadence from
     * today. Every path stores the chosen first trigger in "notificationTimePosture".
     */
    public static void setNotification_NeckMonitor(Context context,boolean adaptiveTimeChanged){
        // The stored frequency is compared with localized resource strings, so the check depends
        // on the same strings that were saved; an unrecognized value falls into the day-based
        // branches as once a day.
        String frequency = context.getSharedPreferences("",Context.MODE_PRIVATE).getString("freq_neckmonitor",context.getString(R.string.frequencyOnceADay));
        Intent intentNotification;
        PendingIntent pendingIntent;
        Calendar c;
        Calendar cStart;
        Calendar cEnd;
        c = Calendar.getInstance();
        // The window bounds are clones of the same instant, so they keep today's date and the
        // current seconds, and only the hour and minute are overwritten below.
        cStart = (Calendar) c.clone();
        cEnd = (Calendar) c.clone();
        //Start time
        cStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(context.getSharedPreferences("",Context.MODE_PRIVATE).getString("not_hour_neckmonitorstart", "16")));
        // Preference values are parsed with Integer.parseInt, so a stored value that is not a
        // number throws NumberFormatException. With no stored values, the window runs from 16:00
        // to 17:00 today.
        cStart.set(Calendar.MINUTE, Integer.parseInt(context.getSharedPreferences("",Context.MODE_PRIVATE).getString("not_minutes_neckmonitorstart","00")));
        //end time
        cEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(context.getSharedPreferences("",Context.MODE_PRIVATE).getString("not_hour_neckmonitorend", "17")));
        cEnd.set(Calendar.MINUTE, Integer.parseInt(context.getSharedPreferences("",Context.MODE_PRIVATE).getString("not_minutes_neckmonitorend","00")));

        // In adaptive mode the step between reminders is "currentAdaptiveMins", in minutes,
        // defaulting to 60.
        if(frequency.equals(context.getString(R.string.frequencyAdaptive))){
            //adaptive: if time is changed in settings, renable is like adaptive timing is changed. Otherwise use last value

                long date;
                int freq = context.getSharedPreferences("",Context.MODE_PRIVATE).getInt("currentAdaptiveMins",60);
                // This is the same object as c, not a copy, so every change to the next-time
                // calendar also moves c. The else branch below overwrites c with setTimeInMillis
                // before using it.
                Calendar cNextNotificationTime = c;
                //use last time, not the current one
                cNextNotificationTime.setTimeInMillis(context.getSharedPreferences("",Context.MODE_PRIVATE).getLong("notificationTimePosture", cNextNotificationTime.getTimeInMillis()));

                // Steps forward by whole intervals until the time is no longer in the past. For
                // example, stored 15:10, now 16:35 and a step of 60 give 16:10 and then 17:10,
                // which is kept. With nothing stored, the default is c's creation time, which is a
                // moment before the fresh "now", so one step is added. The step must be positive
                // for the loop to end.
                while (cNextNotificationTime.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                    cNextNotificationTime.add(Calendar.MINUTE, freq);
                }

            //chekc if in constraint
            if(cNextNotificationTime.getTimeInMillis() <= cEnd.getTimeInMillis() && cNextNotificationTime.getTimeInMillis() >= cStart.getTimeInMillis()){
                // The stepped time lies inside today's window, so it becomes the first trigger.
                // Later repeats are a whole day apart, not the adaptive step.
                date = cNextNotificationTime.getTimeInMillis();
                // Any alarm already registered under this id is removed before the new one is set.
                cancelNotification_NeckMonitor(context, NotificationCenter.NOTIFICATION_NECK_MONITOR);
                intentNotification = new Intent(context, AlarmReceiver.class);
                intentNotification.putExtra("notificationId", NotificationCenter.NOTIFICATION_NECK_MONITOR);
                // The same receiver and request code always give the same PendingIntent.
                // FLAG_UPDATE_CURRENT refreshes its extras instead of creating a second one.
                pendingIntent = PendingIntent.getBroadcast(context, NotificationCenter.NOTIFICATION_NECK_MONITOR, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // setInexactRepeating lets the system shift delivery to batch alarms, so the
                // reminder may arrive somewhat after the computed time.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, date, AlarmManager.INTERVAL_DAY, pendingIntent);

                // The stored time is the base the next adaptive call steps from, so it must be
                // written on every scheduling path.
                context.getSharedPreferences("",Context.MODE_PRIVATE).edit().putLong("notificationTimePosture",cNextNotificationTime.getTimeInMillis()).apply();
                System.out.println("adaptive next event 2: "+cNextNotificationTime.getTime().toString());
            } else {
                //if constrained outside, set next
                c.setTimeInMillis(Utils.getRandomTimeInCalendar(cStart,cEnd));
                // The stepped time fell outside the window: for example, 17:10 is after a 17:00
                // end. So the time Utils.getRandomTimeInCalendar derives from today's window
                // bounds is used, moved to tomorrow.
                c.add(Calendar.DAY_OF_YEAR,1);
                date = c.getTimeInMillis();
                cancelNotification_NeckMonitor(context, NotificationCenter.NOTIFICATION_NECK_MONITOR);
                intentNotification = new Intent(context, AlarmReceiver.class);
                intentNotification.putExtra("notificationId", NotificationCenter.NOTIFICATION_NECK_MONITOR);
                pendingIntent = PendingIntent.getBroadcast(context, NotificationCenter.NOTIFICATION_NECK_MONITOR, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, date, AlarmManager.INTERVAL_DAY, pendingIntent);

                // The value stored here is tomorrow's time from the window, not the stepped time
                // that was rejected.
                context.getSharedPreferences("",Context.MODE_PRIVATE).edit().putLong("notificationTimePosture",c.getTimeInMillis()).apply();
                System.out.println("adaptive next event 1: "+c.getTime().toString());
            }
        } else if(adaptiveTimeChanged){
            //only frequency has been changed
            int freq;
            // The stored time keeps its date, so the existing day cadence continues; only the
            // clock time is replaced below. With nothing stored, it starts from now.
            c.setTimeInMillis(context.getSharedPreferences("",Context.MODE_PRIVATE).getLong("notificationTimePosture", c.getTimeInMillis()));
            // Maps the frequency to a number of days: every other day is 2, once a week is 7, and
            // anything else, including once a day, is 1.
            if(frequency.equals(context.getString(R.string.frequencyEveryOtherDay))){
                freq =2;
            }else if(frequency.equals(context.getString(R.string.frequencyOnceAWeek))){
                freq =7;
            }else{
                freq =1;
            }
            Calendar cRandomTime = (Calendar) c.clone();
            cRandomTime.setTimeInMillis(Utils.getRandomTimeInCalendar(cStart,cEnd));
            // Only the hour and minute are copied, so the seconds and milliseconds of the stored
            // time remain.
            c.set(Calendar.HOUR_OF_DAY,cRandomTime.get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE,cRandomTime.get(Calendar.MINUTE));
            // Moves forward in steps of freq days until the time is not in the past. Example:
            // stored Monday, freq 2, new time 16:20, now Thursday noon gives Monday, Wednesday,
            // then Friday 16:20.
            while (c.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                c.add(Calendar.DAY_OF_YEAR, freq);
            }
            // The cancel replaces the matching PendingIntent, so it runs before the new one is
            // created; the one created first would be cancelled and never fire.
            cancelNotification_NeckMonitor(context, NotificationCenter.NOTIFICATION_NECK_MONITOR);
            intentNotification = new Intent(context, AlarmReceiver.class);
            intentNotification.putExtra("notificationId", NotificationCenter.NOTIFICATION_NECK_MONITOR);
            pendingIntent = PendingIntent.getBroadcast(context, NotificationCenter.NOTIFICATION_NECK_MONITOR, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // freq is an int and INTERVAL_DAY a long, so the product is computed as a long; 7 days
            // gives 604,800,000 ms.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), freq * AlarmManager.INTERVAL_DAY, pendingIntent);

            context.getSharedPreferences("",Context.MODE_PRIVATE).edit().putLong("notificationTimePosture",c.getTimeInMillis()).apply();
            System.out.println("change only timing: "+c.getTime().toString());
        } else {
            //other frequency
            Calendar cRandomTime = (Calendar) c.clone();
            cRandomTime.setTimeInMillis(Utils.getRandomTimeInCalendar(cStart,cEnd));
            c.setTimeInMillis(cRandomTime.getTimeInMillis());
            int freq;
            if(frequency.equals(context.getString(R.string.frequencyEveryOtherDay))){
                freq =2;
            }else if(frequency.equals(context.getString(R.string.frequencyOnceAWeek))){
                freq =7;
            }else{
                freq =1;
            }

            Intent intent;
            long interval;
            long date;
            // Adding the frequency before the first trigger means this path never fires today.
            // Once a week, for example, first fires seven days from now.
            c.add(Calendar.DAY_OF_YEAR,freq);
            date = c.getTimeInMillis();
            interval = freq*AlarmManager.INTERVAL_DAY;
            intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("notificationId", NotificationCenter.NOTIFICATION_NECK_MONITOR);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // There is no explicit cancel on this path; registering a matching PendingIntent
            // replaces any alarm already set with it.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, date, interval, PendingIntent.getBroadcast(context, NOTIFICATION_NECK_MONITOR, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Stores the first trigger, so a later adaptive or time-only call builds on this date.
            context.getSharedPreferences("",Context.MODE_PRIVATE).edit().putLong("notificationTimePosture",c.getTimeInMillis()).apply();
            System.out.println("last "+c.getTime().toString());

        }
    }

    /**
     * A second scheduler for the neck reminder that reads the frequency and window the same way.
     * In adaptive mode it steps from the stored time. When onlyTimeChange is set, it keeps the
     * stored date and picks a new clock time. Otherwise it starts a fresh cadence one frequency
     * period from today.
     */
    public static void setNotificationlNeckMonitor(Context context,boolean change,boolean onlyTimeChange){
        String frequency = context.getSharedPreferences("",Context.MODE_PRIVATE).getString("freq_neckmonitor",context.getString(R.string.frequencyOnceADay));
        if(frequency.equals(context.getString(R.string.frequencyAdaptive))){
            int freq = context.getSharedPreferences("",Context.MODE_PRIVATE).getInt("currentAdaptiveMins",60);
            Calendar cNextNotificationTime = Calendar.getInstance();
            // With nothing stored, the default is the current time, so the stepping loop below
            // adds one interval.
            cNextNotificationTime.setTimeInMillis(context.getSharedPreferences("",Context.MODE_PRIVATE).getLong("notificationTimePosture", cNextNotificationTime.getTimeInMillis()));
            Calendar cStart = Calendar.getInstance();
            Calendar cEnd = Calendar.getInstance();
            cStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(context.getSharedPreferences("", Context.MODE_PRIVATE).getString("not_hour_neckmonitorstart", "16")));
            cStart.set(Calendar.MINUTE, Integer.parseInt(context.getSharedPreferences("",Context.MODE_PRIVATE).getString("not_minutes_neckmonitorstart","00")));
            cEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(context.getSharedPreferences("", Context.MODE_PRIVATE).getString("not_hour_neckmonitorend", "17")));
            cEnd.set(Calendar.MINUTE, Integer.parseInt(context.getSharedPreferences("",Context.MODE_PRIVATE).getString("not_minutes_neckmonitorend","00")));
            // The stepping works on a copy, so cNextNotificationTime keeps the stored value.
            Calendar nextk = (Calendar) cNextNotificationTime.clone();
            // Same stepping as in setNotification_NeckMonitor. Example: stored 16:05, step 30, now
            // 16:50 gives 16:35 and then 17:05.
            while(nextk.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()){
                nextk.add(Calendar.MINUTE,freq);
            }
            // A time outside today's window is replaced by a time from the window, moved to
            // tomorrow if that time has already passed. Example: 17:05 against a 16:00–17:00
            // window becomes a time between 16:00 and 17:00. The bounds carry today's date, so a
            // stepped time on a later day always counts as outside.
            if(nextk.getTimeInMillis() > cEnd.getTimeInMillis() || nextk.getTimeInMillis() < cStart.getTimeInMillis()){
                nextk.setTimeInMillis(Utils.getRandomTimeInCalendar(cStart,cEnd));
                if(nextk.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()){
                    nextk.add(Calendar.DAY_OF_YEAR,1);
                }
            }
            cancelNotification_NeckMonitor(context, NotificationCenter.NOTIFICATION_NECK_MONITOR);
            Intent intentNotification;
            PendingIntent pendingIntent;
            intentNotification = new Intent(context, AlarmReceiver.class);
            intentNotification.putExtra("notificationId",NotificationCenter.NOTIFICATION_NECK_MONITOR);
            pendingIntent = PendingIntent.getBroadcast(context, NotificationCenter.NOTIFICATION_NECK_MONITOR, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // The first trigger is the adaptive time; after that the alarm repeats daily.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextk.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

            // The stored time is the next base for adaptive stepping.
            context.getSharedPreferences("",Context.MODE_PRIVATE).edit().putLong("notificationTimePosture",nextk.getTimeInMillis()).apply();
            System.out.println("nextk: "+nextk.getTime().toString());
        } else {
            long date;
            long interval;
            Intent intent;
            // Only the clock time changed: the stored date is kept so the day cadence is not
            // reset.
            if(onlyTimeChange){
                //only change event time
                Calendar old = Calendar.getInstance();
                old.setTimeInMillis(context.getSharedPreferences("",Context.MODE_PRIVATE).getLong("notificationTimePosture", old.getTimeInMillis()));
                Calendar newTime = (Calendar) old.clone();
                String freq = context.getSharedPreferences("", Context.MODE_PRIVATE).getString("freq_neckmonitor", context.getString(R.string.frequencyOnceADay));
                int freqNum;
                if(freq.equals(context.getString(R.string.frequencyEveryOtherDay))){
                    freqNum =2;
                }else if(freq.equals(context.getString(R.string.frequencyOnceAWeek))){
                    freqNum =7;
                }else{
                    freqNum =1;
                }
                Calendar cStart = Calendar.getInstance();
                Calendar cEnd = Calendar.getInstance();
                cStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(context.getSharedPreferences("", Context.MODE_PRIVATE).getString("not_hour_neckmonitorstart", "16")));
                cStart.set(Calendar.MINUTE, Integer.parseInt(context.getSharedPreferences("",Context.MODE_PRIVATE).getString("not_minutes_neckmonitorstart","00")));
                cEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(context.getSharedPreferences("", Context.MODE_PRIVATE).getString("not_hour_neckmonitorend", "17")));
                cEnd.set(Calendar.MINUTE, Integer.parseInt(context.getSharedPreferences("",Context.MODE_PRIVATE).getString("not_minutes_neckmonitorend","00")));
                Calendar cRandomTime = (Calendar) newTime.clone();
                cRandomTime.setTimeInMillis(Utils.getRandomTimeInCalendar(cStart,cEnd));
                newTime.set(Calendar.HOUR_OF_DAY,cRandomTime.get(Calendar.HOUR_OF_DAY));
                // Only the hour and minute come from the window; the date and seconds come from
                // the stored time.
                newTime.set(Calendar.MINUTE,cRandomTime.get(Calendar.MINUTE));
                // Steps by the day count until the time is not in the past. If the stored time is
                // still ahead, no steps are taken.
                while (newTime.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                    newTime.add(Calendar.DAY_OF_YEAR, freqNum);
                }
                intent = new Intent(context, AlarmReceiver.class);
                intent.putExtra("notificationId", NotificationCenter.NOTIFICATION_NECK_MONITOR);

                // Removes the existing alarm under this id before the new one is registered.
                cancelNotification_NeckMonitor(context, NotificationCenter.NOTIFICATION_NECK_MONITOR);
                AlarmManager alarmManager =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // The interval is freqNum days in ms, computed as a long.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, newTime.getTimeInMillis(), freqNum*AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(context, NOTIFICATION_NECK_MONITOR, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                context.getSharedPreferences("",Context.MODE_PRIVATE).edit().putLong("notificationTimePosture",newTime.getTimeInMillis()).apply();
                System.out.println("nexyt: "+newTime.getTime().toString());



            } else {
                // Fresh schedule: the clock time comes from today's window, and the date is one
                // frequency period from today.
                Calendar c = Calendar.getInstance();
                Calendar cStart = Calendar.getInstance();
                Calendar cEnd = Calendar.getInstance();
                cStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(context.getSharedPreferences("",Context.MODE_PRIVATE).getString("not_hour_neckmonitorstart", "16")));
                cStart.set(Calendar.MINUTE, Integer.parseInt(context.getSharedPreferences("", Context.MODE_PRIVATE).getString("not_minutes_neckmonitorstart", "00")));
                cEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(context.getSharedPreferences("", Context.MODE_PRIVATE).getString("not_hour_neckmonitorend", "17")));
                cEnd.set(Calendar.MINUTE, Integer.parseInt(context.getSharedPreferences("", Context.MODE_PRIVATE).getString("not_minutes_neckmonitorend", "00")));
                Calendar cRandomTime = (Calendar) c.clone();
                cRandomTime.setTimeInMillis(Utils.getRandomTimeInCalendar(cStart,cEnd));
                c.setTimeInMillis(cRandomTime.getTimeInMillis());
                String freq = context.getSharedPreferences("",Context.MODE_PRIVATE).getString("freq_neckmonitor",context.getString(R.string.frequencyOnceADay));
                int freqNum;
                if(freq.equals(context.getString(R.string.frequencyEveryOtherDay))){
                    freqNum =2;
                }else if(freq.equals(context.getString(R.string.frequencyOnceAWeek))){
                    freqNum =7;
                }else{
                    freqNum =1;
                }
                // Example: every other day with a window time of 16:40 today gives the first
                // trigger at 16:40 the day after tomorrow, then every 2 days.
                c.add(Calendar.DAY_OF_YEAR,freqNum);
                date = c.getTimeInMillis();
                interval = freqNum*AlarmManager.INTERVAL_DAY;
                //trigger notification
                intent = new Intent(context, AlarmReceiver.class);
                intent.putExtra("notificationId", NotificationCenter.NOTIFICATION_NECK_MONITOR);
                AlarmManager alarmManager =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, date, interval, PendingIntent.getBroadcast(context, NOTIFICATION_NECK_MONITOR, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                // Writes the first trigger time so later adaptive or time-only calls can build on
                // it.
                context.getSharedPreferences("", Context.MODE_PRIVATE).edit().putLong("notificationTimePosture", c.getTimeInMillis()).apply();
                System.out.println(c.getTime().toString());
            }
        }
    }

    /**
     * Re-registers the neck reminder as a one-shot alarm from the stored
     * "notificationTimePosture". -1 marks "nothing stored", in which case the current time is
     * used.
     */
    public static void resetNotification_NeckMonitor(Context context){
        Calendar newTime;
        newTime = Calendar.getInstance();
        Calendar cStart;
        Calendar cEnd;
        cStart = Calendar.getInstance();
        cEnd = Calendar.getInstance();
        long timeT = context.getSharedPreferences("", Context.MODE_PRIVATE).getLong("notificationTimePosture", -1);
        if (timeT != -1) {
            newTime.setTimeInMillis(timeT);
        }

        // Only a stored or missing time that has already passed gets a new time from the window.
        // A future time is used as it stands.
        if(newTime.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()){
            //date is in the past: pick a new random time and move it forward by the frequency
            cStart.set(Calendar.HOUR_OF_DAY,Integer.parseInt(context.getSharedPreferences("",Context.MODE_PRIVATE).getString("not_hour_neckmonitorstart", "16")));
            cStart.set(Calendar.MINUTE, Integer.parseInt(context.getSharedPreferences("",Context.MODE_PRIVATE).getString("not_minutes_neckmonitorstart","00")));
            cEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(context.getSharedPreferences("",Context.MODE_PRIVATE).getString("not_hour_neckmonitorend", "17")));
            cEnd.set(Calendar.MINUTE, Integer.parseInt(context.getSharedPreferences("",Context.MODE_PRIVATE).getString("not_minutes_neckmonitorend","00")));
            Calendar cRandomTime = (Calendar) newTime.clone();
            cRandomTime.setTimeInMillis(Utils.getRandomTimeInCalendar(cStart,cEnd));
            newTime.setTimeInMillis(cRandomTime.getTimeInMillis());
            // commit writes synchronously, and it stores the value before the forward stepping
            // below, so the stored time can be earlier than the alarm set at the end.
            context.getSharedPreferences("",Context.MODE_PRIVATE).edit().putLong("notificationTimePosture", newTime.getTimeInMillis()).commit();
            String freq = context.getSharedPreferences("",Context.MODE_PRIVATE).getString("freq_neckmonitor",context.getString(R.string.frequencyOnceADay));
            // Steps forward by the frequency's day count while the time is in the past; any other
            // frequency steps by one day.
            while (newTime.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                if(freq.equals(context.getString(R.string.frequencyOnceADay))){
                    newTime.add(Calendar.DAY_OF_YEAR,1);
                }else if(freq.equals(context.getString(R.string.frequencyEveryOtherDay))){
                    newTime.add(Calendar.DAY_OF_YEAR,2);
                }else if(freq.equals(context.getString(R.string.frequencyOnceAWeek))){
                    newTime.add(Calendar.DAY_OF_YEAR,7);
                }else{
                    newTime.add(Calendar.DAY_OF_YEAR,1);
                }
            }
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notificationId", NotificationCenter.NOTIFICATION_NECK_MONITOR);
        AlarmManager alarmManager =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // set registers a single alarm, not a repeating one. A trigger time already in the past is
        // delivered right away by AlarmManager.
        alarmManager.set(AlarmManager.RTC_WAKEUP, newTime.getTimeInMillis(), PendingIntent.getBroadcast(context, NOTIFICATION_NECK_MONITOR, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Schedules the repeating new-article check. The first trigger is one interval from now, and
     * the repeat interval matches it; the default setting is every hour.
     */
    public static void setNotification_NewArticles(Context context){
        Calendar c;
        Intent intent;
        long interval;
        long date;

        c = Calendar.getInstance();
        String freq = context.getSharedPreferences("",Context.MODE_PRIVATE).getString("freq_newarticles",context.getString(R.string.everyHour));
        // Once a day: the first trigger is this time tomorrow, then daily.
        if(freq.equals(context.getString(R.string.frequencyOnceADay))){
            //once a day
            //set calendar to next day
            c.add(Calendar.DAY_OF_YEAR,1);
            interval = AlarmManager.INTERVAL_DAY;
        }else if(freq.equals(context.getString(R.string.everyHour))){
            c.add(Calendar.HOUR_OF_DAY,1);
            // Hour-based intervals are int arithmetic widened to long; 6 hours is 21,600,000 ms,
            // which is well within int range.
            interval = 60*60*1000;
        }else if(freq.equals(context.getString(R.string.every2Hours))){
            c.add(Calendar.HOUR_OF_DAY,2);
            interval = 2*60*60*1000;
        }else if(freq.equals(context.getString(R.string.every6Hours))){
            c.add(Calendar.HOUR_OF_DAY,6);
            interval = 6*60*60*1000;
        }else{
            //every day
            interval = AlarmManager.INTERVAL_DAY;
        }
        date = c.getTimeInMillis();
        intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notificationId", NotificationCenter.NOTIFICATION_NEW_ARTICLE);
        AlarmManager alarmManager =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, date, interval, PendingIntent.getBroadcast(context, NOTIFICATION_NEW_ARTICLE, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Schedules the daily period check at 08:00, starting tomorrow even if 08:00 today has not
     * passed yet. The seconds and milliseconds keep their current values.
     */
    public static void setNotification_PeriodMonitoring(Context context){
        Calendar cNextNotificationTime = Calendar.getInstance();
        Intent intentNotification = new Intent(context, AlarmReceiver.class);
        intentNotification.putExtra("notificationId", NotificationCenter.NOTIFICATION_PERIOD_MONITOR);

        int hour = 8; //hour of the day
        int minute = 0; //minute of the day
        long interval = AlarmManager.INTERVAL_DAY;
        cNextNotificationTime.set(Calendar.HOUR_OF_DAY, hour);
        cNextNotificationTime.set(Calendar.MINUTE, minute);
        // Moving to tomorrow guarantees the first trigger is in the future no matter what time of
        // day this runs.
        cNextNotificationTime.add(Calendar.DAY_OF_YEAR, 1);
        AlarmManager alarmManager =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, cNextNotificationTime.getTimeInMillis(), interval, PendingIntent.getBroadcast(context, NOTIFICATION_PERIOD_MONITOR, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    //cancella la registrazione di una notifica periodica
    public static void cancelNotification_NeckMonitor(Context context, int id){
        // The intent carries no extras, but extras are not part of PendingIntent matching. The
        // same receiver and request code therefore match the alarm registered under that id, for
        // any id passed, not only the neck reminder.
        Intent intentNotification = new Intent(context, AlarmReceiver.class);
        AlarmManager alarmManager =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT replaces the existing PendingIntent, and AlarmManager.cancel removes
        // alarms whose intent matches it.
        alarmManager.cancel(PendingIntent.getBroadcast(context, id, intentNotification, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    //se closed é true la preference corrispondende alla notifca é messa a false
    public static void cancelNotification(Context context, int id, boolean closed, @Nullable String nomeNotifica) {
        NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the visible notification with this id; alarms scheduled for it stay registered.
        notificationManager.cancel(id);
        if (closed) {
            // nomeNotifica is used as the preference key written to false; commit writes it before
            // returning.
            context.getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean(nomeNotifica, false).commit();
        }
    }

    /**
     * Posts the neck-posture reminder with Yes, No and Disable buttons. Tapping the body opens
     * FromNotificationActivity on top of MainActivity.
     */
    public static void showNotification_NeckMonitor(Context context){
        NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //CHANNEL
        String NOTIFICATION_CHANNEL_ID = context.getString(R.string.app_name) + context.getString(R.string.notification);
        String NOTIFICATION_NAME = context.getString(R.string.app_name);
        String NOTIFICATION_DESCRIPTION = context.getString(R.string.notification);
        // Channels exist only from Android O. Creating a channel that already exists does not
        // reset the settings the user changed on it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_NAME, importance);
            mChannel.setDescription(NOTIFICATION_DESCRIPTION);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(Utils.VIBRATION_3_1000);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL_ID);

        Intent intentNotification = new Intent(context, FromNotificationActivity.class);
        intentNotification.putExtra("notificationId",NotificationCenter.NOTIFICATION_NECK_MONITOR);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // MainActivity with its parent stack sits below FromNotificationActivity, so Back from the
        // notification screen lands in the app.
        Intent finalIntent = new Intent(context,MainActivity.class);
        stackBuilder.addNextIntentWithParentStack(finalIntent);
        stackBuilder.addNextIntent(intentNotification);
        // The request code is the notification id, which keeps this content intent apart from
        // those of the other reminder types.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_NECK_MONITOR, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentNotification2 = new Intent(context, NotificationCancelReceiver.class);
        intentNotification2.putExtra("notificationId", NotificationCenter.NOTIFICATION_NECK_MONITOR);
        // Yes and No differ only in action, which is what keeps their PendingIntents distinct
        // under the same request code.
        intentNotification2.setAction(ACTION_YES);
        PendingIntent closeActionR = PendingIntent.getBroadcast(context,NOTIFICATION_NECK_MONITOR, intentNotification2, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.notification_close, context.getString(R.string.yes), closeActionR);

        Intent intentNotification3 = new Intent(context, NotificationCancelReceiver.class);
        intentNotification3.putExtra("notificationId", NotificationCenter.NOTIFICATION_NECK_MONITOR);
        intentNotification3.setAction(ACTION_NO);
        PendingIntent closeActionR2 = PendingIntent.getBroadcast(context,NOTIFICATION_NECK_MONITOR, intentNotification3, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.notification_close, context.getString(R.string.no), closeActionR2);

        Intent intentNotification4 = new Intent(context, NotificationCancelReceiver.class);
        intentNotification4.putExtra("notificationId", NotificationCenter.NOTIFICATION_NECK_MONITOR);
        intentNotification4.setAction(ACTION_DISABLE);
        // Disable uses FLAG_CANCEL_CURRENT, so any earlier PendingIntent with this action is
        // replaced rather than updated.
        PendingIntent disableActionR2 = PendingIntent.getBroadcast(context,NOTIFICATION_NECK_MONITOR, intentNotification4, PendingIntent.FLAG_CANCEL_CURRENT);

        // The default notification sound. On Android O and above, the channel settings govern
        // sound and vibration instead of the builder values.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name) + " - " + context.getString(R.string.reminder))
                .setAutoCancel(true)
                .setSound(notification)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(Utils.VIBRATION_3_1000)
                .setColor(ContextCompat.getColor(context, R.color.primary))
                .addAction(R.drawable.notification_disable, context.getString(R.string.disable), disableActionR2)
                .setContentText(context.getString(R.string.notificationMessagePosture))
                .setLights(ContextCompat.getColor(context, R.color.primary), 1000, 1000);

        builder.build().flags |= Notification.FLAG_AUTO_CANCEL;
        // The content intent is added after the chained setters. The notification posted below
        // comes from a fresh build, so it includes it.
        builder.setContentIntent(pendingIntent);
        // Posting with the same id replaces an earlier neck reminder that is still showing.
        notificationManager.notify(NotificationCenter.NOTIFICATION_NECK_MONITOR,builder.build());
    }

    /**
     * Posts the new-article notification with the article title as text. It then records the
     * article id through addArticleToViewed.
     */
    public static void showNotification_NewArticles(Context context, Article article){
        NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = context.getString(R.string.app_name) + context.getString(R.string.notification);
        String NOTIFICATION_NAME = context.getString(R.string.app_name);
        String NOTIFICATION_DESCRIPTION = context.getString(R.string.notification);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_NAME, importance);
            mChannel.setDescription(NOTIFICATION_DESCRIPTION);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(Utils.VIBRATION_3_1000);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL_ID);

        // A tap opens MainActivity alone, with no parent stack and no notificationId extra.
        Intent intentNotification = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intentNotification);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(NotificationCenter.NOTIFICATION_NEW_ARTICLE, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentNotification2 = new Intent(context, NotificationCancelReceiver.class);
        intentNotification2.putExtra("notificationId", NotificationCenter.NOTIFICATION_NEW_ARTICLE);
        intentNotification2.setAction(ACTION_YES);
        intentNotification2.putExtra("articleid", article.getId());
        PendingIntent closeActionR = PendingIntent.getBroadcast(context,NotificationCenter.NOTIFICATION_NEW_ARTICLE, intentNotification2, PendingIntent.FLAG_UPDATE_CURRENT);
        // The "read" button uses ACTION_YES and the "not now" button ACTION_NO;
        // NotificationCancelReceiver tells them apart by action.
        builder.addAction(R.drawable.notification_open, context.getString(R.string.actionRead), closeActionR);

        Intent intentNotification3 = new Intent(context, NotificationCancelReceiver.class);
        intentNotification3.putExtra("notificationId", NotificationCenter.NOTIFICATION_NEW_ARTICLE);
        intentNotification3.setAction(ACTION_NO);
        PendingIntent closeActionR2 = PendingIntent.getBroadcast(context,NOTIFICATION_NEW_ARTICLE, intentNotification3, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.notification_close, context.getString(R.string.actionNotNow), closeActionR2);

        Intent intentNotification4 = new Intent(context, NotificationCancelReceiver.class);
        intentNotification4.putExtra("notificationId", NotificationCenter.NOTIFICATION_NEW_ARTICLE);
        intentNotification4.setAction(ACTION_DISABLE);
        PendingIntent disableActionR2 = PendingIntent.getBroadcast(context,NotificationCenter.NOTIFICATION_NEW_ARTICLE, intentNotification4, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.notificationMessageNewArticleAvailable))
                .setAutoCancel(true)
                .setSound(notification)
                .setVibrate(Utils.VIBRATION_3_1000)
                .setColor(ContextCompat.getColor(context, R.color.primary))
                .addAction(R.drawable.notification_disable, context.getString(R.string.disable),disableActionR2)
                .setContentText(Utils.fromHtml(article.getTitle()));

        builder.build().flags |= Notification.FLAG_AUTO_CANCEL;
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(NotificationCenter.NOTIFICATION_NEW_ARTICLE,builder.build());

        // Runs after the notification is posted, so an article that was shown is always recorded.
        addArticleToViewed(context,article.getId());
    }

    /**
     * Decides whether to post a period reminder from the last row of the period table. daysLeft is
     * 0 for today, 1–3 for days ahead, 4 for the last flow day, and stays -99 when no case
     * matches, in which case nothing is posted.
     */
    public static void showNotification_PeriodMonitoring(Context context){
        boolean oneDay = false;
        boolean twoDays = false;
        boolean threeDays = false;

        Calendar today = Calendar.getInstance();
        Calendar dateMens = Calendar.getInstance();
        // Both dates are set to 08:00:00.000, so the equality tests below compare whole days.
        today.set(Calendar.HOUR_OF_DAY, 8);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c;
        int daysLeft = -99;
        // There is no ORDER BY, so moveToLast takes the last row in the order SQLite returns.
        c = db.rawQuery("SELECT * FROM period", null);
        if (c != null && c.getCount() > 0) {
            c.moveToLast();
            long millisRead = c.getLong(c.getColumnIndexOrThrow("datetime"));
            // "condition" is read as a float and truncated to an int when it is used as a day
            // count.
            float flux = c.getFloat(c.getColumnIndexOrThrow("condition"));
            dateMens.setTimeInMillis(millisRead);
            dateMens.set(Calendar.HOUR_OF_DAY, 8);
            dateMens.set(Calendar.MINUTE, 0);
            dateMens.set(Calendar.SECOND, 0);
            dateMens.set(Calendar.MILLISECOND, 0);
            // Keeps the 08:00-normalized start date so the fallback below can restore it after
            // dateMens is moved.
            Date ddd= new Date(dateMens.getTimeInMillis());

            // Same day: the stored start is today.
            if (today.getTimeInMillis() == dateMens.getTimeInMillis()) {
                daysLeft = 0;
                //oggi arriva il ciclo
            } else if (today.getTimeInMillis() < dateMens.getTimeInMillis()) {
                // ciclo futuro
                today.add(Calendar.DAY_OF_YEAR, 1);
                // today is advanced in place one day at a time, up to three days, and the advanced
                // value is what any later comparison in this method sees.
                if (today.getTimeInMillis() == dateMens.getTimeInMillis()) {
                    daysLeft = 1;
                } else {
                    today.add(Calendar.DAY_OF_YEAR, 1);
                    if (today.getTimeInMillis() == dateMens.getTimeInMillis()) {
                        daysLeft = 2;

                    } else {
                        today.add(Calendar.DAY_OF_YEAR, 1);
                        if (today.getTimeInMillis() == dateMens.getTimeInMillis()) {
                            daysLeft = 3;
                        }
                    }
                }
            } else if (today.getTimeInMillis() > dateMens.getTimeInMillis()) {
                //ciclo passato
                dateMens.add(Calendar.DAY_OF_YEAR, (int) flux - 1);
                // The stored start plus condition minus one is the last flow day. Example: a start
                // on the 1st with condition 5 gives the 5th, so daysLeft becomes 4.
                if (today.getTimeInMillis() == dateMens.getTimeInMillis()) {
                    //ultimo giorno di flusso
                    daysLeft = 4;
                }
            }
            // No match yet: the next start is projected as the stored start plus "meanPeriod"
            // days. Example: a start on the 3rd with the default 28 gives the 31st; on the 29th
            // this yields daysLeft 2.
            if (daysLeft == -99) {
                //GIà PASSATO E NON SI HANNO DATI SUL FLUSSO E SUL CICLO SUCCESSIVO
                dateMens.setTime(ddd);
                // "meanPeriod" is kept as a string and parsed, so a value that is not a number
                // throws NumberFormatException.
                int duration = Integer.parseInt(context.getSharedPreferences("", Context.MODE_PRIVATE).getString("meanPeriod", "28"));
                dateMens.add(Calendar.DAY_OF_YEAR, duration);
                if (today.getTimeInMillis() == dateMens.getTimeInMillis()) {
                    daysLeft = 0;
                } else if (today.getTimeInMillis() < dateMens.getTimeInMillis()) {
                    today.add(Calendar.DAY_OF_YEAR, 1);
                    if (today.getTimeInMillis() == dateMens.getTimeInMillis()) {
                        daysLeft = 1;
                    } else {
                        today.add(Calendar.DAY_OF_YEAR, 1);
                        if (today.getTimeInMillis() == dateMens.getTimeInMillis()) {
                            daysLeft = 2;

                        } else {
                            today.add(Calendar.DAY_OF_YEAR, 1);
                            if (today.getTimeInMillis() == dateMens.getTimeInMillis()) {
                                daysLeft = 3;
                            }
                        }
                    }
                }
            }
        }
        c.close();
        dbHelper.close();
        // A reminder is built only when one of the cases above matched.
        if (daysLeft != -99) {
            NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // This channel id adds an "_" separator, so period reminders use a different channel
            // from the other reminders.
            String NOTIFICATION_CHANNEL_ID = context.getString(R.string.app_name) + "_" + context.getString(R.string.notification);
            String NOTIFICATION_NAME = context.getString(R.string.app_name);
            String NOTIFICATION_DESCRIPTION = context.getString(R.string.notification);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_NAME, importance);
                mChannel.setDescription(NOTIFICATION_DESCRIPTION);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(Utils.VIBRATION_3_1000);
                notificationManager.createNotificationChannel(mChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL_ID);
            Intent intentNotification = new Intent(context, FromNotificationActivity.class);
            intentNotification.putExtra("notificationId",NotificationCenter.NOTIFICATION_PERIOD_MONITOR);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // The back-stack MainActivity gets "goToCalendar" set to true.
            Intent finalIntent = new Intent(context, MainActivity.class).putExtra("goToCalendar", true);
            stackBuilder.addNextIntentWithParentStack(finalIntent);
            stackBuilder.addNextIntent(intentNotification);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_PERIOD_MONITOR, PendingIntent.FLAG_UPDATE_CURRENT);


            // Chooses the message text by daysLeft.
            switch (daysLeft) {
                case 0:
                    builder.setContentText(context.getString(R.string.notificationMessagePeriodToday));
                    break;
                case 1:
                    builder.setContentText(context.getString(R.string.notificationMessagePeriodTomorrow));
                    break;
                case 2:
                    builder.setContentText(context.getString(R.string.notificationMessagePeriodInTwoDays));
                    break;
                case 3:
                    builder.setContentText(context.getString(R.string.notificationMessagePeriodInThreeDays));
                    break;
                case 4:
                    builder.setContentText(context.getString(R.string.notificationMessagePeriodLastFluxDay));
                    break;
            }
            // 1–3 days ahead get Close and Modify buttons, today gets only Close, and the last
            // flow day gets Close and Modify.
            switch (daysLeft) {
                case 1:
                case 2:
                case 3:
                    Intent intentNotification2 = new Intent(context, NotificationCancelReceiver.class);
                    intentNotification2.putExtra("notificationId", NotificationCenter.NOTIFICATION_PERIOD_MONITOR);
                    intentNotification2.setAction(ACTION_CLOSE);
                    PendingIntent closeActionR = PendingIntent.getBroadcast(context, NOTIFICATION_PERIOD_MONITOR, intentNotification2, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.addAction(R.drawable.notification_close, context.getString(R.string.actionClose), closeActionR);

                    Intent intentNotification3 = new Intent(context, NotificationCancelReceiver.class);
                    intentNotification3.putExtra("notificationId", NotificationCenter.NOTIFICATION_PERIOD_MONITOR);
                    intentNotification3.setAction(ACTION_MODIFY);
                    PendingIntent closeActionR2 = PendingIntent.getBroadcast(context, NOTIFICATION_PERIOD_MONITOR, intentNotification3, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.addAction(R.drawable.notification_open, context.getString(R.string.actionModify), closeActionR2);
                    break;
                case 0:
                case 4:
                    Intent intentNotification4 = new Intent(context, NotificationCancelReceiver.class);
                    intentNotification4.putExtra("notificationId", NotificationCenter.NOTIFICATION_PERIOD_MONITOR);
                    intentNotification4.setAction(ACTION_CLOSE);
                    PendingIntent closeActionR1 = PendingIntent.getBroadcast(context, NOTIFICATION_PERIOD_MONITOR, intentNotification4, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.addAction(R.drawable.ic_close, context.getString(R.string.actionClose), closeActionR1);
                    if (daysLeft == 4) {
                        Intent intentNotification5 = new Intent(context, NotificationCancelReceiver.class);
                        intentNotification5.putExtra("notificationId", NotificationCenter.NOTIFICATION_PERIOD_MONITOR);
                        intentNotification5.setAction(ACTION_MODIFY);
                        PendingIntent closeActionR3 = PendingIntent.getBroadcast(context, NOTIFICATION_PERIOD_MONITOR, intentNotification5, PendingIntent.FLAG_UPDATE_CURRENT);
                        builder.addAction(R.drawable.ic_close, context.getString(R.string.actionModify), closeActionR3);
                    }

                    break;
            }
            Intent intentNotification6 = new Intent(context, NotificationCancelReceiver.class);
            intentNotification6.putExtra("notificationId", NotificationCenter.NOTIFICATION_PERIOD_MONITOR);
            intentNotification6.setAction(ACTION_DISABLE);
            PendingIntent disableActionR2 = PendingIntent.getBroadcast(context,NOTIFICATION_PERIOD_MONITOR, intentNotification6, PendingIntent.FLAG_CANCEL_CURRENT);
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.app_name)+ " - " + context.getString(R.string.reminder))
                    .setAutoCancel(true)
                    .setSound(notification)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setColor(ContextCompat.getColor(context, R.color.primary))
                    .addAction(R.drawable.notification_disable, context.getString(R.string.disable),disableActionR2);
            builder.build().flags |= Notification.FLAG_AUTO_CANCEL;
            builder.setContentIntent(pendingIntent);
            // daysLeft can only be 0–4 here, since -99 was excluded above.
            if (daysLeft == 0 || daysLeft == 1 || daysLeft == 2 || daysLeft == 3 || daysLeft==4) {
                // Lead-time setting, defaulting to two days before. Example: three days before
                // notifies at 3, 2 and 1 days ahead; one day before notifies only at 1. An
                // unrecognized value sets no flag, so only days 0 and 4 notify.
                String str = context.getSharedPreferences("",Context.MODE_PRIVATE).getString("freq_periodmonitoring",context.getString(R.string.twoDaysBefore));
                if(str.equals(context.getString(R.string.oneDayBefore))){
                    oneDay = true;
                }else if(str.equals(context.getString(R.string.twoDaysBefore))){
                    twoDays = true;
                }else if(str.equals(context.getString(R.string.threeDaysBefore))){
                    threeDays = true;
                }
                switch (daysLeft) {
                    case 1:
                        if (oneDay || twoDays || threeDays) {
                            notificationManager.notify(NOTIFICATION_PERIOD_MONITOR, builder.build());
                        }
                        break;
                    case 2:
                        if (twoDays || threeDays) {
                            notificationManager.notify(NOTIFICATION_PERIOD_MONITOR, builder.build());
                        }
                        break;
                    case 3:
                        if (threeDays) {
                            notificationManager.notify(NOTIFICATION_PERIOD_MONITOR, builder.build());
                        }
                        break;
                    // Today and the last flow day notify regardless of the lead-time setting.
                    case 0:
                    case 4:
                        notificationManager.notify(NOTIFICATION_PERIOD_MONITOR, builder.build());
                        break;
                }
            }
        }
    }

    /**
     * Inserts a row for the article id through DBContentProvider with "letto" and "preferito" set
     * to the string "false", not to a boolean.
     */
    public static void addArticleToViewed(Context context, String id) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("letto", "false");
        values.put("preferito", "false");
        context.getContentResolver().insert(DBContentProvider.CONTENT_URI_ARTICOLI, values);
    }

    /**
     * Schedules the repeating weight reminder. The period in days is months × 30 + weeks × 7;
     * example: every 2 months gives 60 days and every 3 weeks gives 21. An unrecognized setting
     * gives 0, which makes the first trigger now.
     */
    public static void setNotification_WeightMonitoring(Context context){
        Calendar c;
        Intent intent;
        int interval,months=0,weeks=0;

        c = Calendar.getInstance();
        String freq = context.getSharedPreferences("",Context.MODE_PRIVATE).getString("freq_weightmonitoring",context.getString(R.string.everyMonth));
        if(freq.equals(context.getString(R.string.everyMonth))){
            months=1;
        }else if(freq.equals(context.getString(R.string.every2Months))){
            months=2;
        }else if(freq.equals(context.getString(R.string.every3Months))){
            months = 3;
        }else if(freq.equals(context.getString(R.string.every6Months))){
            months = 6;
        }else if(freq.equals(context.getString(R.string.everyWeek))){
                weeks = 1;
        }else if(freq.equals(context.getString(R.string.every2Weeks))){
            weeks = 2;
        }else if(freq.equals(context.getString(R.string.every3Weeks))){
            weeks = 3;
        }

        interval = months*30 + weeks*7;
        intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notificationId",NotificationCenter.NOTIFICATION_WEIGHT_MONITOR);
        AlarmManager alarmManager =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        c.add(Calendar.DAY_OF_YEAR,interval);
        // Stores the first trigger time so resetNotification_WeightMonitor can register the alarm
        // again from it.
        context.getSharedPreferences("",Context.MODE_PRIVATE).edit().putLong("notificationTimeWeight", c.getTimeInMillis()).commit();
        // interval is an int day count; multiplying by INTERVAL_DAY makes the result a long, so
        // 180 days does not overflow.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), interval*AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(context, NotificationCenter.NOTIFICATION_WEIGHT_MONITOR, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }


    /**
     * Posts the weight reminder with Add, Not now and Disable buttons. Tapping the body opens
     * FromNotificationActivity with no parent stack.
     */
    public static void showNotification_WeightMonitoring(Context context){
        NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = context.getString(R.string.app_name) + context.getString(R.string.notification);
        String NOTIFICATION_NAME = context.getString(R.string.app_name);
        String NOTIFICATION_DESCRIPTION = context.getString(R.string.notification);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_NAME, importance);
            mChannel.setDescription(NOTIFICATION_DESCRIPTION);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(Utils.VIBRATION_3_1000);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL_ID);

        Intent intentNotification = new Intent(context, FromNotificationActivity.class);
        intentNotification.putExtra("notificationId",NotificationCenter.NOTIFICATION_WEIGHT_MONITOR);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intentNotification);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(NotificationCenter.NOTIFICATION_WEIGHT_MONITOR, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentNotification2 = new Intent(context, NotificationCancelReceiver.class);
        intentNotification2.putExtra("notificationId", NotificationCenter.NOTIFICATION_WEIGHT_MONITOR);
        intentNotification2.setAction(ACTION_YES);
        PendingIntent closeActionR = PendingIntent.getBroadcast(context,NotificationCenter.NOTIFICATION_WEIGHT_MONITOR, intentNotification2, PendingIntent.FLAG_UPDATE_CURRENT);
        // The "add" button uses ACTION_YES and "not now" uses ACTION_NO under the weight request
        // code.
        builder.addAction(R.drawable.notification_open, context.getString(R.string.actionAdd), closeActionR);


        Intent intentNotification3 = new Intent(context, NotificationCancelReceiver.class);
        intentNotification3.putExtra("notificationId", NotificationCenter.NOTIFICATION_WEIGHT_MONITOR);
        intentNotification3.setAction(ACTION_NO);
        PendingIntent closeActionR2 = PendingIntent.getBroadcast(context,NotificationCenter.NOTIFICATION_WEIGHT_MONITOR, intentNotification3, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.addAction(R.drawable.notification_close, context.getString(R.string.actionNotNow), closeActionR2);

        Intent intentNotification4 = new Intent(context, NotificationCancelReceiver.class);
        intentNotification4.putExtra("notificationId", NotificationCenter.NOTIFICATION_WEIGHT_MONITOR);
        intentNotification4.setAction(ACTION_DISABLE);
        PendingIntent disableActionR2 = PendingIntent.getBroadcast(context,NotificationCenter.NOTIFICATION_WEIGHT_MONITOR, intentNotification4, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.meausurementWeight))
                .setAutoCancel(true)
                .setSound(notification)
                .setVibrate(Utils.VIBRATION_3_1000)
                .setColor(ContextCompat.getColor(context, R.color.primary))
                .addAction(R.drawable.notification_disable, context.getString(R.string.disable),disableActionR2)
                .setContentText(context.getString(R.string.messageNotificationWeightMonitor));

        builder.build().flags |= Notification.FLAG_AUTO_CANCEL;
        builder.setContentIntent(pendingIntent);
        // Posting with the weight id replaces an earlier weight reminder that is still showing.
        notificationManager.notify(NotificationCenter.NOTIFICATION_WEIGHT_MONITOR,builder.build());
    }

    /**
     * Re-registers the weight alarm from the stored "notificationTimeWeight", with nothing stored
     * meaning now. The period is worked out as in setNotification_WeightMonitoring.
     */
    public static void resetNotification_WeightMonitor(Context context){
        int months = 0,days=0,freq;
        String frequnecy = context.getSharedPreferences("",Context.MODE_PRIVATE).getString("freq_weightmonitoring",context.getString(R.string.everyMonth));
        Calendar newTime = Calendar.getInstance();
        long timeT = context.getSharedPreferences("", Context.MODE_PRIVATE).getLong("notificationTimeWeight", -1);
        if (timeT != -1) {
            // A stored time that is already past is not moved forward; AlarmManager delivers a
            // past first trigger right away and then repeats.
            newTime.setTimeInMillis(timeT);
        }
        if(frequnecy.equals(context.getString(R.string.everyMonth))){
            months=1;
        }else if(frequnecy.equals(context.getString(R.string.every2Months))){
            months=2;
        }else if(frequnecy.equals(context.getString(R.string.every3Months))){
            months =3;
        }else if(frequnecy.equals(context.getString(R.string.every6Months))){
            months = 6;
        }else if(frequnecy.equals(context.getString(R.string.everyWeek))) {
            // Despite the name, days holds a week count here; it is multiplied by 7 below, so
            // every 2 weeks gives 14 days.
            days = 1;
        }else if(frequnecy.equals(context.getString(R.string.every2Weeks))){
            days = 2;
        }else if(frequnecy.equals(context.getString(R.string.every3Weeks))){
            days = 3;
        }
        freq = months*30 + days*7;
        Intent intentNotification = new Intent(context, AlarmReceiver.class);
        intentNotification.putExtra("notificationId", NotificationCenter.NOTIFICATION_WEIGHT_MONITOR);
        AlarmManager alarmManager =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is the stored time itself, with the same repeat interval as the
        // original schedule.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, newTime.getTimeInMillis(),freq*AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(context, NotificationCenter.NOTIFICATION_WEIGHT_MONITOR, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
