/*
 * Fitness screen that sets up the toolbar, then requests exercise articles in the user's language
 * from a remote service and lists them. loadFitness sends the request asynchronously. Its success
 * handler turns each JSON object in the array into an Article, and loadData hides the loading view
 * and binds the articles to a RecyclerView.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import misatra.health.Constants;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.adapters.RecyclerViewAdapterFitness;
import misatra.health.objects.Article;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FitnessMain extends SlidingFragment implements View.OnClickListener {

    View rootView;
    ArrayList<Article> articles = new ArrayList<>();
    SharedPreferences preferences;

    public static FitnessMain newInstance() {
        Bundle args = new Bundle();
        FitnessMain fragment = new FitnessMain();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fitness_main, container, false);
        preferences = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);

        // initialise toolbar
        Utils.initToolbarInFragment((AppCompatActivity)getActivity(), rootView, true, getString(R.string.fitness));

        // Lets this fragment contribute items to the toolbar menu.
        setHasOptionsMenu(true);

        // This runs on every view creation; the request is asynchronous, so the view is returned
        // with the loading indicator still showing.
        loadFitness();

        return rootView;
    }

    @Override
    public void onClick(View v) {
    }


    public void loadFitness(){
        // The list is cleared first so a repeated call does not add to articles from an earlier
        // response.
        articles.clear();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The language from Utils is sent as the lang field of the POST parameters.
        params.put("lang", Utils.getLanguage());
        client.post(Constants.LINK_FITNESS, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Each element must be a JSON object; id, title and content are read with
                // optString, which gives an empty string for a missing key.
                if(response!=null){
                    for(int i=0; i<response.length(); i++){
                        try {
                            articles.add(new Article(response.getJSONObject(i).optString("id").toString(), response.getJSONObject(i).optString("title").toString(), response.getJSONObject(i).optString("content").toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                loadData();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loadData();
            }

            @Override
            public void onFailure(int statusCode, Header[] array, String error, Throwable ex) {
                loadData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONObject errorResponse) {
                loadData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable ex, JSONArray errorResponse) {
                loadData();
            }
        });
    }

    /**
     * Hides the loading indicator and builds a new adapter over the shared articles list each time
     * it is called.
     */
    private void loadData(){
        rootView.findViewById(R.id.loadingindicatorview).setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerViewAdapterFitness adapter = new RecyclerViewAdapterFitness(getActivity(), articles);
        recyclerView.setAdapter(adapter);
    }
}
