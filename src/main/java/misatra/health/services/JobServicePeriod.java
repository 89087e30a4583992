/*
 * Handles two queued period-tracking actions: "actionNotifyPeriod" only shows the monitoring
 * notification, while "actionNotifyPeriodAdvance" inserts a period row stamped now and then
 * recomputes the averages from all rows. doAdvance and updateMeans share the "period" table and
 * the preferences file opened with an empty name, where "meanFlux" and "meanPeriod" are kept as
 * rounded strings. doAdvance takes the new row's condition from the stored meanFlux, so it must
 * run before updateMeans overwrites that value. Toasts go through a Handler made when the service
 * is constructed, because onHandleWork runs on a background thread.
 */
package misatra.health.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.widget.Toast;

import misatra.health.NotificationCenter;
import misatra.health.R;
import misatra.health.db.DBHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/*
 * This service shows the period monitoring notification
 * and registers a new period starting now
 */
public class JobServicePeriod extends JobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        // JobIntentService needs the same job id for every enqueue of one service class, so 10001
        // must not change between calls.
        enqueueWork(context, JobServicePeriod.class, 10001, work);
    }

    final Handler handler = new Handler();

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null && intent.getAction() != null){
            if ("actionNotifyPeriod".equals(intent.getAction())){
                controlPeriod();

            } else if ("actionNotifyPeriodAdvance".equals(intent.getAction())){
                doAdvance();
                // Runs after doAdvance so the new row counts in both averages.
                updateMeans();

            }
        }
    }

    void showToast(final CharSequence text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(JobServicePeriod.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     *   function to display a notification for period monitoring
     */
    public void controlPeriod(){
        NotificationCenter.showNotification_PeriodMonitoring(this);
    }

    /*
     * stores a new period starting now, with the mean flux as its condition
     */
    public void doAdvance(){
        try {
            ContentValues values = new ContentValues();
            Calendar now = Calendar.getInstance();
            values.put("datetime", now.getTimeInMillis());
            SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("", Context.MODE_PRIVATE);
            // Falls back to "4" when no mean has been stored yet.
            String mValueStarterFlux = prefs.getString("meanFlux", "4");
            values.put("condition", mValueStarterFlux);
            SQLiteDatabase db = new DBHelper(this.getApplicationContext()).getWritableDatabase();
            db.insert("period", null, values);
            db.close();

        } catch (Exception e){
            // A failed insert is only printed, and updateMeans still runs afterwards.
            e.printStackTrace();
        }
    }

    public void updateMeans(){
        SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("", Context.MODE_PRIVATE);
        Float meanFlux=0f;
        Float meanPeriod=0f;
        Date now = new Date();
        Date next = new Date();
        SQLiteDatabase readDb = new DBHelper(this.getApplicationContext()).getReadableDatabase();
        Cursor selectEntries = readDb.rawQuery("SELECT * FROM period", null);
        // second cursor, one row ahead, for the date of the next period
        SQLiteDatabase readDb2 = new DBHelper(this.getApplicationContext()).getReadableDatabase();
        Cursor selectEntries2 = readDb2.rawQuery("SELECT * FROM period", null);
        // With fewer than two rows there is no gap to measure, so the stored means stay as they
        // were and only the toast is shown.
        if (selectEntries!=null && selectEntries.getCount()>1){

            selectEntries.moveToFirst();
            selectEntries2.moveToFirst();
            selectEntries2.moveToNext();

            // The loop runs count minus one times, so the last row is never the current one and
            // its condition is left out of meanFlux; with three rows it runs twice.
            while (!selectEntries.isLast()){
                now.setTime(selectEntries.getLong(selectEntries.getColumnIndexOrThrow("datetime")));
                next.setTime(selectEntries2.getLong(selectEntries2.getColumnIndexOrThrow("datetime")));
                long duration = next.getTime() - now.getTime();
                // toDays truncates, so a gap of 28 days and 20 hours counts as 28.
                long diff = TimeUnit.MILLISECONDS.toDays(duration);
                meanFlux = meanFlux + selectEntries.getFloat(selectEntries.getColumnIndexOrThrow("condition"));
                // Whole days from one start to the next: the gaps 28 and 30 sum to 58.
                meanPeriod = meanPeriod + (int)diff;

                selectEntries.moveToNext();
                selectEntries2.moveToNext();

            }

            // Both sums are divided by the n-1 gaps. With the example above, meanPeriod is
            // 58 / 2 = 29.
            meanFlux = meanFlux / (selectEntries.getCount() - 1);
            meanPeriod = meanPeriod / (selectEntries.getCount() - 1);
            // Each mean is rounded and stored as a string, for example a flux average of 3.5 is
            // saved as "4".
            prefs.edit().putString("meanPeriod", ""+ Math.round(meanPeriod)).commit();
            prefs.edit().putString("meanFlux", ""+ Math.round(meanFlux)).commit();

        }
        selectEntries.close();
        selectEntries2.close();
        readDb.close();
        readDb2.close();
        // The toast is shown whether or not the means were updated.
        showToast(getString(R.string.toastPeriodMovedToToday));

    }
}
