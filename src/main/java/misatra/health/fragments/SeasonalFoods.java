/*
 * Hosts the month-by-month browser of seasonal foods. A scrollable TabLayout of month names is
 * bound to a ViewPager whose MonthsAdapter is built from the activity's Month list, the chosen
 * food type and the hemisphere. Food type, hemisphere and list-or-grid mode are kept in the
 * private SharedPreferences file named "" under spinnerCibo, current_hemisphere and showAsList.
 * Each change from the spinner or menu follows the same steps: remember the current page, build a
 * new MonthsAdapter, set it on the pager, restore the page and notify the adapter.
 * SeasonalFoodFragment calls getSingleFoodDetails to colour its month labels, and the view-all
 * button opens SeasonalFoodsAll with the current months.
 */
package misatra.health.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.SeasonalFoodsActivity;
import misatra.health.adapters.MonthsAdapter;
import misatra.health.objects.FruitFishVegs;
import misatra.health.objects.Month;

import java.util.ArrayList;
import java.util.Calendar;

public class SeasonalFoods extends Fragment implements View.OnClickListener {

    Context context;
    ViewPager viewPager;
    MonthsAdapter monthsAdapter;
    /**
     * Working copy of the activity's Month list, either in the activity's order or rotated five
     * places for the southern hemisphere; every MonthsAdapter and SeasonalFoodsAll receive this
     * list.
     */
    ArrayList<Month> months;
    /**
     * Mirrors the current_hemisphere preference; a missing preference counts as northern.
     */
    boolean northernHemisphere;
    TabLayout tabLayout;
    /**
     * 0 is fruit, 1 vegetables and 2 fish, matching the order of the spinner entries and the
     * switch in getSingleFoodDetails.
     */
    int foodType;
    /**
     * The pager page remembered across an adapter swap, because ViewPager.setAdapter resets the
     * current page.
     */
    int savedTabPosition;
    Button viewAllButton;
    FrameLayout frameLayout;
    AppCompatSpinner foodSpinner;
    View rootView;
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * Gates every menu action handled in onOptionsItemSelected.
     */
    private boolean canClick = true;

    /**
     * Creates the fragment with an empty arguments bundle; all of its state comes from the
     * activity and from preferences.
     */
    public static SeasonalFoods newInstance() {
        Bundle args = new Bundle();
        SeasonalFoods fragment = new SeasonalFoods();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_foods, container, false);

        context = getActivity();

        // Requires the host to be a SeasonalFoodsActivity. Reordering later replaces this field
        // with a new list from reorganizeMonths, so the activity's list keeps its order.
        months = ((SeasonalFoodsActivity) getActivity()).getMonths();

