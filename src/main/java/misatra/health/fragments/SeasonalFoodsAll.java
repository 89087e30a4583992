/*
 * Builds one alphabetical list of every seasonal food of a single kind out of a per-month list,
 * and shows it in a RecyclerView. newInstance puts the months into the arguments. onCreateView
 * reads them back and reads the chosen kind from shared preferences. It then copies the first
 * month's list of that kind into a fresh Month(0), appends the entries of each later month, sorts
 * them by name and hands the merged Month to RecyclerViewAdapterFruits. The toolbar title follows
 * the chosen kind, and its close icon goes back through the activity.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import misatra.health.R;
import misatra.health.adapters.RecyclerViewAdapterFruits;
import misatra.health.objects.FruitFishVegs;
import misatra.health.objects.Month;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SeasonalFoodsAll extends SlidingFragment implements View.OnClickListener {


    View rootView;
    SharedPreferences preferences;

    RecyclerView recyclerView;
    RecyclerViewAdapterFruits adapter;


    /**
     * Replaced in onCreateView by the list read from the arguments, so the empty list here only
     * lasts until the view is built.
     */
    ArrayList<Month> months = new ArrayList<>();
    /**
     * Selects the list to merge: 0 is fruit, 1 vegetables, 2 fish. The same value is passed to the
     * adapter so it knows which list of the Month to show.
     */
    int category;


    /**
     * The list is stored under the key "months" as a Serializable, and onCreateView reads it back
     * with that same key, so the two must stay in step.
     */
    public static SeasonalFoodsAll newInstance(ArrayList<Month> months) {
        Bundle args = new Bundle();
        args.putSerializable("months", months);

        SeasonalFoodsAll fragment = new SeasonalFoodsAll();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bsdf_foods_list, container, false);
        // Kept in a field, but the reads below call getSharedPreferences again on the same file
        // instead of using it.
        preferences = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // The navigation icon acts as a close button: a tap runs the activity's normal back
        // handling, which leaves this fragment.
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        //get frutta/pesce/verdura
        Month allMonths = new Month(0);
        // Defaults to 0, so fruit is shown when "spinnerCibo" has never been saved.
        category = getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getInt("spinnerCibo", 0);
        //get the whole list of seasonal foods
        months = (ArrayList<Month>) getArguments().getSerializable("months");

        // Any category other than 0, 1 or 2 falls to default: nothing is merged, the title is left
        // unset and the adapter gets a Month(0) with no list set here.
        switch (category) {
            //frutta
            case 0:
                // A copy of month 0's list becomes the base and later months are appended to it, so this
                // call needs at least one month in the arguments or get(0) throws.
                allMonths.setFruits_(new ArrayList<>(months.get(0).getFruits()));


                //for each month, fill the array list
                for (int i = 1; i < months.size(); i++) {
                    //for each fruit
                    for (int j = 0; j < months.get(i).getFruits().size(); j++) {
                        // Entries are appended in month order, and this loop does no duplicate
                        // check, so a fruit listed in two months is passed to addAnotherFruit
                        // twice.
                        allMonths.addAnotherFruit(months.get(i).getFruits().get(j));
                    }
                }

                toolbar.setTitle(R.string.frutta);
                // Names are compared ignoring case, so "apple" sorts before "Banana"; a
                // case-sensitive compareTo would put "Banana" first because uppercase letters come
                // before lowercase.
                Collections.sort(allMonths.getFruits(), new Comparator<FruitFishVegs>() {
                    @Override
                    public int compare(FruitFishVegs f1, FruitFishVegs f2) {
                        return f1.getName().compareToIgnoreCase(f2.getName());
                    }
                });
                break;

            //verdura
            case 1:
                // Same merge as for fruit, using the vegetable list; at least one month is again
                // needed for get(0).
                allMonths.setVegs_(new ArrayList<>(months.get(0).getVegetables()));

                //for each month, fill the array list
                for (int i = 1; i < months.size(); i++) {
                    //for each vegetable
                    for (int j = 0; j < months.get(i).getVegetables().size(); j++) {
                        allMonths.addAnotherVegetable(months.get(i).getVegetables().get(j));
                    }
                }

                Collections.sort(allMonths.getVegetables(), new Comparator<FruitFishVegs>() {
                    @Override
                    public int compare(FruitFishVegs f1, FruitFishVegs f2) {
                        return f1.getName().compareToIgnoreCase(f2.getName());
                    }
                });

                toolbar.setTitle(R.string.verdura);
                break;

            //pesce
            case 2:
                // Same merge as for fruit, using the fish list of each month.
                allMonths.setFishes_(new ArrayList<>(months.get(0).getFishes()));

                //for each month, fill the array list
                for (int i = 1; i < months.size(); i++) {
                    //for each fish
                    for (int j = 0; j < months.get(i).getFishes().size(); j++) {
                        allMonths.addAnotherFish(months.get(i).getFishes().get(j));
                    }
                }

                toolbar.setTitle(R.string.pesce);
                Collections.sort(allMonths.getFishes(), new Comparator<FruitFishVegs>() {
                    @Override
                    public int compare(FruitFishVegs f1, FruitFishVegs f2) {
                        return f1.getName().compareToIgnoreCase(f2.getName());
                    }
                });
                break;

            default:
                break;
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that changes to the adapter's items do not change the
        // RecyclerView's own size, so it can skip measuring itself again.
        recyclerView.setHasFixedSize(true);
        // The last argument is the "showAsList" preference, read fresh here with false as its
        // default, and passed so the adapter can choose its item layout.
        adapter = new RecyclerViewAdapterFruits(getActivity(),
                allMonths,
                category,
                getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("showAsList", false));
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onClick(View v) {

    }
}
