/*
 * Shows a scrollable list of articles taken from the hosting TabsActivity: the first-aid set or
 * the general set, chosen by a boolean argument read in onCreateView. The list can be narrowed by
 * a title search or by a multi-choice category dialog. Each filter builds a new list from the
 * activity's data, passes it to the adapter's animateTo and reports the visible count back to the
 * activity. The activity's shouldCloseActivity flag and toolbar icon are shared state: applying
 * categories sets a close icon and clears the flag so the home button resets the list instead of
 * leaving, and restoreDefaultList sets both back.
 */
package misatra.health.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.TabsActivity;
import misatra.health.adapters.RecyclerViewAdapterArticles;
import misatra.health.objects.Article;

import java.util.ArrayList;
import java.util.List;

public class FragmentArticles extends Fragment {

    /**
     * One flag per entry of categories, matched by index; filled only outside first-aid mode, so
     * it stays empty there.
     */
    List<Boolean> checkedStates = new ArrayList<Boolean>();
    /**
     * Names of the ticked categories, kept free of duplicates; read by the dialog's Apply button.
     */
    ArrayList<String> selectedCategories = new ArrayList<String>();
    ArrayList<Article> filteredArticles = new ArrayList<Article>();
    /**
     * Stays empty in first-aid mode, so the category dialog then shows no checkboxes.
     */
    ArrayList<String> categories = new ArrayList<String>();
    View rootView;
    RecyclerView recyclerView;
    RecyclerViewAdapterArticles adapter;
    SearchView searchView;
    boolean firstAidMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tabs,
                container, false);

        // newInstance puts nothing under this key, so fragments built by it default to false and
        // show the general articles.
        firstAidMode = getArguments().getBoolean("articoli-primo-soccorso",false);

        if (!firstAidMode) {
            categories = ((TabsActivity) getActivity()).getArticle_categories();
            // Seeds one false per category so that checkedStates.get(i) describes
            // categories.get(i); for example, 4 categories give [false, false, false, false].
            for (int i = 0; i < categories.size(); i++) {
                checkedStates.add(false);
            }

        }
        initUI();

        return rootView;
    }

    public static FragmentArticles newInstance() {

        Bundle args = new Bundle();
        FragmentArticles fragment = new FragmentArticles();
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Unticks every category and empties the selection so the next dialog opens blank; the size of
     * checkedStates is kept.
     */
    private void restoreDefaultCheckBoxes() {
        selectedCategories.clear();
        for (int i = 0; i < checkedStates.size(); i++) {
            checkedStates.set(i, false);
        }
    }

    /**
     * Starts with shouldCloseActivity set to true, so home leaves the activity until a category
     * filter is applied; setHasOptionsMenu is what makes the menu callbacks below run.
     */
    private void initUI() {
        ((TabsActivity) getActivity()).setShouldCloseActivity(true);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        setHasOptionsMenu(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        if (firstAidMode) {
            adapter = new RecyclerViewAdapterArticles(getActivity(), ((TabsActivity) getActivity()).getArticles_primosoccorso());
        } else {
            adapter = new RecyclerViewAdapterArticles(getActivity(), ((TabsActivity) getActivity()).getArticles());
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setHasFixedSize(true);
        recyclerView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item is looked up here, not inflated, so the menu passed in must already
        // contain R.id.search.
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.actionFilterByName));
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning true marks the submit as handled, so the SearchView skips its default
                // action; filtering is done per keystroke instead.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Always filters the full list for the current mode, so the result ignores any
                // category filter shown before.
                if (firstAidMode) {
                    filteredArticles = (ArrayList<Article>) filter(((TabsActivity) getActivity()).getArticles_primosoccorso(), s);
                } else {
                    filteredArticles = (ArrayList<Article>) filter(((TabsActivity) getActivity()).getArticles(), s);
                }
                adapter.animateTo(filteredArticles);
                recyclerView.scrollToPosition(0);
                ((TabsActivity) getActivity()).updateArticlesNumber(filteredArticles.size());
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Case-insensitive substring match on the title: the query "bur" keeps "Burns". An empty query
     * keeps every article because contains("") is true, so clearing the search box shows the full
     * list again.
     */
    private List<Article> filter(List<Article> articles, String query) {
        query = query.toLowerCase();

        final List<Article> filteredList = new ArrayList<>();
        for (Article article : articles) {
            final String text = article.getTitle().toLowerCase();
            if (text.contains(query)) {
                filteredList.add(article);
            }
        }

        return filteredList;
    }

    /**
     * Shows the unfiltered list for the current mode and reports the adapter's item count after
     * animateTo. Any exception is caught and only printed, which can leave the reset partly
     * applied.
     */
    public void restoreDefaultList() {
        try {
            if (firstAidMode) {
                adapter.animateTo(((TabsActivity) getActivity()).getArticles_primosoccorso());
                ((TabsActivity) getActivity()).updateArticlesNumber(adapter.getItemCount());
            } else {
                restoreDefaultCheckBoxes();
                adapter.animateTo(((TabsActivity) getActivity()).getArticles());
                ((TabsActivity) getActivity()).updateArticlesNumber(adapter.getItemCount());
            }
            recyclerView.scrollToPosition(0);
            ((TabsActivity) getActivity()).getMyToolbar().setNavigationIcon(R.drawable.action_home);
            ((TabsActivity) getActivity()).setShouldCloseActivity(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // While a category filter is shown the flag is false, so the home button clears
                // the filter instead of going back.
                if (((TabsActivity) getActivity()).isShouldCloseActivity()) {
                    getActivity().onBackPressed();
                } else {
                    restoreDefaultList();
                }
                return true;
            case R.id.categories:

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.actionFilterByCategory);

                dialog.setPositiveButton(R.string.actionApply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Apply with nothing ticked behaves like a reset.
                        if (selectedCategories.size() > 0) {
                            // Category filtering always starts from the general article list,
                            // whatever the mode.
                            ArrayList<Article> dataToPrint = ((TabsActivity) getActivity()).getArticles();
                            dataToPrint = (ArrayList<Article>) filterCategories(dataToPrint, selectedCategories);
                            adapter.animateTo(dataToPrint);
                            recyclerView.scrollToPosition(0);
                            ((TabsActivity) getActivity()).getMyToolbar().setNavigationIcon(R.drawable.ic_close);
                            ((TabsActivity) getActivity()).setShouldCloseActivity(false);
                            ((TabsActivity) getActivity()).updateArticlesNumber(dataToPrint.size());
                        } else {
                            restoreDefaultList();

                        }
                    }
                });

                // The checkboxes sit in a ScrollView so that a long category list can scroll
                // inside the dialog.
                ScrollView scrollView = new ScrollView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                scrollView.setLayoutParams(params);
                LinearLayout layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.VERTICAL);
                params.setMargins(Utils.dp(15), Utils.dp(25), Utils.dp(15), 0);
                layout.setLayoutParams(params);
                scrollView.addView(layout);

                // one checkbox per category, kept in sync with checkedStates and selectedCategories
                for (int i = 0; i < categories.size(); i++) {
                    AppCompatCheckBox appCompatCheckBox = new AppCompatCheckBox(getActivity());
                    appCompatCheckBox.setText(categories.get(i));

                    // Restores ticks from an earlier opening; this runs before the listener is
                    // attached, so restoring does not fire onCheckedChanged.
                    if (checkedStates.get(i)) {
                        appCompatCheckBox.setChecked(true);
                    }
                    appCompatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Finds the index by the checkbox label, so with duplicate category
                            // names only the first entry is updated.
                            checkedStates.set(categories.indexOf(compoundButton.getText()), b);


                            String clickedCategory = compoundButton.getText().toString();

                            // The indexOf guard stops the same name from being added twice.
                            if (b && selectedCategories.indexOf(clickedCategory) == -1) {
                                selectedCategories.add(clickedCategory);
                            } else if (!b) {
                                selectedCategories.remove(clickedCategory);
                            }
                        }
                    });
                    layout.addView(appCompatCheckBox);
                }
                dialog.setView(scrollView);

                // Cancel drops any filter and clears all ticks, including ones made in this
                // opening of the dialog.
                dialog.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dialog.cancel();
                                restoreDefaultList();
                            }
                        });

                dialog.show();
                // Falls through to super, while the home branch returns true directly.
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Keeps an article if any of its categories is selected. With selected [A], an article with
     * categories [B, A] is added once, and setting i to the size ends the inner loop after that
     * match. The contains check stops an article that appears twice in data from being added
     * twice.
     */
    private List<Article> filterCategories(List<Article> data, List<String> selectedCategories) {
        final List<Article> filteredList = new ArrayList<>();
        for (Article article : data) {
            List<String> categories = article.getCategories();
            for (int i = 0; i < categories.size(); i++) {
                if (selectedCategories.contains(categories.get(i))) {
                    if (!(filteredList.contains(article))) {
                        filteredList.add(article);
                        i = categories.size();
                    }
                }
            }
        }
        return filteredList;
    }


    /**
     * Builds a fresh adapter over the full list on every resume, so a search or category result on
     * screen is replaced by the full list, while checkedStates and the activity flag keep their
     * values.
     */
    @Override
    public void onResume() {


        if (firstAidMode) {
            adapter = new RecyclerViewAdapterArticles(getActivity(), ((TabsActivity) getActivity()).getArticles_primosoccorso());
        } else {
            adapter = new RecyclerViewAdapterArticles(getActivity(), ((TabsActivity) getActivity()).getArticles());
        }

        recyclerView.setAdapter(adapter);
        super.onResume();
    }
}
