/*
 * Shows health articles fetched from a remote endpoint in two swipeable tabs, one for general
 * articles and one for first-aid articles, and can open a chosen article in WebViewActivity.
 * onCreate builds the tabs and pager, then starts an asynchronous POST. Its success handler splits
 * the JSON array into the two article lists and the distinct category titles, and only then
 * attaches the pager adapter, so the pages are built after the lists are filled. Page and tab
 * listeners keep the slide gesture, tab text style, article count and options menu in step with
 * the visible page. A local articles table, reached through a content provider for writes and
 * direct SQLite queries for reads, records which articles were read or marked favourite; the
 * articlesLoaded and shouldCloseActivity flags decide whether menu taps act and what Back does.
 */
package misatra.health.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import misatra.health.Constants;
import misatra.health.InfoBottomSheetDialogFragment;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.adapters.PagerAdapter;
import misatra.health.db.DBContentProvider;
import misatra.health.db.DBHelper;
import misatra.health.fragments.FragmentArticles;
import misatra.health.objects.Article;
import misatra.health.utils.slidr.SlidrInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TabsActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Distinct localized category titles gathered from the general articles, in first-seen order;
     * cleared at the start of each load.
     */
    ArrayList<String> categories = new ArrayList<>();
    /**
     * General articles and first-aid articles are kept apart so each tab can show its own list and
     * count; both are filled only by the success handler in loadArticles.
     */
    ArrayList<Article> articles = new ArrayList<>(), articles_primo_soccorso = new ArrayList<>();
    String category;
    ViewPager viewPager;
    TabLayout tabLayout;
    PagerAdapter pagerAdapter; //adapter to manage the tabs behaviour
    Toolbar toolbar;
    Intent webViewIntent;
    /**
     * articlesLoaded stays false until a response has been parsed and the adapter attached, and
     * onOptionsItemSelected ignores taps until then; shouldCloseActivity picks what onBackPressed
     * does.
     */
    boolean articlesLoaded = false, shouldCloseActivity;
    Bundle extras;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Returned by Utils.enableSlidingFromLeft in initUI; lock and unlock switch the edge swipe off
     * on the first-aid page and back on for the articles page.
     */
    SlidrInterface slidingInterface;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the steps below matters: the loading indicator and the views built by
        // initUI must exist before loadArticles, because its callbacks call hideLoading and set
        // the adapter on viewPager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_articles);

        shouldCloseActivity = true; // onBackPressed must close activity

        // Show switch_new_articles true for all users
        if(!getSharedPreferences("", MODE_PRIVATE).getBoolean("hideArticles", false)){
        // Runs only while the hideArticles flag is false or absent; since the next line sets it to
        // true, switch_new_articles is forced to true once, until the app's preferences are
        // cleared.
        getSharedPreferences("", MODE_PRIVATE).edit().putBoolean("switch_new_articles", true).commit();
        getSharedPreferences("", MODE_PRIVATE).edit().putBoolean("hideArticles", true).commit();
        }

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loadingindicatorview);

        //init the graphic components
        initUI();

        //load articles from WP
        loadArticles();

        // Registers this activity for back-stack changes; the callback below takes no action.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

    }

    /**
     * Empty on purpose in effect: a back-stack change leaves the screen unchanged.
     */
    @Override
    public void onBackStackChanged() {
    }

    /**
     * Returns the toolbar built in initUI, so it is null if called before onCreate has run initUI.
     */
    public Toolbar getMyToolbar() {
        return toolbar;
    }

    /**
     * Writes the label text followed by a space and the count, so a count of 12 shows the
     * articles_present string, then " 12".
     */
    public void updateArticlesNumber(int number) {
        ((TextView) findViewById(R.id.textview_articles_number)).setText(getString(R.string.articles_present) + " " + number);
    }

    /**
     * Sets up the slide gesture, toolbar, two tabs, pager and listeners, but leaves the adapter
     * off the pager; loadArticles attaches it once data has arrived.
     */
    private void initUI() {
        /** Slding menu and Activity swipe behaviours init */
        slidingInterface = Utils.enableSlidingFromLeft(this);

        toolbar = Utils.initToolbar(this, true, getString(R.string.option_tipstricks));

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        //adding tabs
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.articoli)));
        // Tab order is relied on everywhere below: position 0 is the general articles tab and
        // position 1 is first aid.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.firstAid));

        ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar)).setTitleEnabled(false);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter receives the tab count, two here, and is handed to the pager only at the end
        // of a successful load.
        pagerAdapter = new PagerAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());

        // Keeps the tab indicator and selection in step when the user swipes the pager instead of
        // tapping a tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Invalidating the menu makes onPrepareOptionsMenu run again, so the categories
                // item is hidden or shown for the page in view.
                ActivityCompat.invalidateOptionsMenu(TabsActivity.this); // When page is switched, the activity invalidate the option menu's button
                // i is the position of the leftmost visible page, so while swiping from the
                // articles tab toward first aid it stays 0 and the count shows the general list
                // until the first-aid page is fully in place.
                if (i == 0) {
                    enableSlide();
                    updateArticlesNumber(articles.size());
                } else if (i == 1) {
                    disableSlide(); //first aid section doesn't have to be swipable
                    updateArticlesNumber(articles_primo_soccorso.size());
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Selection repeats the slide rule from onPageScrolled, so the lock state is right
                // even when a page is chosen without scrolling callbacks.
                ActivityCompat.invalidateOptionsMenu(TabsActivity.this);
                if (i == 0) // article section is selected
                    enableSlide(); //so enable the slide
                else if (i == 1) // first aid section is selected
                    disableSlide();//so disable the slide
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                ActivityCompat.invalidateOptionsMenu(TabsActivity.this);
            }
        });

        // First of two tab listeners; this one moves the pager and sets the slide lock, while the
        // one added after the styling loop restyles the tab text. Both run on every selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (tab.getPosition() == 0) { //Se l'utente visualizza la prima tab allora abilito lo slide
                    enableSlide();
                } else if (tab.getPosition() == 1) { //altrimenti disabilito lo slide
                    disableSlide();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Gives every tab a TextView as its custom view and styles it by position: tab 0 starts
        // selected with white bold 18 text, any other tab gets grey normal 14 text. The second tab
        // listener casts each custom view back to TextView, so it depends on this loop running
        // first.
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                TextView tabTextView = new TextView(this);
                tab.setCustomView(tabTextView);
                tabTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                tabTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                tabTextView.setText(tab.getText());
                if (index == 0) { // first tab selected
                    tabTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
                    tabTextView.setAllCaps(true);
                    tabTextView.setTypeface(null, Typeface.BOLD);
                    tabTextView.setTextSize(18);
                } else { // unselected tab
                    tabTextView.setTextColor(ContextCompat.getColor(this, R.color.custom_whitegrey2));
                    tabTextView.setTypeface(null, Typeface.NORMAL);
                    tabTextView.setTextSize(14);
                    tabTextView.setAllCaps(true);
                }
            }
        }

        // Applies the same selected and unselected styles as the loop above whenever the selection
        // changes, so for example tapping first aid turns it white, bold and 18 while the articles
        // tab goes back to grey, normal and 14.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // The cast holds because the styling loop above set a TextView as the custom view
                // of each tab.
                TextView text = (TextView) tab.getCustomView();
                text.setTextColor(ContextCompat.getColor(TabsActivity.this, R.color.white));
                text.setTypeface(null, Typeface.BOLD);
                text.setTextSize(18);
                text.setAllCaps(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView text = (TextView) tab.getCustomView();
                text.setTextColor(ContextCompat.getColor(TabsActivity.this, R.color.custom_whitegrey2));
                text.setTypeface(null, Typeface.NORMAL);
                text.setTextSize(14);
                text.setAllCaps(true);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });
    }


    /**
     * Lets the edge swipe act again; called for page 0 from the pager and tab listeners.
     */
    public void enableSlide() {
        slidingInterface.unlock();
    }

    /**
     * Stops the edge swipe, so horizontal gestures on the first-aid page are not taken as a swipe
     * to close the screen.
     */
    public void disableSlide() {
        slidingInterface.lock();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Until the articles have loaded, every menu tap is consumed by returning true with no
        // action, so neither the info sheet nor super's handling runs.
        if (articlesLoaded) {
            switch (item.getItemId()) {
                case R.id.info:
                    // The info item opens a bottom sheet created with the "info" argument; the tap
                    // is still passed to super afterwards.
                    InfoBottomSheetDialogFragment bsdInfo = InfoBottomSheetDialogFragment.newInstance("info");
                    bsdInfo.show(getSupportFragmentManager(), null);
                    break;

            }
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Callers set this to false when a fragment shows something other than its default list, so
     * the next Back restores that list instead of closing the screen.
     */
    public void setShouldCloseActivity(boolean shouldCloseActivity) {
        this.shouldCloseActivity = shouldCloseActivity;
    }

    public boolean isShouldCloseActivity() {
        return shouldCloseActivity;
    }

    @Override
    public void onBackPressed() {
        // With the flag set, Back behaves as usual; otherwise it undoes a filtered view and
        // re-arms the flag, so a second press closes the activity.
        if (shouldCloseActivity) {
            super.onBackPressed();
        } else {
            ((FragmentArticles) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem())).restoreDefaultList();
            // Restores the home navigation icon and resets the flag, so the next Back press closes
            // the screen.
            getMyToolbar().setNavigationIcon(R.drawable.action_home);
            setShouldCloseActivity(true);
        }
    }

    /**
     * Method to add a menu in the upper action bar
     *
     * @param menu menu to add
     * @return true if there are menu elements, else otherwise
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both this method and onPrepareOptionsMenu hide the categories item on page 1 and show it
        // on page 0. The null check covers a menu built before initUI has created the pager.
        getMenuInflater().inflate(R.menu.menu_articles, menu);

        if (viewPager != null)
            if (viewPager.getCurrentItem() == 1) {
                menu.findItem(R.id.categories).setVisible(false);
            } else {
                menu.findItem(R.id.categories).setVisible(true);
            }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * This method is called before the menu is shown
     *
     * @param menu the menu that must prepare to be shown
     * @return true if there are menu elements, else otherwise
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call made by the page listener, which keeps
        // the categories item matched to the page in view.
        if (viewPager != null) {
            if (viewPager.getCurrentItem() == 1) {
                menu.findItem(R.id.categories).setVisible(false);
            } else {
                menu.findItem(R.id.categories).setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Method to insert an article in "viewed articles" section on DB
     *
     * @param articleId id of the article
     */
    public void addArticleToViewed(String articleId) {
        // Inserts a new row through the content provider marked as read and not favourite; the
        // flags are stored as the strings "true" and "false", which the queries below compare
        // against.
        ContentValues values = new ContentValues();
        values.put("_id", articleId);
        values.put("letto", "true");
        values.put("preferito", "false");
        this.getContentResolver().insert(DBContentProvider.CONTENT_URI_ARTICOLI, values);
    }

    /**
     * Method to check if article is present in DB
     *
     * @param articleId id of the article on DB to check
     * @return true if present, else otherwise
     */
    public boolean isArticleInDB(String articleId) {
        // Opens a fresh database from a new DBHelper on every call, runs a query bound to the id,
        // and returns true when at least one row exists. The cursor and database are closed before
        // returning.
        Boolean readed = false;
        SQLiteDatabase db = new DBHelper(this).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM articles WHERE _id =?", new String[]{articleId});

        if (cursor.moveToFirst()) {
            readed = true;
            while (cursor.moveToNext()) {
            }
        }
        cursor.close();
        db.close();
        return readed;
    }

    /**
     * Method to check if the ditital library holds an article that has to be read ("viewed" value = false)
     *
     * @param iD id of the article on DB to check
     * @return true if present, else otherwise
     */
    public boolean existingArticleInDBToBeRead(String iD) {
        Boolean readed = false;
        // Matches only a row for this id whose letto column holds the string 'false', that is, an
        // article that is stored but not yet read.
        String updateQuery = "SELECT * FROM articles WHERE letto='false' AND _id =?";
        SQLiteDatabase db = new DBHelper(this).getWritableDatabase();
        Cursor cursor = db.rawQuery(updateQuery, new String[]{iD});

        if (cursor.moveToFirst()) {
            readed = true;
            while (cursor.moveToNext()) {
            }
        }
        cursor.close();
        db.close();
        return readed;
    }

    /**
     * Method to update an article that has been read
     *
     * @param iD id of the article on DB to be updated
     */
    public void existingArticleInDBUpdate(String iD) {
        // Sets letto to "true" for the row with this id through the content provider, leaving the
        // favourite flag as it is.
        ContentValues values = new ContentValues();
        values.put("letto", "true");
        getContentResolver().update(DBContentProvider.CONTENT_URI_ARTICOLI, values, "_id=?", new String[]{iD});
    }

    /**
     * Same query pattern as isArticleInDB, limited to rows whose preferito column holds 'true';
     * returns true when the article is stored and marked favourite.
     */
    public boolean existingArticleInDBIsFavorite(String iD) {
        boolean isHeartFull = false;
        String updateQuery = "SELECT * FROM articles WHERE preferito='true' AND _id =?";
        SQLiteDatabase db = new DBHelper(this).getWritableDatabase();
        Cursor cursor = db.rawQuery(updateQuery, new String[]{iD});
        if (cursor.moveToFirst()) {
            isHeartFull = true;
            while (cursor.moveToNext()) {
            }
        }
        cursor.close();
        db.close();
        return isHeartFull;
    }

    /**
     * Maps a server category slug to its localized title, for example "cibo" to the categoryFood
     * string; any slug not listed falls back to the uncategorized string. The argument must not be
     * null, because a switch on a null String throws NullPointerException.
     */
    private String manageCategory(String articleCategory) {
        String articleCategoryResult = getString(R.string.categoryUncategorized);

        switch (articleCategory) {
            case "corpo":
                articleCategoryResult = getString(R.string.categoryBody);
                break;
            case "mente":
                articleCategoryResult = getString(R.string.categoryMind);
                break;
            case "rimedi":
                articleCategoryResult = getString(R.string.categoryRemedies);
                break;
            case "cibo":
                articleCategoryResult = getString(R.string.categoryFood);
                break;
            case "diete":
                articleCategoryResult = getString(R.string.categoryDiets);
                break;
            case "intestino":
                articleCategoryResult = getString(R.string.categoryIntestine);
                break;
            case "pressione":
                articleCategoryResult = getString(R.string.categoryPressure);
                break;
            case "social":
                articleCategoryResult = getString(R.string.categorySocial);
                break;
            case "igiene":
                articleCategoryResult = getString(R.string.categoryHygiene);
                break;
            case "vitamine":
                articleCategoryResult = getString(R.string.categoryVitamins);
                break;
            case "peso":
                articleCategoryResult = getString(R.string.categoryWeight);
                break;
        }

        return articleCategoryResult;
    }

    /**
     * Method to load articles from json response
     */
    public void loadArticles() {
        // Only the category titles are reset here; the two article lists keep whatever they
        // already hold.
        categories.clear();

        // Posts the current language as the "lang" parameter; the handler's callbacks update the
        // lists and views once the reply arrives.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("lang", Utils.getLanguage());
        client.post(Constants.LINK_ARTICOLI, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Each item whose first category name is "primo-soccorso" goes to the first-aid
                // list; any other item with categories goes to the general list with each of its
                // categories mapped. A JSONException is printed and the loop moves on to the next
                // item.
                if (response != null) {
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            // Only the first category decides the list an item joins; an item
                            // whose first category is something else stays in the general list
                            // even if "primo-soccorso" appears later.
                            if (response.getJSONObject(i).getJSONArray("categories").length() > 0) {
                                if(!response.getJSONObject(i).getJSONArray("categories").optJSONObject(0).optString("name").toString().equals("primo-soccorso")) {
                                    articles.add(new Article(
                                            response.getJSONObject(i).optString("id").toString(),
                                            response.getJSONObject(i).optString("title").toString(),
                                            response.getJSONObject(i).optString("content").toString(),
                                            null,
                                            response.getJSONObject(i).optInt("advices")));


                                    // Each category name is mapped to a title, added to the shared
                                    // list once, and attached to the article just added. For
                                    // example categories named "cibo" then "diete" give the
                                    // article the Food and Diets titles, and each enters the
                                    // shared list only if not already there.
                                    for (int j = 0; j < response.getJSONObject(i).getJSONArray("categories").length(); j++) {
                                        String categoryName = response.getJSONObject(i).getJSONArray("categories").optJSONObject(j).optString("name").toString();
                                        String tabTitle = manageCategory(categoryName);
                                        // Set all categories that should be created from articles
                                        if (!categories.contains(tabTitle)) {
                                            categories.add(tabTitle);
                                        }
                                        articles.get(articles.size() - 1).addCategory(tabTitle);
                                    }
                                }
                                else{
                                    // First-aid articles get a one-item category list holding the
                                    // localized first-aid title instead of their server
                                    // categories.
                                    ArrayList<String> activate =  new ArrayList<>();
                                    activate.add(getString(R.string.firstAid));
                                    articles_primo_soccorso.add(new Article(
                                            response.getJSONObject(i).optString("id").toString(),
                                            response.getJSONObject(i).optString("title").toString(),
                                            response.getJSONObject(i).optString("content").toString(),
                                            activate,
                                            response.getJSONObject(i).optInt("advices")));

                                }
                            } else {
                                // An item with an empty categories array is still kept in the
                                // general list, with no category list passed in.
                                articles.add(new Article(response.getJSONObject(i).optString("id").toString(),
                                        response.getJSONObject(i).optString("title").toString(),
                                        response.getJSONObject(i).optString("content").toString(),
                                        null,
                                        response.getJSONObject(i).optInt("advices")));

                                for (int j = 0; j < response.getJSONObject(i).getJSONArray("categories").length(); j++) {
                                    category = manageCategory(category);
                                    if (!categories.contains(category)) {
                                        categories.add(category);
                                    }
                                    articles.get(articles.size() - 1).addCategory(category);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                if (articles != null) {
                    // Hides the spinner, attaches the adapter only now that the lists are filled,
                    // and enables the menu through articlesLoaded.
                    hideLoading();
                    viewPager.setAdapter(pagerAdapter);
                    articlesLoaded = true;
                    /*
                     * Check if the intent started contains some extras
                     * */

                    int infonumber = getIntent().getIntExtra("infonumber", 0);
                    // The home pager names the tapped article by its id.
                    for (int k = 0; k < articles.size(); k++)
                        if (articles.get(k).getId().equals(getIntent().getStringExtra("articleid")))
                            infonumber = k + 1;
                    // infonumber is a 1-based index into the general list: the id match above
                    // overrides the "infonumber" extra, and when no id matches the extra is used
                    // as given, with 0 opening nothing. Values 1 to 3 open articles 0 to 2
                    // directly. For example a matching id at index 4 gives 5, which the default
                    // branch handles.
                    switch (infonumber) {
                        case 1:
                            // Before opening, the article is recorded as read: an unknown id gets
                            // a new read row, a stored unread row is updated to read, and a row
                            // already read is left unchanged.
                            if (!isArticleInDB(articles.get(0).getId()))
                                addArticleToViewed(articles.get(0).getId());
                            else if (existingArticleInDBToBeRead(articles.get(0).getId())) {
                                existingArticleInDBUpdate(articles.get(0).getId());
                            }
                            // The chosen Article is passed as a Serializable extra under "article"
                            // to WebViewActivity; the intent and bundle are kept in fields and
                            // replaced on each launch.
                            webViewIntent = new Intent(TabsActivity.this, WebViewActivity.class);

                            extras = new Bundle();
                            extras.putSerializable("article", articles.get(0));

                            webViewIntent.putExtras(extras);

                            startActivity(webViewIntent);
                            break;
                        case 2:
                            if (!isArticleInDB(articles.get(1).getId()))
                                addArticleToViewed(articles.get(1).getId());
                            else if (existingArticleInDBToBeRead(articles.get(1).getId())) {
                                existingArticleInDBUpdate(articles.get(1).getId());
                            }

                            webViewIntent = new Intent(TabsActivity.this, WebViewActivity.class);
                            extras = new Bundle();
                            extras.putSerializable("article", articles.get(1));
                            webViewIntent.putExtras(extras);
                            startActivity(webViewIntent);
                            break;
                        case 3:
                            if (!isArticleInDB(articles.get(2).getId()))
                                addArticleToViewed(articles.get(2).getId());
                            else if (existingArticleInDBToBeRead(articles.get(2).getId())) {
                                existingArticleInDBUpdate(articles.get(2).getId());
                            }

                            webViewIntent = new Intent(TabsActivity.this, WebViewActivity.class);
                            extras = new Bundle();
                            extras.putSerializable("article", articles.get(2));
                            webViewIntent.putExtras(extras);
                            startActivity(webViewIntent);
                            break;
                        default:
                            // Values above 3 open an article only when it is within the list and
                            // its id equals the "articleid" extra, so a bare number such as 7 with
                            // no matching id opens nothing.
                            if (infonumber > 3 && infonumber <= articles.size()
                                    && articles.get(infonumber - 1).getId().equals(getIntent().getStringExtra("articleid"))) {
                                Article tapped = articles.get(infonumber - 1);
                                if (!isArticleInDB(tapped.getId()))
                                    addArticleToViewed(tapped.getId());
                                else if (existingArticleInDBToBeRead(tapped.getId())) {
                                    existingArticleInDBUpdate(tapped.getId());
                                }

                                webViewIntent = new Intent(TabsActivity.this, WebViewActivity.class);
                                extras = new Bundle();
                                extras.putSerializable("article", tapped);
                                webViewIntent.putExtras(extras);
                                startActivity(webViewIntent);
                            }
                            break;
                    }

                }
            }

            // A failure with no body, as when the server cannot be reached, arrives here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, org.json.JSONObject res) {
                // Hands over with a null body so both failure callbacks share one path.
                onFailure(statusCode, headers, (String) null, t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // Hides the spinner, shows a network-error toast with the status code, and shows
                // the retry button.
                hideLoading();
                Toast.makeText(TabsActivity.this, getString(R.string.no_network) + " - " + statusCode, Toast.LENGTH_LONG).show();
                final Button tryAgain = (Button) findViewById(R.id.button_tryagain);
                tryAgain.setVisibility(View.VISIBLE);
                tryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying hides the button, shows the spinner, starts a new request and
                        // clears articlesLoaded, so menu taps are ignored again until the new
                        // reply is parsed.
                        tryAgain.setVisibility(View.GONE);
                        showLoading();
                        loadArticles();
                        articlesLoaded = false;
                    }
                });
            }
        });
    }


    /**
     * Hides the content container while the spinner is shown, so the pager is not visible during a
     * load.
     */
    private void showLoading() {
        findViewById(R.id.container).setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    /**
     * Hides the spinner and makes the content container visible again; called on both success and
     * failure.
     */
    private void hideLoading() {
        loadingIndicator.hide();
        findViewById(R.id.container).setVisibility(View.VISIBLE);
    }


    /**
     * The getters below return the same list instances the load fills, not copies, so callers see
     * later additions and any change they make affects this activity.
     */
    public ArrayList<Article> getArticles() {
        return articles;
    }

    public ArrayList<Article> getArticles_primosoccorso() {
        return articles_primo_soccorso;
    }

    public ArrayList<String> getArticle_categories() {
        return categories;
    }

}
