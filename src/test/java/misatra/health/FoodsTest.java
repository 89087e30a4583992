/*
 * Drives the seasonal foods, food additives and label scan screens through Robolectric and checks
 * what they show against the data the server returns. Most tests start a screen from the intent
 * that a home-screen tap produces, which fromHome supplies. Small helpers turn UI state into plain
 * values: month opens a pager page and returns its list, names reads each row's name, last takes
 * the top fragment, and marked reads the detail's twelve month colours as a 0/1 string. Work is
 * posted to the main looper, so each interaction is followed by idle() or waitFor before its
 * result is read. The scan helper keeps the last additives screen it opened in the scanned field,
 * so the scan test can tap that screen's rows afterwards.
 */
package misatra.health;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import misatra.health.activities.BadIngredientsActivity;
import misatra.health.activities.HomeFirstActivity;
import misatra.health.activities.SeasonalFoodsActivity;
import misatra.health.activities.WebViewSingleBadIngredientActivity;
import misatra.health.foodadditives.FoodAdditive;
import misatra.health.foodadditives.FoodAdditivesActivity;
import misatra.health.utils.slidr.SliderPanel;
import stubs.server.HealthServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seasonal foods, food additives and the label scan. */
@RunWith(RobolectricTestRunner.class)
public class FoodsTest extends TestSupport {
    /**
     * Robolectric's application, used by fromHome and the scan test to write preferences and to
     * resolve intents and colours.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Taps a view of the home screen and returns the screen it starts. */
    Intent fromHome(int id) {
        // commit writes synchronously, unlike apply, so the flag is already stored when the home
        // screen is built on the next line and reads it during setup.
        app.getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("skipTutorial", true).commit();
        // setup() runs the create, start, post-create, resume and visible steps, so the views are
        // laid out and can be clicked right away.
        HomeFirstActivity home = Robolectric.buildActivity(HomeFirstActivity.class).setup().get();
        home.findViewById(id).performClick();
        // Takes the next intent from the shadow's record of started activities and removes it, so
        // a later call only sees newer starts.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Runs the tasks queued on the main looper, so posted fragment transactions, adapter updates
     * and layouts finish before a view is read.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the name text at every adapter position in order. findViewHolderForAdapterPosition
     * returns null for a row that is not laid out, so the lists read here must be short enough for
     * all their rows to be bound.
     */
    static List<String> names(RecyclerView list) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            r.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name)).getText().toString());
        return r;
    }

    /**
     * Selecting the page and idling lets the pager build that page's fragment. The cast expects a
     * fragment adapter, whose instantiateItem returns the fragment already made for position m, so
     * the view read is the one on screen.
     */
    static RecyclerView month(ViewPager pager, int m) {
        pager.setCurrentItem(m);
        idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, m)).getView().findViewById(R.id.recyclerview);
    }

    @Test
    public void aMonthsTabListsThatMonthsServerFoods() {
        // The intent comes from tapping the home foods card, so the screen starts with whatever
        // extras home puts in it.
        ActivityController<SeasonalFoodsActivity> controller = Robolectric.buildActivity(SeasonalFoodsActivity.class, fromHome(R.id.cardviewFoods)).setup();
        SeasonalFoodsActivity foods = controller.get();
        // The fragment tagged main appears asynchronously, so the test waits for it and then idles
        // to finish its layout before looking it up.
        waitFor(() -> foods.getSupportFragmentManager().findFragmentByTag("main") != null);
        idle();
        Fragment main = foods.getSupportFragmentManager().findFragmentByTag("main");
        ViewPager pager = main.getView().findViewById(R.id.viewpager);
        // Pages count months from 0, so page 3 is April, as page 0 is January in the hemisphere
        // test.
        RecyclerView april = month(pager, 3);
        assertEquals(Arrays.asList("Apple", "Strawberry"), names(april));
        // The list starts in a grid; the toggle item further down changes the layout manager.
        assertTrue(april.getLayoutManager() instanceof GridLayoutManager);

        ((AppCompatSpinner) main.getView().findViewById(R.id.spinner_food_)).setSelection(2);
        // Spinner position 2 switches the month pages to fish. The page is looked up again through
        // month() because its list may have been rebuilt for the new choice.
        idle();
        assertEquals(Arrays.asList("Anchovy", "Sardine"), names(month(pager, 3)));
        // toggle swaps the layout manager, and the list is fetched again before the check so that
        // the check reads the current page.
        shadowOf(foods).clickMenuItem(R.id.toggle);
        RecyclerView fish = month(pager, 3);
        assertFalse(fish.getLayoutManager() instanceof GridLayoutManager);

        // the detail of Sardine marks its months, April to October, and slides away from the left
        fish.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 1 of April's fish list is Sardine, after Anchovy.
        idle();
        // Characters 3 to 9 are 1, which are April (3) to October (9) when January is 0.
        assertEquals("000111111100", marked(foods));
        assertTrue(last(foods).getView().findViewById(R.id.slidable_panel) instanceof SliderPanel);
        // Back removes the detail, so the main fragment's button is the one tapped next.
        foods.onBackPressed();
        idle();

        // view all lists every fish once and leaves January's own list as it was
        main.getView().findViewById(R.id.button_view_all).performClick();
        idle();
        // The view-all list is the newest fragment, so last() returns it.
        RecyclerView all = (RecyclerView) last(foods).getView().findViewById(R.id.recyclerview);
        // Sardine is in seven month lists, but it appears once here, and Cod appears although it
        // is not in April's list.
        assertEquals(Arrays.asList("Anchovy", "Cod", "Sardine"), names(all));
        // getMonths().get(0) is January. Its single fish shows that the merged list was built
        // without adding to January's own list.
        assertEquals(1, foods.getMonths().get(0).getFishes().size());

        // a food of that list opens its detail, and the app can be left and reopened on it
        all.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Position 2 of the merged list is Sardine, so the detail opened is the same one checked
        // above.
        idle();
        // pause, stop, restart and resume simulate leaving the app and coming back. The detail
        // must still be on top and show Sardine's months.
        controller.pause().stop().restart().resume();
        idle();
        assertEquals("000111111100", marked(foods));
    }

    /**
     * Takes the last fragment the manager lists, which these tests treat as the one on top.
     */
    static Fragment last(SeasonalFoodsActivity foods) {
        List<Fragment> shown = foods.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1);
    }

    /** The detail's months, 1 for each one marked. */
    static String marked(SeasonalFoodsActivity foods) {
        // Child i of this row is month i, with January at 0.
        ViewGroup months = last(foods).getView().findViewById(R.id.linearlayout_months);
        StringBuilder marked = new StringBuilder();
        // A month counts as 1 only when its text colour equals primary_dark and as 0 for any other
        // colour. Sardine, for example, gives 000111111100.
        for (int i = 0; i < 12; i++)
            marked.append(((TextView) months.getChildAt(i)).getCurrentTextColor() == ContextCompat.getColor(foods, R.color.primary_dark) ? 1 : 0);
        return marked.toString();
    }

    @Test
    public void aMonthsTabKeepsItsFoodsWhenTheScreenIsRecreated() {
        ActivityController<SeasonalFoodsActivity> controller = Robolectric.buildActivity(SeasonalFoodsActivity.class, fromHome(R.id.cardviewFoods)).setup();
        // The fragment tagged main appears asynchronously, so it is waited on first.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("main") != null);
        idle();
        Fragment main = controller.get().getSupportFragmentManager().findFragmentByTag("main");
        ((AppCompatSpinner) main.getView().findViewById(R.id.spinner_food_)).setSelection(2);
        // Fish is chosen and the April page is built before recreation, so the later check
        // compares against a page that was already shown.
        idle();
        month((ViewPager) main.getView().findViewById(R.id.viewpager), 3);
        // recreate destroys the activity and builds it again with saved state. The main fragment
        // is looked up again because the old reference belongs to the destroyed activity.
        controller.recreate();
        idle();
        main = controller.get().getSupportFragmentManager().findFragmentByTag("main");
        // Getting the fish again after recreation shows that the spinner's choice is kept, not
        // just the fetched data.
        assertEquals(Arrays.asList("Anchovy", "Sardine"), names(month((ViewPager) main.getView().findViewById(R.id.viewpager), 3)));
    }

    @Test
    public void inTheSouthernHemisphereADetailMarksTheMonthsWhoseTabsListIt() {
        SeasonalFoodsActivity foods = Robolectric.buildActivity(SeasonalFoodsActivity.class, fromHome(R.id.cardviewFoods)).setup().get();
        waitFor(() -> foods.getSupportFragmentManager().findFragmentByTag("main") != null);
        idle();
        // Switching the hemisphere changes which foods each month tab lists.
        shadowOf(foods).clickMenuItem(R.id.change_hemisphere);
        idle();
        Fragment main = foods.getSupportFragmentManager().findFragmentByTag("main");
        RecyclerView january = month((ViewPager) main.getView().findViewById(R.id.viewpager), 0);
        // In this hemisphere, January lists Peach and Strawberry.
        assertEquals(Arrays.asList("Peach", "Strawberry"), names(january));
        january.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The detail of Peach, opened from January, marks January to April, which gives
        // 111100000000.
        assertEquals("111100000000", marked(foods));
    }

    @Test
    public void additivesListAndSearchOpenTheServersPage() {
        // Opening the screen from the home's show-all button lists every additive without a
        // search.
        FoodAdditivesActivity additives = Robolectric.buildActivity(FoodAdditivesActivity.class, fromHome(R.id.actionShowAllAdditives)).setup().get();
        waitFor(() -> additives.findViewById(R.id.recyclerview_bads) != null);
        idle();
        RecyclerView list = additives.findViewById(R.id.recyclerview_bads);
        // the one the server sends with no danger level is listed too
        assertEquals(13, list.getAdapter().getItemCount());
        // getCreatedFromResId reports the resource the drawable was loaded from, so row 4's icon
        // is checked to be R.drawable.yellow.
        ImageView danger = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.danger);
        assertEquals(R.drawable.yellow, shadowOf(danger.getDrawable()).getCreatedFromResId());

        ((SearchView) additives.findViewById(R.id.search)).setQuery("sodium", false);
        // setQuery with submit false filters as the text changes. Idling lets the filtered adapter
        // update.
        idle();
        // Matching ignores case and finds the query inside a name, so "sodium" also keeps
        // Monosodium glutamate, and the sorted order is kept.
        assertEquals(Arrays.asList("E211 Sodium benzoate", "E250 Sodium nitrite", "E621 Monosodium glutamate"), names(list));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tap starts the page screen with the chosen FoodAdditive as the serializable extra
        // "bad".
        Intent shown = shadowOf(additives).getNextStartedActivity();
        assertEquals("E250 Sodium nitrite", ((FoodAdditive) shown.getSerializableExtra("bad")).getName());
        WebViewSingleBadIngredientActivity page = Robolectric.buildActivity(WebViewSingleBadIngredientActivity.class, shown).setup().get();
        // The page loads its HTML through loadDataWithBaseURL once the text arrives, so the test
        // waits until the shadow has recorded that call.
        waitFor(() -> shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.startsWith("Keeps cured meats pink"));
        shadowOf(page).clickMenuItem(R.id.action_share);
        // The share action starts a chooser. The actual send intent, with the text, is its
        // EXTRA_INTENT.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("E250 Sodium nitrite"));
    }

    @Test
    public void badIngredientsListsTheGivenOnesAndASearchFiltersThem() {
        ArrayList<FoodAdditive> bads = new ArrayList<>();
        // The names are given out of alphabetical order, so the first assertion shows that the
        // screen sorts them by name.
        for (String name : new String[]{"E250 Sodium nitrite", "E102 Tartrazine", "E211 Sodium benzoate"}) {
            bads.add(new FoodAdditive(0, name, "", "2", "", ""));
            bads.get(bads.size() - 1).setAlternativeNames("");
        }
        // The additives are passed in the intent under "bads", and the screen lists them from
        // there.
        Intent intent = new Intent(app, BadIngredientsActivity.class).putExtra("bads", bads);
        BadIngredientsActivity screen = Robolectric.buildActivity(BadIngredientsActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_bads);
        assertEquals(Arrays.asList("E102 Tartrazine", "E211 Sodium benzoate", "E250 Sodium nitrite"), names(list));
        ((SearchView) screen.findViewById(R.id.search)).setQuery("sodium", false);
        // Tartrazine contains no "sodium", so it drops out and the other two keep their sorted
        // order.
        idle();
        assertEquals(Arrays.asList("E211 Sodium benzoate", "E250 Sodium nitrite"), names(list));
    }

    /** A label with large black text on white, drawn here since Robolectric's Canvas draws nothing. */
    static Uri label(String... lines) throws Exception {
        // The height allows 120 px per line plus 60 px of margin, so two lines make an image 900
        // px wide and 300 px tall.
        BufferedImage image = new BufferedImage(900, 120 * lines.length + 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(java.awt.Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 72));
        // Baselines fall at 110, 230 and so on, so each 72 pt line sits in its own 120 px band
        // without overlapping the next.
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], 40, 110 + 120 * i);
        // The image is written to a temporary PNG that is deleted when the JVM exits. Its file Uri
        // is what the pick result carries.
        File png = File.createTempFile("label", ".png");
        png.deleteOnExit();
        ImageIO.write(image, "png", png);
        return Uri.fromFile(png);
    }

    /**
     * Set by scan to the additives screen it opened and read by the scan test to tap rows after
     * scan returns.
     */
    FoodAdditivesActivity scanned;

    /** Scans the label as the home scan button does; returns each word shown with its text colour. */
    Map<String, Integer> scan(Intent picked) {
        HomeFirstActivity home = Robolectric.buildActivity(HomeFirstActivity.class).setup().get();
        home.findViewById(R.id.open_ocr).performClick();
        // Delivers the picked image as the OK result of the request that home started, after which
        // home starts the additives screen read on the next line.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        FoodAdditivesActivity a = scanned = Robolectric.buildActivity(FoodAdditivesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits until the found-words list exists and has an adapter before its rows are read.
        waitFor(() -> a.findViewById(R.id.recyclerviewFounds) != null && ((RecyclerView) a.findViewById(R.id.recyclerviewFounds)).getAdapter() != null);
        idle();
        // TreeMap keeps the words in String order, so toString gives a fixed text in which digits
        // come before capitals, as in {E102=..., E211=..., Palm=..., Water=...}.
        Map<String, Integer> words = new TreeMap<>();
        RecyclerView list = a.findViewById(R.id.recyclerviewFounds);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView t = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name);
            // If a word is shown twice, the map keeps the colour of its last row.
            words.put(t.getText().toString(), t.getCurrentTextColor());
        }
        return words;
    }

    @Test
    public void aLabelFlagsItsAdditivesAndOwnWordsAndAWordAddedWithCapitalsIsFoundNextTime() throws Exception {
        // The tutorial flag is set here as well, because scan builds the home screen directly
        // rather than through fromHome.
        app.getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("skipTutorial", true).commit();
        // The two label lines give four words: two additive codes and two plain words.
        Intent picked = new Intent().setData(label("E102 Palm", "E211 Water"));
        int red = ContextCompat.getColor(app, R.color.Red), black = ContextCompat.getColor(app, R.color.Black), white = ContextCompat.getColor(app, R.color.White);
        // Palm's colour is left as %d, so one template checks Palm as black before it is saved,
        // white once it is an own word, and black again after it is deleted.
        String flagged = "{E102=" + red + ", E211=" + red + ", Palm=%d, Water=" + black + "}";
        // The additive codes show red and the other words black, since no own word exists yet.
        assertEquals(String.format(flagged, black), scan(picked).toString());

        // matches come first: the additive opens its page, and Palm becomes an own word
        RecyclerView list = scanned.findViewById(R.id.recyclerviewFounds);
        // Tapping this row opens a list dialog instead of a page.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Choosing the dialog's first item starts the page screen, here for E211 Sodium benzoate.
        assertEquals("E211 Sodium benzoate", ((FoodAdditive) shadowOf(scanned).getNextStartedActivity().getSerializableExtra("bad")).getName());
        // Row 2 is Palm, which comes after the two matched codes.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog saves Palm as an own word, and idling lets its row be repainted
        // white.
        idle();
        TextView palm = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.name);
        assertEquals("Palm", palm.getText().toString());
        assertEquals(white, palm.getCurrentTextColor());
        // A new scan of the same label finds the saved word, so Palm now comes back white.
        assertEquals(String.format(flagged, white), scan(picked).toString());

        // the own-words list shows it, and a tap deletes it
        ((Toolbar) scanned.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.list_words, 0);
        // The own-words list opens as the newest fragment of the scanned screen.
        idle();
        List<Fragment> shown = scanned.getSupportFragmentManager().getFragments();
        RecyclerView own = shown.get(shown.size() - 1).getView().findViewById(R.id.recyclerviewFounds);
        // The word is stored in lower case, though the label read "Palm". This is why the
        // capitalised word still matched on the rescan.
        assertEquals(Arrays.asList("palm"), names(own));
        own.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the delete dialog removes the word and leaves the list with no entries.
        idle();
        assertEquals(0, own.getAdapter().getItemCount());
        // Once the word is deleted, Palm is black again on the next scan.
        assertEquals(String.format(flagged, black), scan(picked).toString());
    }

    @Test
    public void aFailedLoadOffersRetry() {
        // HealthServer.down is static, so it would carry over into later tests. The finally block
        // resets it even if the wait below fails.
        HealthServer.down = true;
        // Both screens are built without an intent, unlike the other tests, and are expected to
        // show their retry button.
        SeasonalFoodsActivity foods = Robolectric.buildActivity(SeasonalFoodsActivity.class).setup().get();
        FoodAdditivesActivity additives = Robolectric.buildActivity(FoodAdditivesActivity.class).setup().get();
        try {
            waitFor(() -> foods.findViewById(R.id.button_tryagain).isShown() && additives.findViewById(R.id.button_tryagain).isShown());
        } finally {
            HealthServer.down = false;
        }
        // With the server back, retry on each screen must load its data.
        foods.findViewById(R.id.button_tryagain).performClick();
        additives.findViewById(R.id.button_tryagain).performClick();
        // Success means that all twelve months have loaded and that the additives list exists.
        waitFor(() -> foods.getMonths().size() == 12 && additives.findViewById(R.id.recyclerview_bads) != null);
    }
}
