/*
 * Runs the app's main screen: a navigation drawer, a selector that rotates through article titles,
 * and cards that open the calendar, seasonal foods and food additive screens. Loading is chained:
 * loadAsyncTask(0) runs the question-and-answer task, its result reaches processFinish, and that
 * calls loadAsyncTask(3), which posts to the article endpoint and fills the selector. The answers,
 * questions and infoActivities lists are shared state aligned by index; getAFromInfo and
 * getQFromInfo filter them by a screen key before each screen is started. The loaded flag gates
 * the options menu and the articles card, and the drawer shows a wait message while it is false. A
 * successful article load or a finished first-run guide sets it, while a failed request clears it
 * and shows a retry button that reruns the same load.
 */
package misatra.health.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.roughike.swipeselector.SwipeItem;
import com.roughike.swipeselector.SwipeSelector;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import misatra.health.Constants;
import misatra.health.NotificationCenter;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.asynctasks.AsyncTaskAds;
import misatra.health.asynctasks.AsyncTaskFoods;
import misatra.health.asynctasks.AsyncTaskQA;
import misatra.health.fragments.SettingsMonitorPeriod;
import misatra.health.interfaces.AsyncResponse;
import misatra.health.objects.Article;
import misatra.health.foodadditives.FoodAdditive;
import misatra.health.objects.FruitFishVegs;
import misatra.health.objects.Month;
import misatra.health.utils.chips.CircleTransform;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Implements three callbacks: drawer item selection, clicks on the cards and drawer header views,
 * and AsyncResponse.processFinish, which receives result bundles from the background tasks and
 * from loadBadIngredients.
 */
