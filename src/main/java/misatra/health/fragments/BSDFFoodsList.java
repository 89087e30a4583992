/*
 * Bottom sheet that lists every fruit, vegetable or fish found across the months passed in, sorted
 * by name. The spinnerCibo preference picks the food type. The first month's list for that type is
 * set on a fresh Month, each later month's items are added to it, and the merged list is sorted
 * without regard to case. The result goes to RecyclerViewAdapterFruits along with the type and the
 * showAsList flag.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import misatra.health.R;
import misatra.health.adapters.RecyclerViewAdapterFruits;
import misatra.health.objects.FruitFishVegs;
import misatra.health.objects.Month;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * months is taken from the fragment arguments, and foodType chooses which of each month's three
 * lists is merged.
 */
public class BSDFFoodsList extends BottomSheetDialogFragment {
    RecyclerView recyclerView;
    RecyclerViewAdapterFruits adapter;
    ArrayList<Month> months = new ArrayList<>();
    int foodType;

    /**
     * The months list travels as a Serializable argument, so it is still available from the
     * arguments when the fragment is recreated.
     */
    public static BSDFFoodsList newInstance(ArrayList<Month> months) {
        Bundle args = new Bundle();
        args.putSerializable("months", months);

        BSDFFoodsList fragment = new BSDFFoodsList();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bsdf_foods_list, container, false);

        // read shared preferences
        SharedPreferences preferences = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);
        boolean northernhemisphere = false;
        if (preferences.getString("current_hemisphere", getString(R.string.northern)).equals(getString(R.string.northern)))
            northernhemisphere = true;

        Month readyMonth = new Month(0);


        // 0 selects fruit, 1 vegetables and 2 fish; any other value leaves readyMonth as
        // constructed and the header text as inflated.
        foodType = preferences.getInt("spinnerCibo", 0);

        // At least one month is required, since every case reads index 0.
        months= (ArrayList<Month>) getArguments().getSerializable("months");
        switch (foodType){
            case 0:
                readyMonth.setFruits_(months.get(0).getFruits());
                // The loop starts at 1 because month 0's list was already set; items from later
                // months are added one at a time, in month order.
                for(int i=1; i<months.size(); i++){
                    for(int k=0; k<months.get(i).getFruits().size(); k++){
                        readyMonth.addAnotherFruit(months.get(i).getFruits().get(k));
                    }
                }

                ((TextView)rootView.findViewById(R.id.textview_selected_food)).setText(getString(R.string.frutta));

                // compareToIgnoreCase orders names regardless of capitals (for example, "apricot"
                // sorts before "Banana"), and the list returned by getFruits is sorted in place.
                Collections.sort(readyMonth.getFruits(), new Comparator<FruitFishVegs>() {
                    @Override
                    public int compare(FruitFishVegs o1, FruitFishVegs o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });

                break;
            case 1:
                readyMonth.setVegs_(months.get(0).getVegetables());
                for(int i=1; i<months.size(); i++){
                    for(int k=0; k<months.get(i).getVegetables().size(); k++){
                        readyMonth.addAnotherVegetable(months.get(i).getVegetables().get(k));
                    }
                }

                // Vegetables get the same case-insensitive name ordering.
                Collections.sort(readyMonth.getVegetables(), new Comparator<FruitFishVegs>() {
                    @Override
                    public int compare(FruitFishVegs o1, FruitFishVegs o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });

                ((TextView)rootView.findViewById(R.id.textview_selected_food)).setText(getString(R.string.verdura));
                break;
            case 2:
                readyMonth.setFishes_(months.get(0).getFishes());
                for(int i=1; i<months.size(); i++){
                    for(int k=0; k<months.get(i).getFishes().size(); k++){
                        readyMonth.addAnotherFish(months.get(i).getFishes().get(k));
                    }
                }

                ((TextView)rootView.findViewById(R.id.textview_selected_food)).setText(getString(R.string.pesce));

                // Fish get the same case-insensitive name ordering.
                Collections.sort(readyMonth.getFishes(), new Comparator<FruitFishVegs>() {
                    @Override
                    public int compare(FruitFishVegs o1, FruitFishVegs o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });

                break;
        }


        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fixed size is declared because the list does not change after the adapter is set.
        recyclerView.setHasFixedSize(true);
        // readyMonth is passed with foodType, so the adapter receives which of its lists was
        // filled, plus the showAsList flag, which defaults to false.
        adapter = new RecyclerViewAdapterFruits(getActivity(), readyMonth, foodType, preferences.getBoolean("showAsList", false));
        recyclerView.setAdapter(adapter);

        return rootView;
    }
}
