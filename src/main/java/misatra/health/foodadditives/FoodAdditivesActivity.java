/*
 * Runs the food additives screen. It fetches the additive list from a server, sorts it by name,
 * copies names into the string_search table for lookup, then swaps in the list fragment. Intent
 * extras pick the first view: a "uri" extra shows the picture OCR fragment, and a true "OCR" flag
 * shows the other OCR fragment. Anything else, including no extras at all, starts the download.
 * Fragments read the shared list through getBad_ingredients or getAdditives, and recognized text
 * comes back through sendText, which collects candidate words in ocrResults.
 */
package misatra.health.foodadditives;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import misatra.health.Constants;
import misatra.health.MyHelper;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.db.DBHelper;
import misatra.health.foodadditives.ocr.FragmentOCRDetect;
import misatra.health.foodadditives.ocr.PicFragmentOCRDetect;
import misatra.health.foodadditives.ocr.TextReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class FoodAdditivesActivity extends AppCompatActivity implements FoodAdditivesListener, TextReceiver {

    /**
     * Distinct words of more than two characters taken from recognized text, each marked
     * DB_NOTEXISTS when added.
     */
    ArrayList<OCRFound> ocrResults = new ArrayList<>();
    /**
     * One list object, cleared and refilled by every load; getBad_ingredients hands out this live
     * list, while getAdditives hands out a copy.
     */
    ArrayList<FoodAdditive> badIngredients = new ArrayList<>();
    AVLoadingIndicatorView loadingIndicator;
    boolean loading = false;

    public ArrayList<FoodAdditive> getBad_ingredients() {
        return badIngredients;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_additives);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loadingindicatorview);

        // getExtras() returns null for an intent without extras, and the resulting
        // NullPointerException lands in the catch, which falls back to loading the list.
        try {
            // Only whether "uri" is present decides the branch here; its value is not used in this
            // method.
            String bitmap = getIntent().getExtras().getString("uri");
            if (bitmap != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.main,
                        PicFragmentOCRDetect.newInstance()).commit();
            } else {
                if (getIntent().getExtras().getBoolean("OCR")) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.
                            main, FragmentOCRDetect.newInstance()).commit();
                } else {
                    loadBadIngredients(this, true);
                }
            }
        } catch (Exception e) {
            loadBadIngredients(this, true);
        }
    }

    /**
     * Hides the fragment container while the indicator spins; hideLoading reverses both steps.
     */
    public void showLoading() {
        findViewById(R.id.main).setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.show();
    }

    public void hideLoading() {
        loadingIndicator.hide();
        findViewById(R.id.main).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Pops fragments off the back stack first and finishes the activity only when the stack is
        // empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Clears the list, then posts the language to the server and returns at once; the list is
     * filled later, in the success callback. On success, listener.dataLoaded runs, and when the
     * listener is this activity, that hides the indicator. loadingOn decides whether the indicator
     * is shown here and hidden again on failure.
     */
    public ArrayList<FoodAdditive> loadBadIngredients(final FoodAdditivesListener listener, boolean loadingOn) {
        badIngredients.clear();

        if (loadingOn) showLoading();

        // Final copy so the anonymous handler can read the flag.
        final boolean letSLoad = loadingOn;
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("lang", Utils.getLanguage());
        client.post(Constants.LINK_GET_FOODADDITIVES_QUICK, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                if (response != null) {
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            // optInt gives 0 for a missing id and optString gives "" for a missing
                            // key, so a missing danger fails the parse and becomes level 0.
                            badIngredients.add(new FoodAdditive(
                                    response.getJSONObject(i).optInt("id")
                                    , response.getJSONObject(i).optString("title").toString()
                                    , null
                                    , response.getJSONObject(i).optString("danger").toString()
                                    , response.getJSONObject(i).optString("category").toString()
                                    , response.getJSONObject(i).optString("subcategory").toString()
                            ));
                            // optString never returns null, so alternative names are at least ""
                            // and the toLowerCase below cannot meet null.
                            badIngredients.get(i).setAlternativeNames(response.getJSONObject(i).optString("alternative_names").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Case-insensitive by name, so "acid" sorts before "Benzoate"; sorting
                        // before the database write keeps each stored position equal to the index
                        // in the sorted list.
                        Collections.sort(badIngredients, new Comparator<FoodAdditive>() {
                            @Override
                            public int compare(FoodAdditive o1, FoodAdditive o2) {
                                return o1.getName().compareToIgnoreCase(o2.getName());
                            }
                        });
                        // Emptying the table first keeps rows from an earlier load from mixing
                        // with this one.
                        MyHelper.Companion.deleteAllRowsInTable(new DBHelper(getBaseContext()), DBHelper.TABLE_STRINGSEARCH_TEMP);
                        DBHelper db = new DBHelper(getBaseContext());
                        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
                        for (int j = 0; j < badIngredients.size(); j++) {
                            ContentValues cv = new ContentValues();
                            // Names are stored lowercased so lookups can match regardless of case.
                            cv.put("temp_string1", badIngredients.get(j).getName().toLowerCase());
                            cv.put("temp_string2", badIngredients.get(j).getAlternativeNames().toLowerCase());
                            // Position in the sorted list, e.g. the third additive gets 2; it
                            // lands in a text column.
                            cv.put("temp_string3", j);
                            sqLiteDatabase.insert(DBHelper.TABLE_STRINGSEARCH_TEMP, null, cv);
                        }
                        sqLiteDatabase.close();
                        listener.dataLoaded(badIngredients);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showErrorAndFinish(FoodAdditivesActivity.this, e);
                    }
                } else {
                    // A null array body is treated as an error and also closes the activity.
                    Utils.showErrorAndFinish(FoodAdditivesActivity.this, null);
                }
            }

            // A failure with no body, as when the server cannot be reached, arrives here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, org.json.JSONObject res) {
                // Passes a null body to the String overload, so both failure kinds share one path.
                onFailure(statusCode, headers, (String) null, t);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // Hides the indicator only if this load showed it.
                if (letSLoad)
                    hideLoading();
                loading = false;
                Toast.makeText(FoodAdditivesActivity.this, R.string.errorConnectionFailed,
                        Toast.LENGTH_LONG).show();
                // Shows a retry button; each failure installs a new click listener that hides the
                // button and starts a fresh load with the indicator on.
                final Button button = (Button)findViewById(R.id.button_tryagain);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        button.setVisibility(View.GONE);
                        showLoading();
                        loadBadIngredients(FoodAdditivesActivity.this, true);
                    }
                });
            }
        });
        // Returned before the callback runs, so at this point the list is normally still empty.
        return badIngredients;
    }

    public ArrayList<FoodAdditive> getAdditives() {
        // A shallow copy: the list is new, but the FoodAdditive objects are shared with
        // badIngredients.
        return (ArrayList<FoodAdditive>) badIngredients.clone();
    }

    @Override
    public void dataLoaded(ArrayList<FoodAdditive> data) {

        // Replaces whatever is in the main container with a new list fragment, then hides the
        // indicator.
        getSupportFragmentManager().beginTransaction().replace(R.id.main, new
                FoodAdditivesFragment()).commit();

        hideLoading();
    }

    @Override
    public void sendText(String textResult) {

        //Build a new arraylist of all the words analyzed from the picture and fill it with them

        String split = textResult.replaceAll(",", " ");
        String[] words = split.split(" ");
        for (int i = 0; i < words.length; i++) {
            String[] subString = words[i].split("\\n");
            for (int j = 0; j < subString.length; j++) {
                if (!presentInArraylist(ocrResults, subString[j]) && subString[j].length() > 2)
                    ocrResults.add(new OCRFound(subString[j], OCRFound.DB.DB_NOTEXISTS));
            }
        }

    }

    /**
     * Linear scan with case-sensitive equals, so "Salt" and "salt" count as different words; it
     * keeps scanning after a match, but the result is the same.
     */
    public boolean presentInArraylist(ArrayList<OCRFound> list, String word) {
        boolean present = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(word)) present = true;
        }
        return present;
    }
}
