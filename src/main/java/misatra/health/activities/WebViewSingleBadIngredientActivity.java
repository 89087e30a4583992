/*
 * Shows one FoodAdditive from the launching intent: its name in the toolbar, its alternative
 * names, category and subcategory as text, a coloured circle for its danger level, and a long
 * description fetched from a server and rendered as HTML in a WebView. initUI fills the local
 * fields first and then starts the request. The description arrives later in the success callback,
 * which stores it on the additive and calls showBadIngredientData to load it and replace the
 * progress bar with the WebView. Any failure to read the reply ends the activity through
 * Utils.showErrorAndFinish.
 */
package misatra.health.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import misatra.health.Constants;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.foodadditives.FoodAdditive;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewSingleBadIngredientActivity extends SlidingActivity {


    WebView webView;
    /**
     * Read from the intent extra "bad"; its get_id value keys the server request, and its data
     * field is filled from the reply.
     */
    FoodAdditive foodAdditive ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_singlebadingredient);
        initUI();
    }

    private void initUI() {
        foodAdditive = (FoodAdditive)getIntent().getExtras().getSerializable("bad");
        setToolbar(Utils.initToolbar(this, true,String.valueOf(Utils.fromHtml(foodAdditive.getName()))));
        getToolbar().setNavigationIcon(R.drawable.ic_close);
        ((TextView)findViewById(R.id.alternative_names)).setText(
                foodAdditive.getAlternativeNames());
        // An empty alternative-names string is replaced by the dash resource so the field never
        // shows blank; a null value would throw here.
        if(foodAdditive.getAlternativeNames().length() == 0)
            ((TextView)findViewById(R.id.alternative_names)).setText(
                    getString(R.string.dash));
        ((TextView)findViewById(R.id.category)).setText(
                foodAdditive.getCategory());
        ((TextView)findViewById(R.id.subcategory)).setText(
                foodAdditive.getSubcategory());
        webView = (WebView) findViewById(R.id.webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // The danger circle is set before the request starts, since it needs only the additive
        // already in hand.
        setupDanger();

        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // Must come after the WebView lookup above, because the reply handler loads into webView.
        getAdditiveFromServer(foodAdditive.get_id());


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_webview, menu);
        // Reuses the article view's menu and hides its first item; only home and share are handled
        // below, and any other item goes to super.
        menu.getItem(0).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_share:{
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" " + getString(R.string.dash)+" " + foodAdditive.getName());
                intent.putExtra(Intent.EXTRA_TEXT, Utils.fromHtml(foodAdditive.getName())+" "+getString(R.string.dash)+" "+ getString(R.string.actionShareBody));
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.actionShare)));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps danger 1 to gray, 2 to red, 3 to yellow, 4 to green, and any other value, such as 0, to
     * gray. setBackground exists only from API 16, so older devices use setBackgroundDrawable
     * instead.
     */
    public void setupDanger(){

        switch(foodAdditive.getDanger()){
            case 1:
                if(Build.VERSION.SDK_INT>=16)
                    findViewById(R.id.imageview_danger).setBackground(ContextCompat.getDrawable(this, R.drawable.gray));
                else
                    findViewById(R.id.imageview_danger).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.gray));
                break;
            case 2:
                if(Build.VERSION.SDK_INT>=16)
                    findViewById(R.id.imageview_danger).setBackground(ContextCompat.getDrawable(this, R.drawable.red));
                else
                    findViewById(R.id.imageview_danger).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.red));
                break;
            case 3:
                if(Build.VERSION.SDK_INT>=16)
                    findViewById(R.id.imageview_danger).setBackground(ContextCompat.getDrawable(this, R.drawable.yellow));
                else
                    findViewById(R.id.imageview_danger).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.yellow));
                break;
            case 4:
                if(Build.VERSION.SDK_INT>=16)
                    findViewById(R.id.imageview_danger).setBackground(ContextCompat.getDrawable(this, R.drawable.green));
                else
                    findViewById(R.id.imageview_danger).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.green));
                break;
            default:
                if(Build.VERSION.SDK_INT>=16)
                    findViewById(R.id.imageview_danger).setBackground(ContextCompat.getDrawable(this, R.drawable.gray));
                else
                    findViewById(R.id.imageview_danger).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.gray));
                break;

        }
        // Utils.doCircleToImageview is applied once the coloured drawable is in place, for every
        // danger value including the default.
        Utils.doCircleToImageview((ImageView)findViewById(R.id.imageview_danger), this);
    }


    /**
     * Posts the current language and the additive id as form parameters; only the JSONArray
     * success callback is handled. The first element's "content" becomes the additive's data, and
     * optString gives "" when that key is missing.
     */
    public void getAdditiveFromServer(int number){
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("lang", Utils.getLanguage());
        params.put("_id", number);
        asyncHttpClient.post(Constants.LINK_GET_FOODADDITIVE, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                if (response != null) {
                    try {

                        // An empty array makes getJSONObject(0) throw, and the catch turns that
                        // into an error and a finished activity, as it does for any exception from
                        // showBadIngredientData.
                        foodAdditive.setData(response.getJSONObject(0).optString("content").toString());

                        showBadIngredientData();


                    }catch (Exception e){
                        e.printStackTrace();
                        Utils.showErrorAndFinish(WebViewSingleBadIngredientActivity.this, e);
                    }
                }else{
                    // A success callback with no body also ends the activity, with no exception to
                    // report.
                    Utils.showErrorAndFinish(WebViewSingleBadIngredientActivity.this, null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Utils.showErrorAndFinish(WebViewSingleBadIngredientActivity.this, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Utils.showErrorAndFinish(WebViewSingleBadIngredientActivity.this, new Exception(throwable));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Utils.showErrorAndFinish(WebViewSingleBadIngredientActivity.this, new Exception(throwable));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.showErrorAndFinish(WebViewSingleBadIngredientActivity.this, new Exception(throwable));
            }



        });
    }

    private void showBadIngredientData(){



        // Both non-breaking-space entities and newlines become line breaks, so "a&nbsp;b\nc" loads
        // as "a<br>b<br>c".
        String source = foodAdditive.getData().replaceAll("&nbsp;","<br>").replaceAll("\n","<br>");
        webView.loadDataWithBaseURL(null, source, "text/html", "utf-8", null);

        // Visibility is switched right after loadData and again by the client below when the page
        // finishes; either way the progress bar ends hidden.
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webview, String m) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
    }
}
