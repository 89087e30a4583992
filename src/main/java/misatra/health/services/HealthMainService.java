package misatra.health.services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import misatra.health.Constants;
import misatra.health.NotificationCenter;
import misatra.health.Utils;
import misatra.health.db.DBHelper;
import misatra.health.objects.Article;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * the service checks the blog articles when it is started or bound
 * with the "check for articles" action
 */

public class HealthMainService extends Service {

    /**
     * Lets an activity bound in the same process get this service instance directly.
     */
    public class LocalBinder extends Binder {
        public HealthMainService getServerInstance() {
            return HealthMainService.this;
        }
    }

    /** Latest article parsed to be notified to user */
    Article latestArticle;

    public HealthMainService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        /** Local Binder that communicates with activities */
        IBinder binder = new LocalBinder();
        // A switch on a String compares with equals, so a missing action is switched on as an
        // empty string.
        switch (intent.getAction() != null ? intent.getAction() : ""){
            case "actionCheckForArticles":{
                System.out.println("test2");
                if (intent != null && intent.getAction() != null && "actionCheckForArticles".equals(intent.getAction())){
                    checkForArticles();
                }
                break;
            }
        }
        return binder;
    }

    /** Checks for articles when started with the "check for articles" action */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null && "actionCheckForArticles".equals(intent.getAction())){
            checkForArticles();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /** Checks if the selected article is already in the database
     *
     * @param articleId
     * @return true if the article is in the database
     */
    public boolean isArticleInDB(String articleId){
        // Each call opens its own helper and runs its own query, once per article in the response.
        DBHelper helper = new DBHelper(this);
        SQLiteDatabase db = helper.getWritableDatabase();
        String q = "SELECT * FROM articles WHERE _id =?";
        Cursor cFound = db.rawQuery(q, new String[] { articleId });

        // Any matching row counts; ids are bound and compared as strings.
        boolean found = (cFound.getCount() > 0);
        cFound.close();
        helper.close();
        return found;
    }

    /** Gets the latest article by parsing the blog articles retrieved by the API "get_articles" of the wordpress plugin
     *
     */
    public void checkForArticles(){
        // When offline the check is skipped entirely, with no retry.
        if (Utils.isOnline(this)){
            // The asynchronous client returns at once; onSuccess runs later, after this method has
            // returned.
            AsyncHttpClient httpClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("lang", Utils.getLanguage());

            // The current language is sent as "lang"; this handler only processes a JSON array
            // body.
            httpClient.post(Constants.LINK_ARTICOLI, params, new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(int responseCode, Header[] headers, JSONArray jsonArticles) {
                    if (jsonArticles != null) {
                        for (int arrayIndex = 0; arrayIndex < jsonArticles.length(); arrayIndex++) {
                            try {
                                // Entries with an empty category list are skipped. A missing
                                // "categories" key throws JSONException, which skips only that
                                // entry.
                                if (jsonArticles.getJSONObject(arrayIndex).getJSONArray("categories").length() > 0) {
                                    // optString gives an empty string for a missing field, and
                                    // optInt gives 0 for a missing "advices".
                                    latestArticle = new Article(jsonArticles.getJSONObject(arrayIndex).optString("id").toString(),
                                            jsonArticles.getJSONObject(arrayIndex).optString("title").toString(),
                                            jsonArticles.getJSONObject(arrayIndex).optString("content").toString(),
                                            null,
                                            jsonArticles.getJSONObject(arrayIndex).optInt("advices"));

                                    // if article is in db, only its title is printed
                                    boolean articleIsInDB = isArticleInDB(latestArticle.getId());
                                    if (articleIsInDB) {
                                        System.out.println(latestArticle.getTitle().toString());

                                    } else {
                                        //only the latest article will be notified
                                        if (arrayIndex < 1) {
                                            //show notification of articles
                                            System.out.println("nessun nuovo articolo "+Calendar.getInstance().getTime().toString());
                                            // Only index 0 of the array can be notified, and only
                                            // when that article is not in the database yet.
                                            NotificationCenter.showNotification_NewArticles(HealthMainService.this, latestArticle);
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
