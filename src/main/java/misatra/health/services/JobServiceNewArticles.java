package misatra.health.services;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
 * if new articles are found, then a notification is added to the notifications tray,
 * and these articles are added to the viewed ones
 */
public class JobServiceNewArticles extends JobIntentService {

    /**
     * Each JobIntentService class here keeps its own job id: 10000 for MainJobService, 10001 for
     * JobServicePeriod, 10002 for this one.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, JobServiceNewArticles.class, 10002, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Only "actionCheckForArticles" does any work; other actions are dropped.
        if (intent != null && intent.getAction() != null && "actionCheckForArticles".equals(intent.getAction())){
            checkForArticles();
        }
    }

    /** Latest article parsed to be notified to user */
    Article latestArticle;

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
        try {
            return (cFound.getCount() > 0);
        } finally {
            cFound.close();
            helper.close();
        }
    }

    /** Gets the latest article by parsing the blog articles retrieved by the API "get_articles" of the wordpress plugin
     *
     */
    public void checkForArticles(){
        if (Utils.isOnline(this)){
            // With the synchronous client, the request and onSuccess both finish on the job's
            // worker thread before onHandleWork returns, so the job stays alive for the whole
            // check.
            SyncHttpClient httpClient = new SyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("lang", Utils.getLanguage());

            httpClient.post(Constants.LINK_ARTICOLI, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int responseCode, Header[] headers, JSONArray jsonArticles) {
                    if (jsonArticles != null) {
                        for (int arrayIndex = 0; arrayIndex < jsonArticles.length(); arrayIndex++) {
                            try {
                                // Entries with no categories are skipped, but the inner pass below
                                // does not filter them.
                                if (jsonArticles.getJSONObject(arrayIndex).getJSONArray("categories").length() > 0) {
                                    latestArticle = new Article(jsonArticles.getJSONObject(arrayIndex).optString("id").toString(),
                                            jsonArticles.getJSONObject(arrayIndex).optString("title").toString(),
                                            jsonArticles.getJSONObject(arrayIndex).optString("content").toString(),
                                            null,
                                            jsonArticles.getJSONObject(arrayIndex).optInt("advices"));

                                    // if article is not in db, then show a new notification about it
                                    boolean articleIsInDB = isArticleInDB(latestArticle.getId());

                                    // The first article not yet in the database is the one
                                    // notified.
                                    if (!articleIsInDB) {
                                        //show only the latest article notification
                                        NotificationCenter.showNotification_NewArticles(JobServiceNewArticles.this, latestArticle);
                                        // reuses the outer index, so the outer loop starts again afterwards
                                        for (arrayIndex = jsonArticles.length()-1; arrayIndex >= 0; arrayIndex--) {
                                            // This pass walks from the last entry to the first,
                                            // covering every entry, including ones with no
                                            // categories.
                                            latestArticle = new Article(jsonArticles.getJSONObject(arrayIndex).optString("id").toString(),
                                                    jsonArticles.getJSONObject(arrayIndex).optString("title").toString(),
                                                    jsonArticles.getJSONObject(arrayIndex).optString("content").toString(),
                                                    null,
                                                    jsonArticles.getJSONObject(arrayIndex).optInt("advices"));

                                            // The value is checked again for each entry, since the
                                            // flag from the outer check refers to another article.
                                            articleIsInDB = isArticleInDB(latestArticle.getId());
                                            //articles not in db are added to the viewed ones
                                            if (!articleIsInDB) {
                                                // Only ids not already in the articles table are
                                                // passed on as viewed.
                                                NotificationCenter.addArticleToViewed(JobServiceNewArticles.this, latestArticle.getId());
                                            }
                                        }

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
}
