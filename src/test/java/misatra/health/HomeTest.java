/*
 * Checks what the home screen shows from stored data and server content, and which screen each
 * article, drawer item, button and menu item starts. home() is the shared entry point, also used
 * by HelpTest. It sets skipTutorial, builds the activity and waits until the article pager has an
 * adapter and the foods text has changed from the dash. foods() reads the server's food file to
 * find which titles can appear in the current month. Tests that open other screens read the
 * started intent from the Robolectric shadow and, where the next screen matters, build it from
 * that intent.
 */
package misatra.health;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import misatra.health.activities.HomeFirstActivity;
import misatra.health.activities.PersonalCalendarActivity;
import misatra.health.activities.TabsActivity;
import misatra.health.calendar.CompactCalendarView;
import misatra.health.calendar.domain.Event;
import misatra.health.db.DBHelper;
import misatra.health.objects.Article;
import misatra.health.objects.CalendarEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    static SharedPreferences prefs() {
        // This is the preferences file that the other tests also write; mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("", 0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String next(Activity a) {
        // Takes the next started intent and returns its full class name. It throws
        // NullPointerException if nothing was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The home screen of a later run, once the server's articles and food of the month have arrived and it is laid out. */
    public static HomeFirstActivity home() {
        prefs().edit().putBoolean("skipTutorial", true).commit();
        final HomeFirstActivity home = Robolectric.buildActivity(HomeFirstActivity.class).setup().get();
        // Both conditions are needed. The pager gets its adapter when the articles arrive, and the
        // foods text holds R.string.dash until the food arrives.
        waitFor(() -> ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter() != null
                && !text(home, R.id.textviewFoods).equals(home.getString(R.string.dash)));
        // A further 100 ms of looper time lets the layout posted after the data finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return home;
    }

    /** The server's titles of this month's foods of one type (1 fruit, 2 vegetables, 3 fish). */
    static List<String> foods(int type) throws Exception {
        // The path is relative to the working directory of the test run.
        JSONArray all = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/foods.json")), "UTF-8"));
        List<String> r = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.getJSONObject(i);
            // Type 0 accepts every type. The month check looks for the quoted, 0-based
            // Calendar.MONTH in the months array's JSON text, so in April it looks for "3". This
            // only matches months stored as strings.
            if ((type == 0 || f.getInt("type") == type) && f.getJSONArray("months").toString().contains("\"" + Calendar.getInstance().get(Calendar.MONTH) + "\""))
                r.add(f.getJSONObject("en").getString("title"));
        }
        return r;
    }

    @Test
    public void homeShowsProfileDiaryArticlesAndFood() throws Exception {
        SharedPreferences.Editor e = prefs().edit();
        // Every profile field is first filled with "x", and then name and surname are overwritten
        // with the values that the drawer header is checked for.
        for (String k : new String[]{"name", "surname", "birthdate", "gender", "email", "tel", "photo"})
            e.putString("profile_" + k, "x");
        e.putString("profile_name", "Anna").putString("profile_surname", "Rossi").putString("profile_height", "1,70")
                .putString("profile_blood", "2")
                // the weight table holds kg whatever unit is shown
                .putString("current_weightunit", RuntimeEnvironment.getApplication().getString(R.string.lb)).commit();
        // Rows are written straight into the app's database before the home screen is built, so
        // home reads them on its first load.
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("datetime", "2024.01.01");
        v.put("weight", "65");
        db.insert("weight", null, v);
        // one vomit in the last seven days costs 1%, an older one nothing
        for (long ago : new long[]{86400000L, 10 * 86400000L}) {
            v = new ContentValues();
            v.put("datetime", System.currentTimeMillis() - ago);
            v.put("note", "");
            db.insert("vomit", null, v);
        }
        Calendar today = Calendar.getInstance();
        // Today at 09:05 makes the diary event's text predictable, as "Bowel movement 09:05".
        today.set(Calendar.HOUR_OF_DAY, 9);
        today.set(Calendar.MINUTE, 5);
        v = new ContentValues();
        v.put("datetime", Utils.simpleDateFormatComplete.format(today.getTime()));
        // Every WC field is set to "1".
        for (String k : new String[]{"forma", "consistenza", "colore", "odore", "galleggia", "urgenza", "sangue", "note"})
            v.put(k, "1");
        db.insert("wc", null, v);

        HomeFirstActivity home = home();
        // The status is expected at 99% because of the single vomit within the last seven days.
        assertEquals("Health status: 99%", text(home, R.id.textviewStatus));
        assertEquals("Anna Rossi", ((TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.textViewName)).getText().toString());
        // The vomits are one and ten days old and fall on other days, so today's only event is the
        // WC row.
        List<Event> events = ((CompactCalendarView) home.findViewById(R.id.compactcalendar_view)).getEvents(new Date());
        assertEquals(1, events.size());
        assertEquals("Bowel movement 09:05", ((CalendarEvent) events.get(0).getData()).getEventName());
        assertEquals(View.GONE, home.findViewById(R.id.loadingindicatorview).getVisibility());

        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        List<String> titles = new ArrayList<>();
        // getChildCount counts only the pages the pager has created; all three titles are expected
        // here.
        for (int i = 0; i < pager.getChildCount(); i++)
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.article_title)).getText().toString());
        assertEquals("[Fibre for a regular gut, Seven hours of sleep, Less salt, lower pressure]", titles.toString());
        // foods(0) accepts any type, because the food shown may be of any of them.
        assertTrue(foods(0).contains(text(home, R.id.textviewFoods)));
    }

    @Test
    public void articleTapOpensThatArticle() {
        HomeFirstActivity home = home();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        // Page 1 is the second article, which the tap below must open.
        pager.setCurrentItem(1);
        // Articles open through the pager's touch listener, so a DOWN followed by an UP at the
        // same point is fed to it directly.
        View.OnTouchListener touch = shadowOf(pager).getOnTouchListener();
        touch.onTouch(pager, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        touch.onTouch(pager, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // The tabs screen built from home's intent goes on to start the article screen by itself.
        final TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // peek waits for the start without removing the intent, which the next line takes.
        waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Article article = (Article) shadowOf(tabs).getNextStartedActivity().getSerializableExtra("article");
        assertEquals("Seven hours of sleep", article.getTitle());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        HomeFirstActivity home = home();
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // Each item is paired by index with the expected screen in the array below.
        int[] items = {R.id.nav_status, R.id.statistiche, R.id.export, R.id.healthLockScreen, R.id.monitoringPeriod,
                R.id.monitoringPosture, R.id.monitoringWeight, R.id.settings};
        String[] screens = {"UserActivity", "StatsActivity", "ExportActivity", "ICELockScreenActivity", "ContainerActivity period",
                "ContainerActivity posture", "ContainerActivity weight", "SettingsActivity"};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Intent screen = shadowOf(home).getNextStartedActivity();
            String fragment = screen.getStringExtra("fragment");
            // The short class name with ".activities." removed, plus the fragment extra, tells
            // apart the three uses of ContainerActivity.
            assertEquals(screens[i], screen.getComponent().getShortClassName().replace(".activities.", "") + (fragment == null ? "" : " " + fragment));
        }
        nav.getMenu().performIdentifierAction(R.id.invite, 0);
        // Invite starts a chooser whose EXTRA_INTENT carries the share text.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getString(R.string.get_health_long), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        HomeFirstActivity home = home();
        CompactCalendarView calendar = (CompactCalendarView) home.findViewById(R.id.compactcalendar_view);
        // A DOWN at 0 ms and an UP at 10 ms at the same point act as a tap that opens the diary.
        calendar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        calendar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        final Activity diary = Robolectric.buildActivity(PersonalCalendarActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The diary screen is built from that intent and waited on until its loading indicator is
        // gone.
        waitFor(() -> diary.findViewById(R.id.loadingindicatorview).getVisibility() == View.GONE);
        int[] views = {R.id.cardviewArticles, R.id.actionSeeAllArticles, R.id.cardviewFoods, R.id.actionShowAllAdditives, R.id.textviewStatus};
        String[] screens = {"activities.TabsActivity", "activities.TabsActivity", "activities.SeasonalFoodsActivity",
                "foodadditives.FoodAdditivesActivity", "activities.UserActivity"};
        // Names are checked relative to misatra.health, because the additives screen is in another
        // package.
        for (int i = 0; i < views.length; i++) {
            home.findViewById(views[i]).performClick();
            assertEquals("misatra.health." + screens[i], next(home));
        }
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.profileSettings).performClick();
        assertEquals("misatra.health.activities.UserActivity", next(home));

        home.findViewById(R.id.open_ocr).performClick();
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals("com.theartofdev.edmodo.cropper.CropImageActivity", crop.getComponent().getClassName());
        // Returning the crop result makes home start the additives screen with the Uri passed as
        // the string extra "uri".
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///label.png")));
        Intent additives = shadowOf(home).getNextStartedActivity();
        assertEquals("file:///label.png", additives.getStringExtra("uri"));

        // The altre_app item is expected to open a market search Uri.
        shadowOf(home).clickMenuItem(R.id.altre_app);
        assertEquals("market://search?q=pub:HealthAppDev", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
