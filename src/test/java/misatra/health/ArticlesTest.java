/*
 * Robolectric tests that drive the article screens end to end and check the results in the app's
 * SQLite articles table, in the stub HealthServer's state, and in the shadowed alarm, job,
 * notification and toast services. Each test builds activities, then follows the Intent that each
 * screen starts into the next screen, so no real navigation happens. The helpers page, title and
 * flags find a tab's list, a row's title and an article's stored flags, and alarm finds the
 * new-article alarm. HealthServer.down and HealthServer.advices are static, so a test that changes
 * them must restore them for the tests that follow.
 */
package misatra.health;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import misatra.health.activities.HomeFirstActivity;
import misatra.health.activities.SettingsActivity;
import misatra.health.activities.TabsActivity;
import misatra.health.activities.WebViewActivity;
import misatra.health.db.DBHelper;
import misatra.health.objects.Article;
import misatra.health.services.JobServiceNewArticles;
import stubs.server.HealthServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article tabs, an article's menu, and the new-article reminder. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest extends TestSupport {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the RecyclerView of tab i. It waits first, because the pager has no adapter until
     * the article list has loaded, and calling instantiateItem before then would fail on a null
     * adapter.
     */
    static RecyclerView page(TabsActivity tabs, int i) {
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView().findViewById(R.id.recyclerview);
    }

    /**
     * Only works for rows that are already laid out, since findViewHolderForAdapterPosition
     * returns null for a row with no bound holder.
     */
    static TextView title(RecyclerView list, int i) {
        return list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name);
    }

    /** letto, preferito, then 1 when recommended; null when the article is not in the table. */
    String flags(String id) {
        // In SQLite, consigliato='true' evaluates to 1 or 0, so a read article that is not pinned
        // or recommended yields "truefalse0".
        Cursor c = new DBHelper(app).getReadableDatabase().rawQuery("SELECT letto, preferito, consigliato='true' FROM articles WHERE _id=?", new String[]{id});
        // moveToFirst is false when no row matches, which is how an article that was never opened
        // gives null rather than a string.
        String r = c.moveToFirst() ? c.getString(0) + c.getString(1) + c.getString(2) : null;
        c.close();
        return r;
    }

    /** Opens the articles from the home card and taps the row at i; returns the article screen started. */
    WebViewActivity open(int i) {
        // commit writes the flag synchronously, so it is stored before the home activity below is
        // created.
        app.getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("skipTutorial", true).commit();
        HomeFirstActivity home = Robolectric.buildActivity(HomeFirstActivity.class).setup().get();
        home.findViewById(R.id.cardviewArticles).performClick();
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        page(tabs, 0).findViewHolderForAdapterPosition(i).itemView.performClick();
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
    }

    @Test
    public void tabsListTheServersArticlesAndATapShowsOneAndMarksItRead() {
        // The article list comes from the stub server: five articles on tab 0 and two first-aid
        // articles on tab 1.
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        RecyclerView list = page(tabs, 0), firstAid = page(tabs, 1);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(2, firstAid.getAdapter().getItemCount());
        assertEquals("Small burns", title(firstAid, 0).getText().toString());
        assertEquals("Seven hours of sleep", title(list, 1).getText().toString());
        // A bold title marks an article that has not been read.
        assertEquals(Typeface.BOLD, title(list, 1).getTypeface().getStyle());
        // No row exists yet for article 1011; the tap below is what creates it.
        assertNull(flags("1011"));

        // the category filter keeps the two food articles; home restores the list
        shadowOf(tabs).clickMenuItem(R.id.categories);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<View> food = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(food, app.getString(R.string.categoryFood), View.FIND_VIEWS_WITH_TEXT);
        food.get(0).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks queued by the dialog's positive button, so the filtered list
        // is in place before its count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        tabs.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent shown = shadowOf(tabs).getNextStartedActivity();
        assertEquals("1011", ((Article) shown.getSerializableExtra("article")).getId());
        // Opening the article marks it read but not pinned or recommended, and the third column is
        // 0 because the article is not recommended.
        assertEquals("truefalse0", flags("1011"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shown).setup().get();
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("seven to nine hours"));

        // marked unread again, it is bold in the list
        shadowOf(web).clickMenuItem(R.id.action_read_ornot);
        assertEquals("falsefalse0", flags("1011"));
        // A new TabsActivity rereads the table, so the bold style reflects the unread flag that
        // was just written.
        list = page(Robolectric.buildActivity(TabsActivity.class).setup().get(), 0);
        assertEquals(Typeface.BOLD, title(list, 1).getTypeface().getStyle());
    }

    @Test
    public void aFailedLoadOffersRetry() {
        // Loading fails while the flag is set. The finally block clears it even if the wait times
        // out, so this static flag cannot break later tests.
        HealthServer.down = true;
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        try {
            waitFor(() -> tabs.findViewById(R.id.button_tryagain).isShown());
        } finally {
            HealthServer.down = false;
        }
        // The retry runs with the server back up, so the list fills with the usual five articles.
        tabs.findViewById(R.id.button_tryagain).performClick();
        assertEquals(5, page(tabs, 0).getAdapter().getItemCount());
    }

    @Test
    public void pinAndRecommendChangeTheTableAndTheServersCount() {
        // Row 2 is article 1010, and opening it already marks it read.
        WebViewActivity web = open(2);
        assertEquals("truefalse0", flags("1010"));
        shadowOf(web).clickMenuItem(R.id.action_add_remove_pinned);
        shadowOf(web).clickMenuItem(R.id.action_advice);
        // The recommendation reaches the server asynchronously, so the test waits for the
        // thank-you toast before it reads the server's count.
        waitFor(() -> app.getString(R.string.toastActionDoneThanks).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, (int) HealthServer.advices.get("1010"));
        // Both menu actions are stored: pinned is true, and consigliato is now 'true', so the
        // third column is 1.
        assertEquals("truetrue1", flags("1010"));

        // recommended once: a second tap sends nothing
        shadowOf(web).clickMenuItem(R.id.action_advice);
        assertEquals(app.getString(R.string.errorAlreadyRecommended), ShadowToast.getTextOfLatestToast());

        // the pinned article heads the list, with its new count
        RecyclerView list = page(Robolectric.buildActivity(TabsActivity.class).setup().get(), 0);
        // Once pinned, the article moves from row 2 to row 0.
        assertEquals("Less salt, lower pressure", title(list, 0).getText().toString());
        assertEquals("+1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textview_advices)).getText().toString());
        // The count is still 1, which shows that the refused second tap sent nothing to the
        // server.
        assertEquals(1, (int) HealthServer.advices.get("1010"));

        shadowOf(web).clickMenuItem(R.id.action_add_remove_pinned);
        // Unpinning clears only preferito; the recommendation stays at 1.
        assertEquals("truefalse1", flags("1010"));
    }

    /** The article check's alarm, or null when none is set. */
    static PendingIntent alarm() {
        // Matches on the notificationId extra of the Intent saved in each alarm. Intents without
        // that extra read as -1 and are skipped, and the first match is returned.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getIntExtra("notificationId", -1) == NotificationCenter.NOTIFICATION_NEW_ARTICLE)
                return a.operation;
        return null;
    }

    @Test
    public void settingsResetTheFlagsAndSetTheReminder() {
        // 1012 is registered with NotificationCenter's viewed set before its flags are reset
        // below.
        NotificationCenter.addArticleToViewed(app, "1012");
        ContentValues both = new ContentValues();
        both.put("letto", "true");
        both.put("preferito", "true");
        // Null where-arguments update every row, so each stored article starts out both read and
        // pinned.
        new DBHelper(app).getWritableDatabase().update("articles", both, null, null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.textview_articles).performClick();
        // Runs the queued work from opening the articles section, so its erase buttons exist
        // before they are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.button_erase_read_articles).performClick();
        // The first erase clears only letto and leaves preferito true.
        assertEquals("falsetrue0", flags("1012"));
        settings.findViewById(R.id.button_erase_fav_articles).performClick();
        assertEquals("falsefalse0", flags("1012"));

        SwitchCompat on = settings.findViewById(R.id.switchNewArticles);
        on.performClick();
        // getBoolean defaults to true here, so the assertion also fails if the key was never
        // written.
        assertFalse(on.isChecked() || app.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("switch_new_articles", true));
        assertNull(alarm());
        on.performClick();
        settings.findViewById(R.id.frequency).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 of the frequency list is the six-hour choice, as the label check on the next
        // line confirms.
        d.getListView().performItemClick(null, 2, 2);
        assertEquals(app.getString(R.string.every6Hours), ((TextView) settings.findViewById(R.id.textview_frequency_current)).getText().toString());
        ShadowAlarmManager.ScheduledAlarm a = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // 6 × INTERVAL_HOUR is 21,600,000 ms.
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, a.interval);
    }

    @Test
    public void theArticleCheckNotifiesExactlyTheUnknownArticle() throws Exception {
        // Six of the stub server's article ids are marked as seen, so the check should report only
        // the one that is left, 1009.
        for (String id : new String[]{"1012", "1011", "1010", "1008", "1007", "1006"})
            NotificationCenter.addArticleToViewed(app, id);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        NotificationCenter.setNotification_NewArticles(app);
        // Firing the alarm's PendingIntent and then idling the looper delivers it, and the
        // receiver schedules job 10002.
        alarm().send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JobServiceNewArticles.class.getName(), jobs.getPendingJob(10002).getService().getClassName());

        // The service is built directly and checkForArticles is called synchronously, instead of
        // waiting for the scheduler to run the job.
        JobServiceNewArticles job = Robolectric.setupService(JobServiceNewArticles.class);
        job.checkForArticles();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(NotificationCenter.NOTIFICATION_NEW_ARTICLE);
        assertEquals("Vitamin D in winter", shadowOf(n).getContentText().toString());
        // The notified article gets a row, but one that is unread, unpinned and not recommended.
        assertEquals("falsefalse0", flags("1009"));

        // Read opens the articles, which open the fourth one, the notified article
        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), read.getComponent().getClassName());
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, read).setup().get();
        page(tabs, 0);
        // After its list loads, the TabsActivity started from the notification immediately opens
        // article 1009, and showing it cancels the notification.
        assertEquals("1009", ((Article) shadowOf(tabs).getNextStartedActivity().getSerializableExtra("article")).getId());
        assertEquals(0, shadowOf(nm).size());
        job.checkForArticles();
        // A second check posts nothing, because 1009 is now known.
        assertEquals(0, shadowOf(nm).size());

        // Disable turns the reminder off and cancels its alarm
        n.actions[2].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("switch_new_articles", true));
        assertNull(alarm());
    }
}
