/*
 * Shows one tab whose content depends on a mode number: an article list from the activity intent,
 * a first-aid article list, the seasonal foods grid or list for a month, or a centred text view.
 * The argument constructor stores the mode, the month and a context, and also writes mode and
 * month into the arguments. onCreate restores them from the arguments when the fragment comes back
 * through the empty constructor. onCreateView then picks the layout and adapter, and onResume
 * refreshes the article adapters each time the tab returns.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import misatra.health.R;
import misatra.health.activities.SeasonalFoodsActivity;
import misatra.health.adapters.RecyclerViewAdapterArticles;
import misatra.health.adapters.RecyclerViewAdapterFruits;
import misatra.health.objects.Month;
import misatra.health.objects.NotionBad;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabs extends Fragment {

    public static final int MODE_CONSIGLI = 1;
    public static final int MODE_PERCHE = 2;
    public static final int MODE_SEGRETI = 3;
    public static final int MODE_BADS = 4;
    public static final int MODE_MONTHS = 5;
    /**
     * Passed to the fruits adapter; setSpinnerCount also copies it into the arguments so it can be
     * restored in onCreate.
     */
    int spinnerCount;
    public static final int MODE_PERCORSI = 6;
    public static final int MODE_COMPLETATI = 7;

    private int whichMonth;
    SeasonalFoodsActivity activity;
    Context context;
    View rootView;
    private int MODE;
    RecyclerView recyclerView;
    RecyclerViewAdapterArticles articlesAdapter;
    RecyclerViewAdapterArticles firstAidAdapter;
    RecyclerViewAdapterFruits fruitsAdapter;
    LinearLayoutManager layoutManager;
    Month month;

    /**
     * A non-null month marks seasonal food use, where the context must be a SeasonalFoodsActivity;
     * otherwise the context is kept as a plain Context. Only one of activity and context is set.
     */
    public FragmentTabs(Context context, int mode, Month month) {

        if (month != null)
            activity = (SeasonalFoodsActivity) context;
        else
            this.context = context;

        MODE = mode;

        if (month != null)
            this.month = month;

        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putSerializable("month", month);
        setArguments(args);
    }

    public FragmentTabs() {
    }

    /**
     * Needs an arguments bundle, which this fragment gets from the argument constructor or from
     * restoration; with no bundle getArguments returns null and this call throws.
     */
    public void setSpinnerCount(int count) {
        spinnerCount = count;
        getArguments().putInt("spinnerCount", count);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system recreates comes through the empty constructor: mode, month
        // and food type come back from the arguments, the context from the new activity.
        if (activity == null && context == null) {
            MODE = getArguments().getInt("mode");
            month = (Month) getArguments().getSerializable("month");
            spinnerCount = getArguments().getInt("spinnerCount");
            if (month != null)
                activity = (SeasonalFoodsActivity) getActivity();
            else
                context = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        initUI();
        // Built from context, which is null in month mode; only the two article modes use this
        // manager.
        layoutManager = new LinearLayoutManager(context);

        if (MODE == MODE_CONSIGLI) {
            // Reads the articoli list from the hosting activity's intent extras, so that activity
            // must be started with them.
            articlesAdapter = new RecyclerViewAdapterArticles(context, (ArrayList) getActivity().getIntent().getExtras().getSerializable("articoli"));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(articlesAdapter);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                    DividerItemDecoration.VERTICAL);

            recyclerView.addItemDecoration(dividerItemDecoration);
        } else if (MODE == MODE_SEGRETI) {
            firstAidAdapter = new RecyclerViewAdapterArticles(context, (ArrayList) getActivity().getIntent().getExtras().getSerializable("articoli-primo-soccorso"));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(firstAidAdapter);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                    DividerItemDecoration.VERTICAL);

            recyclerView.addItemDecoration(dividerItemDecoration);
        } else if (MODE == MODE_MONTHS) {
            // Month mode sets its own layout manager and adapter.
            setViewLayout();
        } else if (MODE == MODE_COMPLETATI) {

            // The returned view becomes a centred text layout, and the method returns early, so
            // the common steps at the end are skipped.
            recyclerView.setVisibility(View.GONE);
            rootView = inflater.inflate(R.layout.fragment_tabs_textviewcentered, container, false);

            TextView textView = (TextView) rootView.findViewById(R.id.textview);
            textView.setGravity(Gravity.CENTER);

            return rootView;
        }


        // Other modes reach this point with whatever adapter their branch set; modes with no
        // branch above get no adapter here.
        recyclerView.setHasFixedSize(true);

        recyclerView.setVisibility(View.VISIBLE);

        return rootView;
    }

    public void setViewLayout() {

        // The showAsList flag chooses list or grid, and the default is grid.
        SharedPreferences preferences = getActivity().getSharedPreferences("", Context.MODE_PRIVATE);

        // To read shared preferences

        boolean showList = preferences.getBoolean("showAsList", false);

        final int gridCol = 4;

        if (!showList) {

            getActivity().findViewById(R.id.container).setBackgroundColor(ContextCompat.getColor(activity, R.color.primary_dark));
            recyclerView.setBackgroundColor(ContextCompat.getColor(activity, R.color.custom_whitegrey));
            recyclerView.setLayoutManager(new GridLayoutManager(activity, gridCol));
            // The last argument tells the adapter which layout it is shown in, so it must match
            // the layout manager set just above.
            fruitsAdapter = new RecyclerViewAdapterFruits(activity, month, spinnerCount, false);
            recyclerView.setAdapter(fruitsAdapter);

        } else {

            getActivity().findViewById(R.id.container).setBackgroundColor(ContextCompat.getColor(activity, R.color.primary_dark));
            recyclerView.setBackgroundColor(ContextCompat.getColor(activity, R.color.custom_whitegrey));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            fruitsAdapter = new RecyclerViewAdapterFruits(activity, month, spinnerCount, true);
            recyclerView.setAdapter(fruitsAdapter);
        }
    }

    private List<NotionBad> filter(List<NotionBad> models, String query) {
        query = query.toLowerCase();
        final List<NotionBad> filteredModelList = new ArrayList<>();
        for (NotionBad model : models) {
            final String text = model.getTitle().toLowerCase();
            final String text1 = model.getNomialternativi().toLowerCase();
        }
        return filteredModelList;
    }

    private void initUI() {

        // Month mode titles the screen as seasonal food; every other mode uses the tips title.
        if (MODE != MODE_MONTHS)
            getActivity().setTitle(getString(R.string.option_tipstricks));
        else
            getActivity().setTitle(getString(R.string.seasonalFood));

        setHasOptionsMenu(true);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
    }

    @Override
    public void onResume() {

        // The article list is rebuilt from the intent extras on each resume, while the first-aid
        // list only redraws through the adapter made in onCreateView.
        if (MODE == MODE_CONSIGLI) {
            articlesAdapter = new RecyclerViewAdapterArticles(context, (ArrayList) getActivity().getIntent().getExtras().getSerializable("articoli"));
            recyclerView.setAdapter(articlesAdapter);
        } else if (MODE == MODE_SEGRETI) {
            firstAidAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