        // initialize toolbar in activity
        ((AppCompatActivity) getActivity())
                .setSupportActionBar(Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true,
                        getString(R.string.seasonalFood)));
        setHasOptionsMenu(true);

        rootView.findViewById(R.id.button_view_all).setOnClickListener(this);

        // initialize toolbar
        Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.seasonalFood));

        // A missing current_hemisphere preference falls back to the northern label, so a first run
        // shows the northern order.
        if ((getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getString("current_hemisphere", getString(R.string.northern))).equals(getString(R.string.northern))) {
            northernHemisphere = true;
            ((TextView) rootView.findViewById(R.id.textview_current_hemisphere)).setText(getString(R.string.current_hemisphere) + " " + getString(R.string.northern));
        } else {
            northernHemisphere = false;
            ((TextView) rootView.findViewById(R.id.textview_current_hemisphere)).setText(getString(R.string.current_hemisphere) + " " + getString(R.string.southern));
        }

        viewAllButton = (Button) rootView.findViewById(R.id.button_view_all);
        foodSpinner = (AppCompatSpinner) rootView.findViewById(R.id.spinner_food_);

        // the type of foods to show in list
        foodType = getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getInt("spinnerCibo", 0);

        viewAllButton.setTextColor(ContextCompat.getColor(context, R.color.white));

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setClipToPadding(false);

        // Tabs scroll, and their labels come from Utils.getMonths in calendar order even when
        // months is rotated for the south.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // add the tab holders in the appropriate languages
        for (int i = 0; i < Utils.getMonths(getActivity()).length; i++)
            tabLayout.addTab(tabLayout.newTab().setText(Utils.getMonths(getActivity())[i]));

        // map the tab items to an adapter
        monthsAdapter = new MonthsAdapter(getActivity(), getActivity().getSupportFragmentManager(), tabLayout.getTabCount(), months, foodType);

        // The adapter is given the tab count, so pages and tabs stay one-to-one.
        viewPager.setAdapter(monthsAdapter);

        // Pager swipes move the tab selection through this listener; taps on tabs reach the pager
        // through the OnTabSelectedListener below.
        final ViewPager.OnPageChangeListener onPageChangeListener =
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout);

        // Registered before the current month is selected below, so that selection also reaches
        // the tabs.
        viewPager.addOnPageChangeListener(onPageChangeListener);

        // change the size of the indicator
        tabLayout.setSelectedTabIndicatorHeight(5);

        // current month selection
        viewPager.setCurrentItem(Calendar.getInstance().get(Calendar.MONTH));
        // Calendar.MONTH is zero-based like the tab index, so in March page and tab 2, the third
        // one, are selected.
        monthsAdapter.notifyDataSetChanged();

        frameLayout = (FrameLayout) rootView.findViewById(R.id.framelayout);

        // BottomSheetBehavior.from requires the frame layout to carry a BottomSheetBehavior in the
        // layout. The registered callback reacts to no state change or slide.
        bottomSheetBehavior = BottomSheetBehavior.from(frameLayout);
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {

                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        }

        // init custom tab
        final int numberOfTabs = tabLayout.getTabCount();

        // Read after the current month was set, so today's tab starts in the selected style.
        int selectedTabPosition = tabLayout.getSelectedTabPosition();

        // Each tab gets a TextView custom view so its style can be switched. Selected tabs are
        // white, bold and 18sp; the others are custom_whitegrey2, normal and 14sp; both are in
        // capitals. The listener below repeats these styles, so a change to one must be made in
        // both places.
        for (int i = 0; i < numberOfTabs; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView textView = new TextView(getActivity());
                tab.setCustomView(textView);
                // Must follow setCustomView, which adds the TextView to the tab and so gives it
                // layout params to change.
                textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                textView.setText(tab.getText());

                if (i == selectedTabPosition) {
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    textView.setAllCaps(true);
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextSize(18);
                } else {
                    textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.custom_whitegrey2));
                    textView.setTypeface(null, Typeface.NORMAL);
                    textView.setTextSize(14);
                    textView.setAllCaps(true);
                }
            }
        }

        // The casts to TextView rely on every tab having received its TextView custom view in the
        // loop above.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                monthsAdapter.notifyDataSetChanged();

                TextView textView = (TextView) tab.getCustomView();

                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextSize(18);
                textView.setAllCaps(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();

                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.custom_whitegrey2));
                textView.setTypeface(null, Typeface.NORMAL);
                textView.setTextSize(14);
                textView.setAllCaps(true);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Southern start: rotates months and replaces the adapter built above, opening the current
        // calendar month again.
        if (!northernHemisphere) {
            months = reorganizeMonths(months, northernHemisphere);

            // map the tab items to an adapter
            monthsAdapter = new MonthsAdapter(getActivity(), getActivity().getSupportFragmentManager(), tabLayout.getTabCount(), months, foodType);

            viewPager.setAdapter(monthsAdapter);

            // CURRENT MONTH
            viewPager.setCurrentItem(Calendar.getInstance().get(Calendar.MONTH));
            monthsAdapter.notifyDataSetChanged();
        }

        viewAllButton.setOnClickListener(this);

        // spinner adapter
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, new CharSequence[]{getString
                (R.string.frutta), getString(R.string.verdura), getString(R.string.pesce)});

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_item_foodswitch);

        // Apply the adapter to the spinner
        foodSpinner.setAdapter(adapter);

        foodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs for picks made by the user and also for the initial setSelection(foodType)
                // call at the end of onCreateView.
                savedTabPosition = viewPager.getCurrentItem();

                // Positions map one-to-one to food types; any other position keeps the previous
                // foodType.
                switch (i) {
                    case 0:
                        // fruit
                        foodType = 0;
                        break;
                    case 1:
                        // vegetables
                        foodType = 1;
                        break;
                    case 2:
                        // fishes
                        foodType = 2;
                        break;
                    default:
                        break;
                }

                // save the spinner value in shared preferences
                getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putInt("spinnerCibo", foodType).commit();

                // map the tab items to an adapter
                monthsAdapter = new MonthsAdapter(context, getActivity().getSupportFragmentManager(), tabLayout.getTabCount(), months, foodType);

                viewPager.setAdapter(monthsAdapter);

                // restore the previous tab
                viewPager.setCurrentItem(savedTabPosition);

                monthsAdapter.notifyDataSetChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Selecting the stored type drives the listener above, which saves the type and builds the
        // adapter for it while keeping the current page.
        foodSpinner.setSelection(foodType);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every path returns true and so consumes the event, including unknown ids and clicks made
        // while canClick is false.
        if (canClick) {
            int id = item.getItemId();

            switch (id) {
                case android.R.id.home:
                    // Home pops one back stack entry if there is one, and otherwise finishes the
                    // activity.
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                        getActivity().getSupportFragmentManager().popBackStack();
                    else
                        getActivity().finish();
                    break;
                case R.id.toggle:

                    // The toggle flips the stored showAsList flag. The icon shows the mode the
                    // next tap switches to, so while items show as a list the icon is togglegrid.
                    if (!getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("showAsList", false)) {
                        item.setIcon(AppCompatDrawableManager.get().getDrawable(getActivity(), R.drawable
                                .togglegrid));
                        showAsList(true);
                    } else {
                        item.setIcon(AppCompatDrawableManager.get().getDrawable(getActivity(), R.drawable
                                .togglelist));
                        showAsList(false);
                    }

                    break;
                case R.id.change_hemisphere:
                    // Rotates the current months rather than the activity's list. The south
                    // rotates by five and the north by seven; the two add up to twelve, so
                    // switching back restores the original order.
                    northernHemisphere = !northernHemisphere;

                    // change tabs order
                    savedTabPosition = viewPager.getCurrentItem();

                    months = reorganizeMonths(months, northernHemisphere);

                    if (northernHemisphere) {
                        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("current_hemisphere", getString(R.string.northern)).commit();
                        ((TextView) rootView.findViewById(R.id.textview_current_hemisphere)).setText(getString(R.string.current_hemisphere) + " " + getString(R.string.northern));
                    } else {
                        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putString("current_hemisphere", getString(R.string.southern)).commit();
                        ((TextView) rootView.findViewById(R.id.textview_current_hemisphere)).setText(getString(R.string.current_hemisphere) + " " + getString(R.string.southern));
                    }

                    // map the tab items to an adapter
                    monthsAdapter = new MonthsAdapter(getActivity(), getActivity().getSupportFragmentManager(), tabLayout.getTabCount(), months, foodType);

                    viewPager.setAdapter(monthsAdapter);

                    // restore the previous tab
                    viewPager.setCurrentItem(savedTabPosition);

                    monthsAdapter.notifyDataSetChanged();

                    // The toast repeats the hemisphere label just written to the text view.
                    Toast.makeText(getActivity(), ((TextView) rootView.findViewById(R.id.textview_current_hemisphere)).getText().toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // inflate menu
        getActivity().getMenuInflater().inflate(R.menu.menu_foods, menu);

        // Same icon rule as the toggle branch of onOptionsItemSelected: togglelist when the stored
        // flag is false, and togglegrid when it is true.
        if (!getActivity().getSharedPreferences("", Context.MODE_PRIVATE).getBoolean("showAsList", false)) {
            menu.findItem(R.id.toggle).setIcon(AppCompatDrawableManager.get().getDrawable(getActivity(), R.drawable.togglelist));
        } else {
            menu.findItem(R.id.toggle).setIcon(AppCompatDrawableManager.get().getDrawable(getActivity(), R.drawable.togglegrid));
        }
    }

    @Override
    public void onClick(View view) {
        // Only the view-all button is handled. SeasonalFoodsAll is added over R.id.main and put on
        // the back stack, so Back removes it and shows this fragment again beneath.
        switch (view.getId()) {
            case R.id.button_view_all:
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.main, SeasonalFoodsAll.newInstance(months), null)
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }

    /**
     * Writes the flag with commit before building the new adapter, then rebuilds the pager with
     * unchanged months and foodType and keeps the current page.
     */
    public void showAsList(boolean truth) {
        getActivity().getSharedPreferences("", Context.MODE_PRIVATE).edit().putBoolean("showAsList", truth).commit();

        savedTabPosition = viewPager.getCurrentItem();

        monthsAdapter = new MonthsAdapter(context, getActivity().getSupportFragmentManager(), tabLayout.getTabCount(), months, foodType);

        viewPager.setAdapter(monthsAdapter);

        // restore the previous tab
        viewPager.setCurrentItem(savedTabPosition);

        monthsAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the activity's month list directly, not the possibly rotated months field, and for
     * each index i takes the list for foodType. Each exact name match adds the i-th name from
     * Utils.getMonths, or from Utils.getMonthsSouthernBased in the south. A name repeated within
     * one month adds that month twice. A foodType outside 0 to 2 reuses the previous month's list,
     * starting from an empty one. Example: a northern fruit found in months 0 and 1 yields the
     * first two names of Utils.getMonths.
     */
    public ArrayList<String> getSingleFoodDetails(String foodName) {
        ArrayList<String> foodMonths = new ArrayList<>();
        ArrayList<FruitFishVegs> foods = new ArrayList<>();

        for (int i = 0; i < ((SeasonalFoodsActivity) getActivity()).getMonths().size(); i++) {
            // check the foodType
            switch (foodType) {
                case 0:
                    // Fruit
                    foods = ((SeasonalFoodsActivity) getActivity()).getMonths().get(i).getFruits();
                    break;
                case 1:
                    // Vegs
                    foods = ((SeasonalFoodsActivity) getActivity()).getMonths().get(i).getVegetables();
                    break;
                case 2:
                    // Fishes
                    foods = ((SeasonalFoodsActivity) getActivity()).getMonths().get(i).getFishes();
                    break;
                default:
                    break;
            }

            for (int j = 0; j < foods.size(); j++) {
                if (foods.get(j).getName().equals(foodName)) {
                    if (northernHemisphere)
                        foodMonths.add(Utils.getMonths(getActivity())[i]);
                    else
                        foodMonths.add(Utils.getMonthsSouthernBased(getActivity())[i]);
                }
            }
        }

        return foodMonths;
    }

    /**
     * Returns a new twelve-element list and leaves the input unchanged; the input needs at least
     * twelve entries. For the south, result index k is input index (k + 5) mod 12, so result[0] is
     * input[5] and result[7] is input[0]. For the north it is (k + 7) mod 12, the inverse of the
     * southern rotation.
     */
    public ArrayList<Month> reorganizeMonths(ArrayList<Month> unorderedMonths, boolean northernHemisphere) {
        ArrayList<Month> orderedMonths = new ArrayList<>();

        // go through the entire year
        if (!northernHemisphere) {
            orderedMonths.add(unorderedMonths.get(5));
            orderedMonths.add(unorderedMonths.get(6));
            orderedMonths.add(unorderedMonths.get(7));
            orderedMonths.add(unorderedMonths.get(8));
            orderedMonths.add(unorderedMonths.get(9));
            orderedMonths.add(unorderedMonths.get(10));
            orderedMonths.add(unorderedMonths.get(11));
            orderedMonths.add(unorderedMonths.get(0));
            orderedMonths.add(unorderedMonths.get(1));
            orderedMonths.add(unorderedMonths.get(2));
            orderedMonths.add(unorderedMonths.get(3));
            orderedMonths.add(unorderedMonths.get(4));
        } else {
            orderedMonths.add(unorderedMonths.get(7));
            orderedMonths.add(unorderedMonths.get(8));
            orderedMonths.add(unorderedMonths.get(9));
            orderedMonths.add(unorderedMonths.get(10));
            orderedMonths.add(unorderedMonths.get(11));
            orderedMonths.add(unorderedMonths.get(0));
            orderedMonths.add(unorderedMonths.get(1));
            orderedMonths.add(unorderedMonths.get(2));
            orderedMonths.add(unorderedMonths.get(3));
            orderedMonths.add(unorderedMonths.get(4));
            orderedMonths.add(unorderedMonths.get(5));
            orderedMonths.add(unorderedMonths.get(6));
        }

        return orderedMonths;
    }
}
