/*
 * Downloads the seasonal food catalogue with an HTTP POST and sorts its items into twelve month
 * buckets, split into fruit, vegetable and fish lists. It then shows the SeasonalFoods fragment;
 * public getters expose the buckets and the month names. While the request runs, a loading
 * indicator replaces the main container, and on failure a retry button calls loadFoods again. Menu
 * actions are blocked by canClick until a load succeeds, and item details are pushed as back-stack
 * fragments over the main container.
 */
package misatra.health.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import misatra.health.fragments.SeasonalFoodFragment;
import misatra.health.fragments.SeasonalFoods;
import misatra.health.objects.FruitFishVegs;
import misatra.health.objects.Month;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class SeasonalFoodsActivity extends AppCompatActivity {

    /**
     * Twelve localized month names in calendar order, built in onCreate; index i names the bucket
     * at index i of months, since both start with 0.
     */
    String[] monthNames;
    AVLoadingIndicatorView loadingView;
    /**
     * Rebuilt as buckets 0 to 11 on every successful response.
     */
    ArrayList<Month> months = new ArrayList<>();
    ArrayList<FruitFishVegs> foodItems = new ArrayList<>();
    /**
     * False until a response has been processed, and set false again after a failure; it gates
     * onOptionsItemSelected.
     */
    private boolean canClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foods);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.loadingindicatorview);
        monthNames = new String[]{getString(R.string.gennaio), getString(R.string.febbraio), getString(R.string.marzo), getString(R.string.aprile), getString(R.string.maggio), getString(R.string.giugno), getString(R.string.luglio), getString(R.string.agosto), getString(R.string.settembre), getString(R.string.ottobre), getString(R.string.novembre), getString(R.string.dicembre)};
        loadFoods();
    }

    public void goToDetail(FruitFishVegs item) {
        // The detail is added on top of R.id.main rather than replacing it, with a back-stack
        // entry so back removes only the detail.
        getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.main, SeasonalFoodFragment.newInstance(item), null).commit();
    }


    @Override
    public void onBackPressed() {
        // Pops an open detail fragment first; the activity finishes only when no detail is open.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else
            finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While canClick is false, home and info do nothing here and the event goes straight to
        // super.
        if (canClick) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Home is routed through onBackPressed, so it closes an open detail before
                    // leaving the activity.
                    onBackPressed();
                    return true;
                case R.id.info:
                    InfoBottomSheetDialogFragment.newInstance("food").show(getSupportFragmentManager(), null);
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the request asynchronously; the callbacks below run later and either build the buckets
     * or report the failure. The only parameter sent is the language from Utils.getLanguage.
     */
    public void loadFoods() {
        foodItems.clear();
        showLoading();
        String URL = Constants.LINK_FOODS;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();

        requestParams.put("lang", Utils.getLanguage());
        client.post(URL, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Buckets are recreated from scratch, so a repeated load never duplicates items.
                months.clear();
                months.add(new Month(0));
                months.add(new Month(1));
                months.add(new Month(2));
                months.add(new Month(3));
                months.add(new Month(4));
                months.add(new Month(5));
                months.add(new Month(6));
                months.add(new Month(7));
                months.add(new Month(8));
                months.add(new Month(9));
                months.add(new Month(10));
                months.add(new Month(11));

                // For each bucket, every item is scanned and its months array is checked for a
                // value equal to the bucket's getMonth(). Month values arrive as strings and are
                // parsed with Integer.parseInt. An item listing "3" and "4" is therefore added to
                // both buckets whose getMonth() returns 3 and 4, and an item with any other type
                // value is added nowhere.
                for (int i = 0; i < months.size(); i++) {
                    for (int k = 0; k < response.length(); k++) {
                        try {
                            JSONArray jsonArr = response.getJSONObject(k).getJSONArray("months");
                            for (int j = 0; j < jsonArr.length(); j++) {
                                if (months.get(i).getMonth() == Integer.parseInt((String) jsonArr.get(j))) {
                                    // type: 1 fruit, 2 vegetable, 3 fish
                                    if (Integer.parseInt(response.getJSONObject(k).getString("type").toString()) == 1)
                                        months.get(i).addFruit(Integer.parseInt(response.getJSONObject(k).getString("id").toString()),
                                                response.getJSONObject(k).getString("title").toString(),
                                                response.getJSONObject(k).getString("content").toString(),
                                                Integer.parseInt(response.getJSONObject(k).getString("type").toString()),
                                                response.getJSONObject(k).getString("nome_scientifico").toString(),
                                                response.getJSONObject(k).getString("famiglia_e_simili").toString(),
                                                response.getJSONObject(k).getString("curiosita").toString(),
                                                response.getJSONObject(k).getString("valori").toString(),
                                                response.getJSONObject(k).getString("benefici").toString(),
                                                response.getJSONObject(k).getString("come_cucinarli").toString(),
                                                response.getJSONObject(k).getString("riconoscere_i_migliori").toString(),
                                                response.getJSONObject(k).getString("controindicazioni").toString());
                                    else if (Integer.parseInt(response.getJSONObject(k).getString("type").toString()) == 2)
                                        months.get(i).addVegetable(Integer.parseInt(response.getJSONObject(k).getString("id").toString()),
                                                response.getJSONObject(k).getString("title").toString(),
                                                response.getJSONObject(k).getString("content").toString(),
                                                Integer.parseInt(response.getJSONObject(k).getString("type").toString()),
                                                response.getJSONObject(k).getString("nome_scientifico").toString(),
                                                response.getJSONObject(k).getString("famiglia_e_simili").toString(),
                                                response.getJSONObject(k).getString("curiosita").toString(),
                                                response.getJSONObject(k).getString("valori").toString(),
                                                response.getJSONObject(k).getString("benefici").toString(),
                                                response.getJSONObject(k).getString("come_cucinarli").toString(),
                                                response.getJSONObject(k).getString("riconoscere_i_migliori").toString(),
                                                response.getJSONObject(k).getString("controindicazioni").toString());
                                    else if (Integer.parseInt(response.getJSONObject(k).getString("type").toString()) == 3)
                                        months.get(i).addFish(Integer.parseInt(response.getJSONObject(k).getString("id").toString()),
                                                response.getJSONObject(k).getString("title").toString(),
                                                response.getJSONObject(k).getString("content").toString(),
                                                Integer.parseInt(response.getJSONObject(k).getString("type").toString()),
                                                response.getJSONObject(k).getString("nome_scientifico").toString(),
                                                response.getJSONObject(k).getString("famiglia_e_simili").toString(),
                                                response.getJSONObject(k).getString("curiosita").toString(),
                                                response.getJSONObject(k).getString("valori").toString(),
                                                response.getJSONObject(k).getString("benefici").toString(),
                                                response.getJSONObject(k).getString("come_cucinarli").toString(),
                                                response.getJSONObject(k).getString("riconoscere_i_migliori").toString(),
                                                response.getJSONObject(k).getString("controindicazioni").toString());
                                }
                            }
                        } catch (JSONException e) {
                            // A JSONException, such as a missing key or a wrong type, abandons
                            // only the current item for the current bucket; the loops go on with
                            // the next item.
                            e.printStackTrace();
                        }
                    }
                }
                // Each category list in each bucket is sorted by getName with String.compareTo,
                // which is case-sensitive, so names starting with an uppercase letter sort before
                // those starting with a lowercase letter.
                for (int i = 0; i < months.size(); i++) {
                    Collections.sort(months.get(i).getFruits(), new Comparator<FruitFishVegs>() {
                        @Override
                        public int compare(FruitFishVegs f1, FruitFishVegs f2) {
                            return f1.getName().compareTo(f2.getName());
                        }
                    });
                    Collections.sort(months.get(i).getFishes(), new Comparator<FruitFishVegs>() {
                        @Override
                        public int compare(FruitFishVegs f1, FruitFishVegs f2) {
                            return f1.getName().compareTo(f2.getName());
                        }
                    });
                    Collections.sort(months.get(i).getVegetables(), new Comparator<FruitFishVegs>() {
                        @Override
                        public int compare(FruitFishVegs f1, FruitFishVegs f2) {
                            return f1.getName().compareTo(f2.getName());
                        }
                    });
                }
                // The indicator is hidden and the menu enabled before the list fragment is shown.
                hideLoading();
                canClick = true;
                // The commit allows state loss, so the list is still shown when the response
                // arrives after the activity has saved its state, for example while it is in the
                // background. Any other exception is swallowed so the callback cannot crash.
                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main, SeasonalFoods.newInstance(), "main").commitAllowingStateLoss();
                } catch (Exception ignored) {
                }
            }

            // A failure with no body, as when the server cannot be reached, arrives here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject response) {
                onFailure(statusCode, headers, (String) null, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On any failure the indicator goes away, menu actions are blocked and a retry
                // button appears.
                hideLoading();
                canClick = false;
                Toast.makeText(SeasonalFoodsActivity.this, R.string.errorConnectionFailed, Toast.LENGTH_LONG).show();
                final Button tryAgainButton = (Button) findViewById(R.id.button_tryagain);
                tryAgainButton.setVisibility(View.VISIBLE);
                // Clicking hides the button and restarts the request; a later failure shows the
                // button again and sets a fresh listener.
                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryAgainButton.setVisibility(View.GONE);
                        showLoading();
                        loadFoods();
                    }
                });
            }
        });
    }


    /**
     * Hides the content container while loading, so old or partly built content is not visible.
     */
    private void showLoading() {
        findViewById(R.id.main).setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.show();
    }

    private void hideLoading() {
        loadingView.hide();
        findViewById(R.id.main).setVisibility(View.VISIBLE);
    }

    /**
     * Returned by reference and filled in onCreate.
     */
    public String[] getMonthsNames() {
        return monthNames;
    }

    /**
     * Returned by reference; its contents are replaced on each successful load.
     */
    public ArrayList<Month> getMonths() {
        return months;
    }
}
