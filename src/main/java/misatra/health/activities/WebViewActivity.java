/*
 * Shows one Article from the launching intent as HTML in a WebView, and lets the user toggle its
 * read flag, pin it, recommend it once and share it from the options menu. Each flag is a column
 * of the articles table (letto, preferito, consigliato) that holds the string 'true' or 'false'.
 * Checks read the table directly through a new DBHelper connection on each call, while changes go
 * through the content resolver at DBContentProvider.CONTENT_URI_ARTICOLI. Menu titles and icons
 * come from those checks when the menu is built or prepared, so they follow the stored state
 * rather than any field kept in the activity.
 */
package misatra.health.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.asynctasks.AsyncTaskSendAdvice;
import misatra.health.db.DBContentProvider;
import misatra.health.db.DBHelper;
import misatra.health.objects.Article;

public class WebViewActivity extends SlidingActivity {

    WebView webView;
    /**
     * Set once in initUI; every menu callback reads its id, so they depend on onCreate having
     * filled it.
     */
    Article article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initUI();

    }

    private void initUI(){
        // The intent must carry a Serializable Article under the key "article"; with no extras or
        // no such entry, this line or the next throws.
        article = (Article)getIntent().getExtras().getSerializable("article");
        setToolbar(Utils.initToolbar(this, true,String.valueOf(Utils.fromHtml(article.getTitle()))));
        getToolbar().setNavigationIcon(R.drawable.ic_close);

        webView = (WebView) findViewById(R.id.webview);
        // The client is attached before the data is loaded so the end of loading is caught; only then is the
        // loading indicator hidden and the WebView made visible.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webview, String m)
            {
                ((AVLoadingIndicatorView)findViewById(R.id.loadingindicatorview)).smoothToHide();
                webView.setVisibility(View.VISIBLE);
            }

        });
        // Non-breaking-space entities are dropped and each newline becomes an empty paragraph, so
        // "a\nb" renders as "a<p></p>b" with a paragraph gap instead of collapsed whitespace.
        String source = article.getData()
                .replaceAll("&nbsp;","")
                .replaceAll("\n", "<p></p>");

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadDataWithBaseURL(null, source, "text/html; charset=utf-8", "utf-8", null);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);


    }

    /**
     * Runs each time the menu is about to be shown, which keeps the read item's title in step with
     * the database after action_read_ornot has changed only the stored flag.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(existingArticleInDBToBeRead(article.getId())){
            menu.findItem(R.id.action_read_ornot).setTitle(getString(R.string.actionMarkRead));
        }else{
            menu.findItem(R.id.action_read_ornot).setTitle(getString(R.string.actionMarkUnread));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_webview, menu);
        // An unread article (a row with letto='false') gets the actionMarkRead title; every other
        // case, including an id with no row, gets actionMarkUnread.
        if(existingArticleInDBToBeRead(article.getId())){
            menu.findItem(R.id.action_read_ornot).setTitle(getString(R.string.actionMarkRead));
        }else{
            menu.findItem(R.id.action_read_ornot).setTitle(getString(R.string.actionMarkUnread));
        }

        // Title and icon are chosen together so both describe what the next tap will do.
        if(existingArticleInDBIsFavorite(article.getId())){
            menu.findItem(R.id.action_add_remove_pinned).setTitle(getString(R.string.actionUnpin));
            menu.findItem(R.id.action_add_remove_pinned).setIcon(ContextCompat.getDrawable(this, R.drawable.unpin));
        }else{
            menu.findItem(R.id.action_add_remove_pinned).setTitle(getString(R.string.actionPin));
            menu.findItem(R.id.action_add_remove_pinned).setIcon(ContextCompat.getDrawable(this, R.drawable.pin));
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true when a row with this _id has letto='false'; the result depends only on
     * moveToFirst, and both the cursor and the connection are closed before returning. The two
     * sibling checks below follow the same pattern for preferito and consigliato.
     */
    public boolean existingArticleInDBToBeRead(String id) {
        SQLiteDatabase db = new DBHelper(this).getWritableDatabase();
        boolean ret = true;
        Cursor cur = db.rawQuery("SELECT * FROM articles WHERE letto='false' AND _id =?",
                new String[]{id});
        if (cur.moveToFirst()) {
            while (cur.moveToNext()) {

            }

        } else
            ret = false;

        cur.close();
        db.close();
        return ret;
    }

    /**
     * The id is written straight into the selection string, so a bare value such as "42" gives the
     * selection "_id=42".
     */
    public void updateArticleToViewed(String id){
        ContentValues cv = new ContentValues();
        cv.put("letto","true");
        getContentResolver().update(DBContentProvider.CONTENT_URI_ARTICOLI, cv, "_id="+id, null);
    }

    /**
     * Inverse of updateArticleToViewed: sets letto back to 'false'.
     */
    public void removeArticleFromViewed(String id){
        ContentValues cv = new ContentValues();
        cv.put("letto","false");
        getContentResolver().update(DBContentProvider.CONTENT_URI_ARTICOLI, cv, "_id="+id, null);
    }
    /**
     * Home closes the view; every other action ends at super.onOptionsItemSelected rather than
     * returning true itself.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_add_remove_pinned:{

                // Flips preferito and updates the clicked item in place, because
                // onPrepareOptionsMenu refreshes only the read title.
                if(existingArticleInDBIsFavorite(article.getId())){
                    removeFromFavorites(article.getId());
                    item.setIcon(R.drawable.pin);
                    item.setTitle(getString(R.string.actionPin));
                }else{
                    addToFavorites(article.getId());
                    item.setTitle(getString(R.string.actionUnpin));
                    item.setIcon(R.drawable.unpin);

                }
                break;
            }
            case R.id.action_advice:{
                // The advice request runs asynchronously while the article is marked consigliato
                // at once, so a second tap shows the already-recommended toast even before the
                // request finishes.
                if(!existingArticleInDBIsRecommended(article.getId())) {
                    new AsyncTaskSendAdvice(this, article.getId()).execute();
                    addArticleToRecommended(article.getId());
                }else{
                    Toast.makeText(this, getString(R.string.errorAlreadyRecommended), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.action_read_ornot:{
                // An unread article becomes read and any other becomes unread; the title catches
                // up in onPrepareOptionsMenu.
                if(existingArticleInDBToBeRead(article.getId()))
                    updateArticleToViewed(article.getId());
                else
                    removeArticleFromViewed(article.getId());
                break;
            }
            case R.id.action_share:{
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The subject carries the title as stored, while the body uses it after
                // Utils.fromHtml.
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" " + getString(R.string.dash)+" " + article.getTitle());
                intent.putExtra(Intent.EXTRA_TEXT, Utils.fromHtml(article.getTitle())+" "+getString(R.string.dash)+" "+ getString(R.string.actionShareBody));
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.actionShare)));
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * A missing row counts as not pinned, the same as preferito='false'.
     */
    public boolean existingArticleInDBIsFavorite(String id) {
        SQLiteDatabase db = new DBHelper(this).getWritableDatabase();
        boolean ret = true;
        Cursor cur = db.rawQuery("SELECT * FROM articles WHERE preferito='true' AND _id =?",
                new String[]{id});
        if (cur.moveToFirst()) {
            while (cur.moveToNext()) {

            }

        } else
            ret = false;

        cur.close();
        db.close();
        return ret;
    }


    public void addToFavorites(String id){
        ContentValues cv = new ContentValues();
        cv.put("preferito","true");
        getContentResolver().update(DBContentProvider.CONTENT_URI_ARTICOLI, cv, "_id="+id, null);
    }

    public void removeFromFavorites(String id){
        ContentValues cv = new ContentValues();
        cv.put("preferito","false");
        getContentResolver().update(DBContentProvider.CONTENT_URI_ARTICOLI, cv, "_id="+id, null);
    }

    /**
     * Only ever sets consigliato to 'true'; nothing in this view sets it back.
     */
    public void addArticleToRecommended(String articleId){
        ContentValues cv = new ContentValues();
        cv.put("consigliato","true");
        getContentResolver().update(DBContentProvider.CONTENT_URI_ARTICOLI, cv, "_id="+articleId, null);
    }

    /**
     * Checked before advice is sent, so the article is recommended at most once from this view for
     * as long as the flag stays 'true'.
     */
    public boolean existingArticleInDBIsRecommended(String id) {
        SQLiteDatabase db = new DBHelper(this).getWritableDatabase();
        boolean ret = true;
        Cursor cur = db.rawQuery("SELECT * FROM articles WHERE consigliato='true' AND _id =?",
                new String[]{id});
        if (cur.moveToFirst()) {
            while (cur.moveToNext()) {

            }

        } else
            ret = false;

        cur.close();
        db.close();
        return ret;
    }

}