public class MainActivity extends SlidingActivity
    implements
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        AsyncResponse
{
    /**
     * Holds the profile name, surname and photo URI plus the skipTutorial and hideguidemain flags;
     * it is assigned in onCreate, and onResume, processFinish and the guide prompts all read or
     * write it.
     */
    SharedPreferences prefs;
    //The main drawer view component
    NavigationView navigationView;
    //Root container of the main content
    LinearLayout contentRoot;
    //An intent used to navigate between activities
    Intent intent;
    //A bundle is used to pass data between activities
    Bundle bundle;
    //TextView containing the name of the user
    TextView nameTextView;
    //Loading indicator views
    AVLoadingIndicatorView loadingIndicator;
    //ArrayList of the months
    ArrayList<Month> monthList = new ArrayList<>();
    //ArrayList of bad ingredients
    ArrayList<FoodAdditive> badIngredients = new ArrayList<>();
    //ArrayLists of info answers, questions and the activity each one belongs to.
    ArrayList<String> answers = new ArrayList<>(), questions = new ArrayList<>(), infoActivities = new ArrayList<>();
    //ArrayList of categories of the articles.
    ArrayList<String> articleCategories = new ArrayList<>();
    //ArrayList of articles and first aid articles.
    ArrayList<Article> articles = new ArrayList<>(), firstAidArticles = new ArrayList<>();
    String category;
    ArrayList<FruitFishVegs> foods = new ArrayList<>();
    /**
     * Drawer header image; clicking it opens UserActivity, and updatePhoto redraws it from the
     * stored photo URI on every resume.
     */
    ImageView profileImage;
    //Selector to select articles to show.
    SwipeSelector swipeSelector;
    //True once the data has been loaded and the screen can be used.
    boolean loaded = false;
    //Handler and runnable that rotate the selected article.
    Handler articleRotationHandler = new Handler();
    /**
     * Created only once the selector holds three items; a new article load and onDestroy remove it
     * from articleRotationHandler before anything else happens to it.
     */
    Runnable articleRotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // finish() only marks this activity to close, so the rest of onCreate still runs: the
        // notifications are scheduled, initUI builds the screen and the first request starts.
        startActivity(new Intent(MainActivity.this, HomeFirstActivity.class));
        finish();
        // Any exception from the notification setup or initUI, including the reflection in initUI,
        // is only printed; setup stops at the step that threw, and fields assigned after it stay
        // null.
        try {
            NotificationCenter.setNotification_NewArticles(this);
            NotificationCenter.setNotification_PeriodMonitoring(MainActivity.this);
            prefs = getSharedPreferences("", MODE_PRIVATE);
            initUI();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view onItemSelected actions
        int id = item.getItemId();
        // The first four branches all lead to UserActivity, whichever of these ids the item
        // carries.
        if (id == R.id.relativelayout_prof)
            startActivity(new Intent(MainActivity.this, UserActivity.class));
        else if (id == nameTextView.getId())
            startActivity(new Intent(MainActivity.this, UserActivity.class));
        else if (id == profileImage.getId())
            startActivity(new Intent(MainActivity.this, UserActivity.class));
        else if (id == R.id.nav_status)
            startActivity(new Intent(MainActivity.this, UserActivity.class));
        else if (id == R.id.statistiche) {
            // Each screen that shows info lists gets answers as infoa and questions as infoq, both
            // filtered by that screen's own key, here Stats.
            intent = new Intent(MainActivity.this, StatsActivity.class);
            intent.putStringArrayListExtra("infoa", getAFromInfo("Stats"));
            intent.putStringArrayListExtra("infoq", getQFromInfo("Stats"));
            startActivity(intent);
        } else if (id == R.id.export) {
            intent = new Intent(MainActivity.this, ExportActivity.class);
            intent.putStringArrayListExtra("infoa", getAFromInfo("Export"));
            intent.putStringArrayListExtra("infoq", getQFromInfo("Export"));
            startActivity(intent);
        } else if (id == R.id.healthLockScreen) {
            startActivity(new Intent(MainActivity.this, ICELockScreenActivity.class));
        } else if (id == R.id.invite) {
            // Shares a plain text invitation through the system chooser, so the user picks the app
            // that sends it.
            intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.get_health_long));
            startActivity(Intent.createChooser(intent, getString(R.string.invite_friend)));
        } else if (id == R.id.settings) {
            intent = new Intent(MainActivity.this, SettingsActivity.class);
            intent.putStringArrayListExtra("infoa", getAFromInfo("Settings"));
            intent.putStringArrayListExtra("infoq", getQFromInfo("Settings"));
            startActivity(intent);
        } else if (id == R.id.monitoringPeriod) {
            // The monitoring period fragment is added over the content and pushed on the back
            // stack, so Back removes it before it can close the activity.
            getSupportFragmentManager().beginTransaction()
                    .addToBackStack(null)
                    .add(R.id.fragment_container, SettingsMonitorPeriod.newInstance(0))
                    .commit();
        }

        // These checks run after whichever branch above matched, so while loaded is false the wait
        // message appears even if a screen was just started; the lock screen unavailable item
        // shows only its own error message.
        if (id == R.id.healthLockScreenNotAvailable)
            Toast.makeText(MainActivity.this, R.string.errorICELockScreenNotAvailable, Toast.LENGTH_LONG).show();
        else if (!loaded)
            Toast.makeText(MainActivity.this, R.string.waitloadinginfo, Toast.LENGTH_LONG).show();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled and shows it as selected in the drawer.
        return true;
    }

    /**
     * Declared to throw Exception so that reflection errors reach the catch in onCreate.
     */
    private void initUI() throws Exception {
        // Hide the expanded title by making it transparent.
        final CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        // A transparent expanded title leaves only the collapsed toolbar title visible.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this,
                android.R.color.transparent));
        setToolbar(Utils.initToolbar(this, false, getString(R.string.app_name)));
        Utils.setTransparentStatusBar(MainActivity.this);

        disableSlide();
        final DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's menu button to the drawer; syncState below sets its icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, layout, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        layout.addDrawerListener(toggle);
        //custom code to change the drawer margin
        Field mDragger = layout.getClass().getDeclaredField(
                "mLeftDragger");//mRightDragger for right obviously
        // DrawerLayout keeps the ViewDragHelper for its left edge in the private field
        // mLeftDragger; reflection reads it so its touch edge can be widened.
        mDragger.setAccessible(true);
        ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(layout);

        Field mEdgeSize = draggerObj.getClass().getDeclaredField(
                "mEdgeSize");
        // mEdgeSize is the width of the strip, measured from the screen edge, in which a drag
        // starts opening the drawer.
        mEdgeSize.setAccessible(true);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int widthPixels = size.x;
        // The drag edge becomes 70% of the display width; for example, 1080 px wide gives (int)
        // 756.0 = 756, so a swipe starting anywhere in the left 756 px opens the drawer.
        mEdgeSize.setInt(draggerObj, (int) (widthPixels*0.7));
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loadingindicatorview);
        contentRoot = (LinearLayout) findViewById(R.id.container_root);
        //Listeners setup
        findViewById(R.id.cardviewArticles).setOnClickListener(this);
        findViewById(R.id.linearlayout_personalcalendar).setOnClickListener(this);
        findViewById(R.id.linearlayout_seasonalfoods).setOnClickListener(this);
        findViewById(R.id.linearlayout_foodadditives).setOnClickListener(this);

        //Init name textview in the drawer and the profile image.
        nameTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textViewName);
        profileImage = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.imageviewProfile);
        // Below API 24 the lock screen item stays visible but disabled next to the not available
        // item; from 24 up only the working item remains.
        if (!Utils.isApiVersionGreaterOrEqual(24)) {
            navigationView.getMenu().findItem(R.id.healthLockScreen).setEnabled(false);
        } else {
            navigationView.getMenu().findItem(R.id.healthLockScreenNotAvailable).setVisible(false);
        }
        navigationView.getHeaderView(0).findViewById(R.id.profileSettings).setOnClickListener(this);
        // Both header views route through onClick, which opens UserActivity for each.
        navigationView.getHeaderView(0).findViewById(R.id.relativelayout_prof).setOnClickListener(this);
        //Init the selector.
        findViewById(R.id.ghostView).setOnClickListener(this);
        // The selector stays empty until loadArticles finds at least three articles; ghostView,
        // laid over it, receives the taps.
        swipeSelector = (SwipeSelector) findViewById(R.id.swipeSelector);
        //To change the profile image directly from the main screen by tapping on the image.
        profileImage.setOnClickListener(this);
        //Load the info questions and answers, then the articles.
        loadAsyncTask(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the info and altre_app items that onOptionsItemSelected
        // handles and the info view that the guide's second prompt targets.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relativelayout_prof:
                startActivity(new Intent(MainActivity.this, UserActivity.class));
                break;
            case R.id.profileSettings:
                startActivity(new Intent(MainActivity.this, UserActivity.class));
                break;
            case R.id.imageviewProfile:
                //To set the new photo profile
                startActivity(new Intent(MainActivity.this, UserActivity.class));
                break;
            case R.id.ghostView:
                // With no items the selector returns null, so a tap before three articles are
                // loaded does nothing, even though ghostView does not check loaded.
                if (swipeSelector.getSelectedItem() == null)
                    break;
                // Passes both article lists and the category names, so TabsActivity can show them
                // without loading them again.
                intent = new Intent(MainActivity.this, TabsActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("articoli", articles);
                bundle.putSerializable("articoli-primo-soccorso", firstAidArticles);
                intent.putExtras(bundle);
                // The cast holds because loadArticles builds every SwipeItem with an Integer value
                // from 0 to 2.
                intent.putExtra("infonumber", ((Integer) swipeSelector.getSelectedItem().value) + 1);
                intent.putExtra("categories", articleCategories);
                intent.putStringArrayListExtra("infoa", getAFromInfo("TabsInformazioni"));
                intent.putStringArrayListExtra("infoq", getQFromInfo("TabsInformazioni"));
                startActivity(intent);
                break;
            case R.id.cardviewArticles:
                // Unlike ghostView, this card checks loaded and otherwise only shows the wait
                // message.
                if (loaded) {
                    intent = new Intent(MainActivity.this, TabsActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("articoli", articles);
                    bundle.putSerializable("articoli-primo-soccorso", firstAidArticles);
                    intent.putExtras(bundle);
                    intent.putStringArrayListExtra("infoa", getAFromInfo("TabsInformazioni"));
                    intent.putStringArrayListExtra("infoq", getQFromInfo("TabsInformazioni"));
                    intent.putExtra("categories", articleCategories);
                    startActivity(intent);
                } else
                    Toast.makeText(MainActivity.this, R.string.waitloadinginfo, Toast.LENGTH_LONG).show();
                break;
            case R.id.linearlayout_personalcalendar:
                // The calendar gets four pairs of info lists: its own, those of its two add
                // screens and those of export.
                intent = new Intent(MainActivity.this, PersonalCalendarActivity.class);
                intent.putStringArrayListExtra("infoa", getAFromInfo("PersonalCalendar"));
                intent.putStringArrayListExtra("infoq", getQFromInfo("PersonalCalendar"));
                intent.putStringArrayListExtra("infoa_addwc", getAFromInfo("AddWC"));
                intent.putStringArrayListExtra("infoq_addwc", getQFromInfo("AddWC"));
                intent.putStringArrayListExtra("infoa_addpasto", getAFromInfo("AddPasto"));
                intent.putStringArrayListExtra("infoq_addpasto", getQFromInfo("AddPasto"));
                intent.putStringArrayListExtra("infoa_export", getAFromInfo("Export"));
                intent.putStringArrayListExtra("infoq_export", getQFromInfo("Export"));
                startActivity(intent);
                break;
            case R.id.linearlayout_seasonalfoods:
                // Foods are fetched again on every tap; nothing is cached between visits.
                loadFoods();
                break;
            case R.id.linearlayout_foodadditives:
                // Task 2 runs loadBadIngredients, whose success hands a task 2 bundle to
                // processFinish, and that is what opens the additives screen.
                loadAsyncTask(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void processFinish(Bundle results) {
        if (results.getBoolean("connectionfailed", false)) {
            loaded = false;
            Toast.makeText(MainActivity.this, R.string.errorConnectionFailed, Toast.LENGTH_LONG).show();
            Button btn = (Button) findViewById(R.id.button_tryagain);
            btn.setVisibility(View.VISIBLE);
            // The retry reads the task number from the failed bundle, so a failed task 0 reruns
            // AsyncTaskQA and the chain to the articles continues from there.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Button) findViewById(R.id.button_tryagain)).setVisibility(View.GONE);
                    showLoading();
                    loadAsyncTask(results.getInt("Which Task has finished executing?"));
                }
            });
        } else {
            hideLoading();
            switch (results.getInt("Which Task has finished executing?")) {
                case 0:
                    // The three lists are replaced as a whole and must stay the same length and
                    // aligned by index, because getAFromInfo and getQFromInfo index all three with
                    // one counter.
                    questions = results.getStringArrayList("question");
                    answers = results.getStringArrayList("answer");
                    infoActivities = results.getStringArrayList("activity");
                    // Articles are requested only after the info lists are stored, so any screen
                    // opened once articles load already has its questions and answers.
                    loadAsyncTask(3);
                    break;
                case 2:
                    // badIngredients was filled by loadBadIngredients before it built this bundle,
                    // so the list can be passed as it is.
                    intent = new Intent(MainActivity.this, BadIngredientsActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("bads", badIngredients);
                    intent.putStringArrayListExtra("infoa", getAFromInfo("SearchAndList"));
                    intent.putStringArrayListExtra("infoq", getQFromInfo("SearchAndList"));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 3:
                    // Unchecked casts: the bundle must hold ArrayList<Article> values under these
                    // keys.
                    articles = (ArrayList<Article>) results.getSerializable("articoli");
                    firstAidArticles = (ArrayList<Article>) results.getSerializable("articoli-primo-soccorso");
                    // On a first run loaded stays false here; the guide's last prompt sets it once
                    // the user has gone through both steps.
                    if (!prefs.getBoolean("hideguidemain", false))
                        showPromptNavigationSideMenu();
                    else
                        loaded = true;
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is ignored until loaded is true, and returning false leaves the item
        // unconsumed.
        if (loaded) {
            switch (item.getItemId()) {
                case R.id.info:
                    if (loaded)
                        goToInfo();
                    else
                        Toast.makeText(MainActivity.this, R.string.waitloadinginfo, Toast.LENGTH_LONG).show();
                    return true;
                case R.id.altre_app:
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // If no installed app handles the market: URI, startActivity throws and
                        // the catch shows a message instead.
                        i.setData(Uri.parse("market://search?q=pub:SamplePublisher"));
                        startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, R.string.errorNotInstalledGooglePlay, Toast.LENGTH_LONG).show();
                    }
                    // Unlike info, which returns true, this case falls through to the superclass
                    // handler.
                    break;
            }
            return super.onOptionsItemSelected(item);
        } else
            return false;
    }

    @Override
    protected void onDestroy() {
        // Pending rotations are removed so the runnable does not fire, or post itself again, after
        // the activity is destroyed.
        if (articleRotation != null)
            articleRotationHandler.removeCallbacks(articleRotation);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // While the drawer is open, Back only closes it; otherwise it pops a shown fragment or
        // closes the activity.
        if (layout.isDrawerOpen(GravityCompat.START))
            layout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is saved with the synchronous commit() before leaving, so FirstLaunchActivity
        // is shown only on the first resume.
        if (!prefs.getBoolean("skipTutorial", false)) {
            prefs.edit().putBoolean("skipTutorial", true).commit();
            startActivity(new Intent(MainActivity.this, FirstLaunchActivity.class));
            finish();
        } else {
            // The full name is shown only when name and surname are both non-empty; a name set
            // with an empty surname still shows the not-logged-in text.
            if (prefs.getString("profile_name", "").length() > 0 && prefs.getString("profile_surname", "").length() > 0)
                nameTextView.setText(prefs.getString("profile_name", getString(R.string.loginNotLogged)) + " " + prefs.getString("profile_surname", ""));
            else
                nameTextView.setText(getString(R.string.loginNotLogged));
            if (loaded)
                hideLoading();
            // The photo is reloaded on every resume, so a photo changed in UserActivity appears
            // when the user returns.
            updatePhoto();
            // This guide can also be started by processFinish for task 3, so both paths may run it
            // while hideguidemain is still false.
            if (!prefs.getBoolean("hideguidemain", false))
                showPromptNavigationSideMenu();
            // The flag is only cleared here and not read elsewhere in this class.
            if (prefs.getBoolean("show_news1616", true))
                prefs.edit().putBoolean("show_news1616", false).commit();
        }
    }

    /**
     * Opens the app's own info screen with the Health lists and the app name.
     */
    private void goToInfo() {
        intent = new Intent(MainActivity.this, InfoActivity.class);
        intent.putStringArrayListExtra("infoa", getAFromInfo("Health"));
        intent.putStringArrayListExtra("infoq", getQFromInfo("Health"));
        intent.putExtra("name", getString(R.string.app_name));
        startActivity(intent);
    }

    /**
     * Collects, in order, the answers whose entry in infoActivities equals the key; for example,
     * infoActivities [Stats, Export, Stats] with answers [a0, a1, a2] gives [a0, a2] for Stats,
     * and an unknown key gives an empty list.
     */
    public ArrayList<String> getAFromInfo(String Activity) {
        ArrayList<String> aq = new ArrayList<>();
        for (int i = 0; i < answers.size(); i++) {
            if (infoActivities.get(i).equals(Activity))
                aq.add(answers.get(i));
        }
        return aq;
    }

    /**
     * Same filter over questions; infoActivities must be at least as long as questions or get(i)
     * throws.
     */
    public ArrayList<String> getQFromInfo(String Activity) {
        ArrayList<String> aq = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            if (infoActivities.get(i).equals(Activity))
                aq.add(questions.get(i));
        }
        return aq;
    }

    /**
     * Hides the whole content root, not just covering it, so no card can be tapped while a request
     * runs.
     */
    private void showLoading() {
        findViewById(R.id.container_root).setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    /**
     * Every success and failure path calls this, so the content returns whatever the outcome.
     */
    private void hideLoading() {
        loadingIndicator.hide();
        findViewById(R.id.container_root).setVisibility(View.VISIBLE);
    }

    /**
     * Stops the indicator but leaves the content root's visibility as it is.
     */
    private void hideOnlyLoading() {
        loadingIndicator.hide();
    }

    public void loadArticles() {
        // Only the category names are reset here; articles and firstAidArticles keep their entries
        // and new ones are appended.
        articleCategories.clear();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Every endpoint in this class gets the current language as the lang POST parameter.
        params.put("lang", Utils.getLanguage());
        client.post(Constants.LINK_ARTICOLI, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                if (response != null)
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            // Items with at least one category are split by their first category
                            // alone.
                            if (response.getJSONObject(i).getJSONArray("categories").length() > 0) {
                                // Only category 0 is compared with primo-soccorso; an item that
                                // lists it second becomes a regular article.
                                if (!(response.getJSONObject(i).getJSONArray("categories").optJSONObject(0)).optString("name").toString().equals("primo-soccorso")) {
                                    // A regular article starts with null categories and receives
                                    // each one through addCategory in the loop below.
                                    articles.add(new Article(response.getJSONObject(i).optString("id").toString(), response.getJSONObject(i).optString("title").toString(), response.getJSONObject(i).optString("content").toString(), null, response.getJSONObject(i).optInt("advices")));
                                    for (int j = 0; j < response.getJSONObject(i).getJSONArray("categories").length(); j++) {
                                        String name = (response.getJSONObject(i).getJSONArray("categories").optJSONObject(j)).optString("name").toString();
                                        // Server names are mapped to localized labels before being
                                        // stored; for example, a second category primo-soccorso
                                        // maps to the uncategorized label.
                                        String categoryName = manageCategory(name);
                                        if (!articleCategories.contains(categoryName))
                                            articleCategories.add(categoryName);
                                        // The loop targets the last element, which is the article
                                        // added just above.
                                        articles.get(articles.size() - 1).addCategory(categoryName);
                                    }
                                } else {
                                    // First aid articles get the one localized first aid label
                                    // instead of their server categories.
                                    ArrayList<String> categories = new ArrayList<>();
                                    categories.add(getString(R.string.firstAid));
                                    firstAidArticles.add(new Article(response.getJSONObject(i).optString("id").toString(), response.getJSONObject(i).optString("title").toString(), response.getJSONObject(i).optString("content").toString(), categories, response.getJSONObject(i).optInt("advices")));
                                }
                            } else {
                                // This branch is taken only when categories is empty, so the loop
                                // below runs zero times and such articles keep no category.
                                articles.add(new Article(response.getJSONObject(i).optString("id").toString(), response.getJSONObject(i).optString("title").toString(), response.getJSONObject(i).optString("content").toString(), null, response.getJSONObject(i).optInt("advices")));
                                for (int j = 0; j < response.getJSONObject(i).getJSONArray("categories").length(); j++) {
                                    category = manageCategory(category);
                                    if (!articleCategories.contains(category))
                                        articleCategories.add(category);
                                    articles.get(articles.size() - 1).addCategory(category);
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error skips the rest of that item only; an article already
                            // added keeps whatever categories it got before the error.
                            e.printStackTrace();
                        }
                    }
                if (articles != null) {
                    // The selector shows the first three article titles, so it is filled only when
                    // there are at least three articles. Item values 0 to 2 are the indices that
                    // ghostView later sends as infonumber, after adding 1.
                    if (articleRotation != null)
                        articleRotationHandler.removeCallbacks(articleRotation);
                    if (articles.size() >= 3) {
                        swipeSelector.setItems(
                                new SwipeItem(0, Utils.fromHtml(articles.get(0).getTitle()).toString(), ""),
                                new SwipeItem(1, Utils.fromHtml(articles.get(1).getTitle()).toString(), ""),
                                new SwipeItem(2, Utils.fromHtml(articles.get(2).getTitle()).toString(), ""));
                        // Rotate the selected article every 3 seconds, unless this screen is already closing
                        if (!isFinishing()) {
                            // The runnable moves the selection one step, 0 to 1 to 2 and back to
                            // 0, so a selected value of 2 wraps to 0.
                            articleRotation = new Runnable() {
                                @Override
                                public void run() {
                                    if (2 == (Integer) swipeSelector.getSelectedItem().value)
                                        swipeSelector.selectItemAt(0, true);
                                    else
                                        swipeSelector.selectItemAt((Integer) swipeSelector.getSelectedItem().value + 1, true);
                                    // It posts itself again every 3000 ms, so one initial post
                                    // keeps it running until removeCallbacks is called.
                                    articleRotationHandler.postDelayed(this, 3000);
                                }
                            };
                            articleRotationHandler.postDelayed(articleRotation, 3000);
                        }
                    }
                    // Set even with fewer than three articles; in that case the selector stays
                    // empty and ghostView taps are ignored.
                    loaded = true;
                    // A launch with the "goToCalendar" extra opens the calendar as soon as the
                    // articles are loaded, so that the info lists it needs are already filled.
                    if (getIntent() != null && getIntent().getBooleanExtra("goToCalendar", false)) {
                        intent = new Intent(MainActivity.this, PersonalCalendarActivity.class);
                        intent.putStringArrayListExtra("infoa", getAFromInfo("PersonalCalendar"));
                        intent.putStringArrayListExtra("infoq", getQFromInfo("PersonalCalendar"));
                        intent.putStringArrayListExtra("infoa_addwc", getAFromInfo("AddWC"));
                        intent.putStringArrayListExtra("infoq_addwc", getQFromInfo("AddWC"));
                        intent.putStringArrayListExtra("infoa_addpasto", getAFromInfo("AddPasto"));
                        intent.putStringArrayListExtra("infoq_addpasto", getQFromInfo("AddPasto"));
                        intent.putStringArrayListExtra("infoa_export", getAFromInfo("Export"));
                        intent.putStringArrayListExtra("infoq_export", getQFromInfo("Export"));
                        startActivity(intent);
                    }
                }
                // The content is shown only after the list parsing and selector setup above have
                // finished.
                hideLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // The retry button reruns only loadArticles, because the info lists were already
                // stored by the earlier step.
                hideLoading();
                loaded = false;
                Toast.makeText(MainActivity.this, R.string.errorConnectionFailed, Toast.LENGTH_LONG).show();
                // Final so the click listener can hide this same button.
                final Button btn = (Button) findViewById(R.id.button_tryagain);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btn.setVisibility(View.GONE);
                        showLoading();
                        loadArticles();
                    }
                });
            }
        });
    }

    public void loadFoods() {
        // The field is cleared here, but the month lists below are what get filled and passed on.
        foods.clear();
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("lang", Utils.getLanguage());
        client.post(Constants.LINK_FOODS, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Twelve months numbered 0 to 11 are rebuilt on each success, so nothing is left
                // over from the previous visit.
                monthList.clear();
                monthList.add(new Month(0));
                monthList.add(new Month(1));
                monthList.add(new Month(2));
                monthList.add(new Month(3));
                monthList.add(new Month(4));
                monthList.add(new Month(5));
                monthList.add(new Month(6));
                monthList.add(new Month(7));
                monthList.add(new Month(8));
                monthList.add(new Month(9));
                monthList.add(new Month(10));
                monthList.add(new Month(11));
                // Each month scans every response item; an item whose months are ["0", "5"] and
                // whose type is "2" is added as a vegetable to months 0 and 5.
                for (int i = 0; i < monthList.size(); i++) {
                    for (int j = 0; j < response.length(); j++) {
                        try {
                            JSONArray months = response.getJSONObject(j).getJSONArray("months");
                            for (int k = 0; k < months.length(); k++) {
                                // Month entries must be JSON strings that parse as integers; the
                                // cast and parseInt throw ClassCastException or
                                // NumberFormatException, which the JSONException catch does not
                                // handle.
                                if (monthList.get(i).getMonth() == Integer.parseInt((String) months.get(k))) {
                                    // Type 1 is fruit, 2 vegetable and 3 fish; items of any other
                                    // type are skipped.
                                    if (Integer.parseInt(response.getJSONObject(j).getString("type").toString()) == 1)
                                        monthList.get(i).addFruit(Integer.parseInt(response.getJSONObject(j).getString("id").toString()), response.getJSONObject(j).getString("title").toString(), response.getJSONObject(j).getString("content").toString());
                                    else if (Integer.parseInt(response.getJSONObject(j).getString("type").toString()) == 2)
                                        monthList.get(i).addVegetable(Integer.parseInt(response.getJSONObject(j).getString("id").toString()), response.getJSONObject(j).getString("title").toString(), response.getJSONObject(j).getString("content").toString());
                                    else if (Integer.parseInt(response.getJSONObject(j).getString("type").toString()) == 3)
                                        monthList.get(i).addFish(Integer.parseInt(response.getJSONObject(j).getString("id").toString()), response.getJSONObject(j).getString("title").toString(), response.getJSONObject(j).getString("content").toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                for (int i = 0; i < monthList.size(); i++) {
                    // Names are ordered with case-sensitive String.compareTo, so "Zucchini" sorts
                    // before "apple" because capitals come first.
                    Collections.sort(monthList.get(i).getFruits(), new Comparator<FruitFishVegs>() {
                        @Override
                        public int compare(FruitFishVegs fruitFishVegs, FruitFishVegs t1) {
                            return fruitFishVegs.getName().compareTo(t1.getName());
                        }
                    });
                    Collections.sort(monthList.get(i).getFishes(), new Comparator<FruitFishVegs>() {
                        @Override
                        public int compare(FruitFishVegs fruitFishVegs, FruitFishVegs t1) {
                            return fruitFishVegs.getName().compareTo(t1.getName());
                        }
                    });
                    Collections.sort(monthList.get(i).getVegetables(), new Comparator<FruitFishVegs>() {
                        @Override
                        public int compare(FruitFishVegs fruitFishVegs, FruitFishVegs t1) {
                            return fruitFishVegs.getName().compareTo(t1.getName());
                        }
                    });
                }
                // The screen gets all twelve months at once, together with the Foods info lists.
                intent = new Intent(MainActivity.this, SeasonalFoodsActivity.class);
                Bundle bundle = new Bundle();
                String Months[] = {getString(R.string.gennaio), getString(R.string.febbraio), getString(R.string.marzo), getString(R.string.aprile), getString(R.string.maggio), getString(R.string.giugno), getString(R.string.luglio), getString(R.string.agosto), getString(R.string.settembre), getString(R.string.ottobre), getString(R.string.novembre), getString(R.string.dicembre)};
                bundle.putSerializable("months", monthList);
                intent.putStringArrayListExtra("infoa", getAFromInfo("Foods"));
                intent.putStringArrayListExtra("infoq", getQFromInfo("Foods"));
                intent.putExtras(bundle);
                startActivity(intent);
                hideLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // The retry reruns loadFoods, which fetches the whole list again.
                hideLoading();
                loaded = false;
                Toast.makeText(MainActivity.this, R.string.errorConnectionFailed, Toast.LENGTH_LONG).show();
                final Button btn = (Button) findViewById(R.id.button_tryagain);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btn.setVisibility(View.GONE);
                        showLoading();
                        loadFoods();
                    }
                });
            }
        });
    }

    /**
     * Maps an Italian server category name to its localized label, so "cibo" gives categoryFood
     * and any unknown name gives categoryUncategorized. s must not be null, because a switch on a
     * String throws NullPointerException.
     */
    private String manageCategory(String s) {
        switch (s) {
            case "corpo":
                s = getString(R.string.categoryBody);
                break;
            case "cibo":
                s = getString(R.string.categoryFood);
                break;
            case "mente":
                s = getString(R.string.categoryMind);
                break;
            case "intestino":
                s = getString(R.string.categoryIntestine);
                break;
            case "rimedi":
                s = getString(R.string.categoryRemedies);
                break;
            case "social":
                s = getString(R.string.categorySocial);
                break;
            case "diete":
                s = getString(R.string.categoryDiets);
                break;
            case "igiene":
                s = getString(R.string.categoryHygiene);
                break;
            case "peso":
                s = getString(R.string.categoryWeight);
                break;
            case "pressione":
                s = getString(R.string.categoryPressure);
                break;
            case "vitamine":
                s = getString(R.string.categoryVitamins);
                break;
            default:
                s = getString(R.string.categoryUncategorized);
        }
        return s;
    }

    public void loadBadIngredients() {
        // Cleared before the request, so a retry never keeps items from an earlier attempt.
        badIngredients.clear();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("lang", Utils.getLanguage());
        client.post(Constants.LINK_BAD_INGREDIENTS, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                if (response != null)
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            // Every additive is created with id 0; only the text fields come from
                            // the response.
                            badIngredients.add(new FoodAdditive(0, response.getJSONObject(i).optString("title").toString(), response.getJSONObject(i).optString("content").toString(), response.getJSONObject(i).optString("danger").toString(), response.getJSONObject(i).optString("category").toString(), response.getJSONObject(i).optString("subcategory").toString()));
                            //Alternative Names
                            badIngredients.get(i).setAlternativeNames(response.getJSONObject(i).optString("alternative_names").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                // The result goes straight to processFinish as task 2, with no background task,
                // and that call opens the additives screen.
                Bundle results = new Bundle();
                results.putInt("Which Task has finished executing?", 2);
                processFinish(results);
                // Runs after the screen has been started, so the content is visible again when the
                // user comes back.
                hideLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // The retry reruns loadBadIngredients, which again ends with the task 2 bundle.
                hideLoading();
                loaded = false;
                Toast.makeText(MainActivity.this, R.string.errorConnectionFailed, Toast.LENGTH_LONG).show();
                final Button btn = (Button) findViewById(R.id.button_tryagain);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btn.setVisibility(View.GONE);
                        showLoading();
                        loadBadIngredients();
                    }
                });
            }
        });
    }

    /**
     * Always shows the loading view first. 0 runs the questions and answers, 1 AsyncTaskFoods, 2
     * bad ingredients, 3 articles and 4 AsyncTaskAds; any other value starts nothing and leaves
     * the loading view shown.
     */
    public void loadAsyncTask(int i) {
        showLoading();
        switch (i) {
            case 0:
                new AsyncTaskQA(this).execute();
                break;
            case 1:
                new AsyncTaskFoods(this).execute();
                break;
            case 2:
                loadBadIngredients();
                break;
            case 3:
                loadArticles();
                break;
            case 4:
                new AsyncTaskAds(this).execute();
                break;
        }
    }

    public void updatePhoto() {
        try {
            // The stored value is a URI string; an empty one means no photo, and the current image
            // is kept.
            String photoprofile = getSharedPreferences("", MODE_PRIVATE).getString("profile_photo", "");
            if (!photoprofile.equals("")) {
                // The URI is first loaded into the view, and its drawable is then turned into a
                // circle; this needs the drawable to be a BitmapDrawable.
                profileImage.setImageURI(Uri.parse(photoprofile));
                profileImage.setImageBitmap(new CircleTransform().transform(((BitmapDrawable) profileImage.getDrawable()).getBitmap()));
            }
        } catch (Exception e) {
            // On any failure the stored file is deleted, the anonymous image is shown and the
            // preference is emptied, so later resumes skip the load.
            Uri fileUri = Uri.parse(getSharedPreferences("", MODE_PRIVATE).getString("profile_photo", ""));
            File file = new File(fileUri.getPath());
            if (file.exists())
                file.delete();
            profileImage.setBackground(ContextCompat.getDrawable(MainActivity.this, R.drawable.main_anonymous));
            prefs.edit().putString("profile_photo", "").apply();
            e.printStackTrace();
        }
    }

    /**
     * Two-step first-run guide: the first prompt targets the toolbar's first child, the second
     * targets the info menu view, and only the end of the second step saves hideguidemain and sets
     * loaded.
     */
    public void showPromptNavigationSideMenu() {
        new MaterialTapTargetPrompt.Builder(MainActivity.this, R.style.MaterialTapTargetPromptTheme)
                .setPrimaryText(getString(R.string.taptarget_title_main_drawer))
                .setSecondaryText(getString(R.string.taptarget_desc_main_drawer))
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setIcon(R.drawable.menu)
                .setTarget(getToolbar().getChildAt(0))
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        switch (state) {
                            // The first prompt reaching state 4 or state 6 opens the same second
                            // prompt, so the guide continues either way.
                            case 4:
                                new MaterialTapTargetPrompt.Builder(MainActivity.this, R.style.MaterialTapTargetPromptTheme)
                                        .setPrimaryText(getString(R.string.taptarget_title_main))
                                        .setSecondaryText(getString(R.string.taptarget_desc_main))
                                        .setAnimationInterpolator(new FastOutSlowInInterpolator())
                                        .setIcon(R.drawable.ic_help)
                                        .setTarget(findViewById(R.id.info))
                                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                            @Override
                                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                switch (state) {
                                                    case 4:
                                                        // The second prompt reaching state 4 or state 6
                                                        // saves hideguidemain and marks the screen loaded,
                                                        // so the guide does not show again.
                                                        prefs.edit().putBoolean("hideguidemain", true).commit();
                                                        loaded = true;
                                                        break;
                                                    case 6:
                                                        prefs.edit().putBoolean("hideguidemain", true).commit();
                                                        loaded = true;
                                                        break;
                                                }
                                            }
                                        })
                                        .show();
                                break;
                            case 6:
                                new MaterialTapTargetPrompt.Builder(MainActivity.this, R.style.MaterialTapTargetPromptTheme)
                                        .setPrimaryText(getString(R.string.taptarget_title_main))
                                        .setSecondaryText(getString(R.string.taptarget_desc_main))
                                        .setAnimationInterpolator(new FastOutSlowInInterpolator())
                                        .setIcon(R.drawable.ic_help)
                                        .setTarget(findViewById(R.id.info))
                                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                            @Override
                                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                switch (state) {
                                                    case 4:
                                                        prefs.edit().putBoolean("hideguidemain", true).commit();
                                                        loaded = true;
                                                        break;
                                                    case 6:
                                                        prefs.edit().putBoolean("hideguidemain", true).commit();
                                                        loaded = true;
                                                        break;
                                                }
                                            }
                                        })
                                        .show();
                                break;
                        }
                    }
                })
                .show();
    }
}
