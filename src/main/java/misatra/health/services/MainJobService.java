package misatra.health.services;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import misatra.health.Constants;
import misatra.health.NotificationCenter;
import misatra.health.Utils;
import misatra.health.db.DBHelper;
import misatra.health.objects.Article;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * The service job is to retrieve the answer to the http call
 * and analyze its contents to check if there is any new article
 * if new articles are found, then a notification is added to the notifications tray;
 * it also shows the period monitoring notification
 */
public class MainJobService extends JobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        // Job id 10000 is kept apart from the ids of the other job classes in this package.
        enqueueWork(context, MainJobService.class, 10000, work);
    }


    @Override
    protected void onHandleWork(Intent intent) {
        // Handles two actions: the article check, and the period monitoring notification.
        if (intent != null && intent.getAction() != null){
            if("actionCheckForArticles".equals(intent.getAction())) {
                checkForArticles();

            } else if ("actionNotifyPeriod".equals(intent.getAction())){
                controlPeriod();

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** Latest article parsed to be notified to user */
    Article latestArticle;
    final Handler handler = new Handler();

    /** Checks if the selected article is already in the database
     *
     * @param articleId
     * @return true if the article is in the database
     */
    public boolean isArticleInDB(String articleId){
        DBHelper helper = new DBHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        String q = "SELECT * FROM articles WHERE _id =?";
        Cursor cFound = db.rawQuery(q, new String[] { articleId });

        boolean found = (cFound.getCount() > 0);
        cFound.close();
        helper.close();
        return found;
    }

    /** Gets the latest article by parsing the blog articles retrieved by the API "get_articles" of the wordpress plugin
     *
     */
    public void checkForArticles(){
        if (Utils.isOnline(this)){
            // The synchronous client completes the request and onSuccess on the worker thread
            // before onHandleWork returns.
            SyncHttpClient httpClient = new SyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("lang", Utils.getLanguage());

            httpClient.post(Constants.LINK_ARTICOLI, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int responseCode, Header[] headers, JSONArray jsonArticles) {
                    if (jsonArticles != null) {
                        for (int arrayIndex = 0; arrayIndex < jsonArticles.length(); arrayIndex++) {
                            try {

                                // Entries with no categories are skipped; a missing "categories"
                                // key only skips that entry through JSONException.
                                if (jsonArticles.getJSONObject(arrayIndex).getJSONArray("categories").length() > 0) {
                                    latestArticle = new Article(jsonArticles.getJSONObject(arrayIndex).optString("id").toString(),
                                            jsonArticles.getJSONObject(arrayIndex).optString("title").toString(),
                                            jsonArticles.getJSONObject(arrayIndex).optString("content").toString(),
                                            null,
                                            jsonArticles.getJSONObject(arrayIndex).optInt("advices"));

                                    // if article is not in db, then show a new notification about it
                                    boolean articleIsInDB = isArticleInDB(latestArticle.getId());

                                    // Every article not in the database gets its own notification.
                                    // Nothing here stores it, so it is notified again on each run
                                    // until it appears in the articles table.
                                    if (!articleIsInDB) {
                                        NotificationCenter.showNotification_NewArticles(MainJobService.this, latestArticle);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                // Failures are ignored and not retried.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // got failure
                }


            });

        }
    }

    /*
     *   function to display a notification for period monitoring
     */
    public void controlPeriod(){
        NotificationCenter.showNotification_PeriodMonitoring(this);
    }
}
