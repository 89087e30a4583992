package misatra.health.activities;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;

import com.wang.avi.AVLoadingIndicatorView;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.adapters.RecyclerViewAdapterBadsIngredients;
import misatra.health.foodadditives.FoodAdditive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Activity for displaying bad ingredients (passed through a Serializable)<br>
 * @see FoodAdditive
 * @see RecyclerViewAdapterBadsIngredients
 * @see SlidingActivity
 */

public class BadIngredientsActivity extends SlidingActivity {

    /**
     * List of all the ingredients (backup)
     */
    ArrayList<FoodAdditive> ingredients = new ArrayList<>();
    /**
     * List of all the filtered ingredients (filter can be applied from toolbar)
     */
    ArrayList<FoodAdditive> filteredIngredients = new ArrayList<>();
    /**
     * Adapter for list of ingredients
     */
    RecyclerViewAdapterBadsIngredients adapter;
    /**
     * View for ingredients list
     */
    RecyclerView recyclerView;
    /**
     * Progress spinner
     */
    AVLoadingIndicatorView loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bad_ingredients);
        initUI();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_info_only, menu);
        return true;
    }


    /**
     * Initialize basic UI components.
     */
    private void initUI() {
        setToolbar(Utils.initToolbar(this, true, getString(R.string.food_additives)));
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.loadingindicatorview);
        loadingIndicator.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_bads);
    }


    /**
     * Initialized (UI dependent) data elements like ingredients' list.
     * Populate the RecyclerView adapter and setup the property manager.<br>
     * Also we need to setup the listener for searching among the ingredients.
     */
    private void initData(){

        try {
            // The list passed in the "bads" extra, sorted. Comparison ignores case, so "acid" and
            // "Acid" order together.
            ingredients = (ArrayList<FoodAdditive>) getIntent().getExtras().getSerializable("bads");
            Collections.sort(ingredients,  new Comparator<FoodAdditive>() {
                @Override
                public int compare(FoodAdditive r1, FoodAdditive r2) {
                    return r1.getName().compareToIgnoreCase(r2.getName());
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter shows a copy, so filtering never changes the full list.
        adapter = new RecyclerViewAdapterBadsIngredients(this, new ArrayList<>(ingredients));
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(BadIngredientsActivity.this);

        recyclerView.setLayoutManager(mLayoutManager);
        // setHasFixedSize tells the RecyclerView that content changes do not resize it, which lets
        // it skip relayout when items change.
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                mLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Engine ricerca nella toolbar
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView =
                (SearchView) findViewById(R.id.search);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters the full list passed in the "bads" extra, not the
                // previous result. Deleting characters therefore widens the matches again. An
                // empty query matches everything.
                filteredIngredients = (ArrayList<FoodAdditive>) filter((ArrayList<FoodAdditive>)getIntent().getExtras().getSerializable("bads"), newText.toString());
                adapter.animateTo(filteredIngredients);
                // Scrolliamo in cima in modo da vedere l'inizio dei risultati
                recyclerView.scrollToPosition(0);
                return true;
            }
        });
    }

    /**
     * Searching among the elements of the list of ingredients.<br>
     * The search is insensitive to upper/lower case.<br>
     * The search elements are two for each ingredients:
     * <ul>
     *     <li>ingredientName, which is a string containing the name of the ingredient</li>
     *     <li>excerpt, which is a string containing the alternative names of the ingredient</li>
     * </ul>
     * An ingredient matches if either of the two elements contains the query.
     * @param models list of models for searching
     * @param query user query
     * @return filtered list of models
     */
    private List<FoodAdditive> filter(List<FoodAdditive> models, String query) {
        // Both sides are lowercased with the default locale. A match is any substring of the name
        // or of the alternative names. Null names throw.
        query = query.toLowerCase();
        final List<FoodAdditive> filteredModelList = new ArrayList<>();
        for (FoodAdditive model : models) {
            final String ingredient = model.getName().toLowerCase();
            final String excerpt = model.getAlternativeNames().toLowerCase();
            if (ingredient.contains(query) || excerpt.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }
}
