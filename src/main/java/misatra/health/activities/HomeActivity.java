/*
 * Builds the app's home screen. The activity creates a bare FrameLayout as its content and puts a
 * FragmentMain in it. The fragment inflates the scrolling layout with a collapsing toolbar, a
 * navigation drawer, a radar chart and a swipe selector of article titles. Drawer menu taps and
 * header clicks go back to the activity, which opens ContainerActivity with a "fragment" extra
 * naming the screen to show. The fragment fetches the latest articles over HTTP and, once three
 * arrive, cycles through them with a Handler whose callbacks it clears in onDestroyView.
 */
package misatra.health.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.roughike.swipeselector.SwipeItem;
import com.roughike.swipeselector.SwipeSelector;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import misatra.health.Constants;
import misatra.health.R;
import misatra.health.Utils;
import misatra.health.objects.Article;
import misatra.health.stats.utils.RadarMarkerView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serves as the listener for both the drawer menu and the drawer header views, because
 * FragmentMain casts its hosting activity to both interfaces; a host that implements neither would
 * make onCreateView throw a ClassCastException.
 */
public class HomeActivity extends SlidingActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view is built in code, and setting the resource id on it is what lets the
        // fragment transaction below find this container.
        contentFrame = new FrameLayout(this);
        contentFrame.setId(R.id.framelayout);
        contentFrame.setFitsSystemWindows(true);
        setContentView(contentFrame);

        Utils.setTransparentStatusBar(this);

        FragmentMain fragmentMain = FragmentMain.newInstance();
        // replace puts a new FragmentMain in the frame on every onCreate, including after a
        // configuration change, so a fragment the manager restored is swapped for a fresh one.
        getSupportFragmentManager().beginTransaction().replace(contentFrame.getId(), fragmentMain).commit();
        // This no-argument disableSlide belongs to the activity's own class hierarchy, not to the
        // one-argument helper inside FragmentMain.
        disableSlide();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each of the three monitoring items opens ContainerActivity with the "fragment" extra set
        // to posture, period or weight; any other id returns false, so the item is reported as not
        // handled.
        switch (item.getItemId()) {
            case R.id.monitoringPosture:
                startActivity(new Intent(this, ContainerActivity.class).putExtra("fragment", "posture"));
                break;
            case R.id.monitoringPeriod:
                startActivity(new Intent(this, ContainerActivity.class).putExtra("fragment", "period"));
                break;
            case R.id.monitoringWeight:
                startActivity(new Intent(this, ContainerActivity.class).putExtra("fragment", "weight"));
                break;
            default:
                return false;
        }
        return true;
    }


    /**
     * Static nested so the framework can recreate it through the empty public constructor;
     * newInstance only calls that constructor.
     */
    public static class FragmentMain extends Fragment implements NavigationView.OnNavigationItemSelectedListener {

        View rootView;
        ActionBarDrawerToggle drawerToggle;
        DrawerLayout drawerLayout;
        Typeface regularTypeface, lightTypeface;
        Toolbar toolbar;
        AVLoadingIndicatorView loadingIndicator;
        /**
         * Kept after onCreateView only as the reflective handle used to reach the drawer's left
         * ViewDragHelper.
         */
        Field leftDraggerField;
        /**
         * Set only when the article selector starts rotating; it stays null if the request fails
         * or does not yield exactly three articles, which is why onDestroyView checks it.
         */
        Handler articlesHandler;

        NavigationView navigationView;

        public FragmentMain() {
        }


        public static FragmentMain newInstance() {
            return new FragmentMain();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            // Inflated without a parent, so the root element's layout params from XML are not
            // resolved against the container.
            rootView = inflater.inflate(R.layout.activity_scrolling, null, false);

            regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
            lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf");

            toolbar = Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, false, getString(R.string.app_name));

            //hide the title on collapsingtoolbarlayout
            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
            // A transparent expanded title hides the text while the bar is open; the collapsed
            // title keeps its own color.
            collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));

            drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
            // The toggle ties the toolbar's navigation button to the drawer, and registering it as
            // a drawer listener lets its icon follow drawer movement.
            drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, this.toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);

            //change the edge slide width
            try {
                //find top level dragger
                leftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
                leftDraggerField.setAccessible(true);
                // Reads DrawerLayout's private left-edge ViewDragHelper by field name and then
                // overwrites that helper's private mEdgeSize, the width of the zone where a drag
                // starts opening the drawer; if either field is not found, the lookup throws and
                // the catch below leaves the default edge.
                ViewDragHelper vdh = (ViewDragHelper) leftDraggerField.get(drawerLayout);

                //find size of content view edge
                Field edgeSizeField = vdh.getClass().getDeclaredField("mEdgeSize");
                edgeSizeField.setAccessible(true);

                //set new size of drawer content view edge
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The edge becomes 70% of the screen width in pixels, truncated; a display 1080 px
                // wide gives 756 px, so a drag starting almost anywhere in the left part of the
                // screen opens the drawer.
                edgeSizeField.setInt(vdh, (int) (size.x * 0.7));

            } catch (Exception ex) {
                // Any reflection failure is only logged; the drawer keeps working with its default
                // edge.
                ex.printStackTrace();
            }

            // Called after the toggle is attached, syncState sets the navigation icon to match the
            // drawer's current open or closed state.
            drawerToggle.syncState();

            navigationView = (NavigationView) rootView.findViewById(R.id.nav_view);
            // Menu taps go to the hosting activity, not to this fragment's own
            // onNavigationItemSelected.
            navigationView.setNavigationItemSelectedListener((NavigationView.OnNavigationItemSelectedListener) getActivity());

            loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.loadingindicatorview);

            // Below API 24 the lock-screen item is shown but disabled and the not-available item
            // stays visible; from 24 on the lock-screen item keeps its enabled state and the
            // not-available item is hidden.
            if (!Utils.isApiVersionGreaterOrEqual(24)) {
                navigationView.getMenu().findItem(R.id.healthLockScreen).setEnabled(false);
            } else {
                navigationView.getMenu().findItem(R.id.healthLockScreenNotAvailable).setVisible(false);
            }

            // Header view 0 is read for both lookups; its settings button and profile area both
            // send clicks to the activity's onClick.
            navigationView.getHeaderView(0).findViewById(R.id.profileSettings).setOnClickListener((View.OnClickListener) getActivity());
            navigationView.getHeaderView(0).findViewById(R.id.relativelayout_prof).setOnClickListener((View.OnClickListener) getActivity());

            navigationView.setVerticalScrollBarEnabled(true);
            navigationView.setVerticalFadingEdgeEnabled(false);
            navigationView.setScrollBarSize(10);

            // Runs after every view above is bound, since each setup step reads views through
            // rootView.
            setupCalendar();
            setupRadarChar();
            setupLastestArticles();

            return rootView;
        }

        /**
         * Configures the radar web, marker and both axes around a call to setData. The five x-axis
         * labels match the five entries per set that setData creates.
         */
        private void setupRadarChar() {

            RadarChart chart = (RadarChart) rootView.findViewById(R.id.radarChart);
            chart.getDescription().setEnabled(false);

            chart.setWebLineWidth(1f);
            chart.setWebColor(Color.LTGRAY);
            chart.setWebLineWidthInner(1f);
            chart.setWebColorInner(Color.LTGRAY);
            chart.setWebAlpha(100);

            MarkerView mv = new RadarMarkerView(getActivity(), R.layout.radar_markerview);
            mv.setChartView(chart); // For bounds control
            chart.setMarker(mv); // Set the marker to the chart

            // Data is set before animateXY, so the 1400 ms animation on both axes has values to
            // grow from the centre.
            setData(chart);

            chart.animateXY(
                    1400, 1400,
                    Easing.EasingOption.EaseInOutQuad,
                    Easing.EasingOption.EaseInOutQuad);


            XAxis xAxis = chart.getXAxis();
            xAxis.setTypeface(lightTypeface);
            xAxis.setTextSize(9f);
            xAxis.setYOffset(0f);
            xAxis.setXOffset(0f);
            xAxis.setValueFormatter(new IAxisValueFormatter() {

                private String[] mActivities = new String[]{getString(R.string.health_status), getString(R.string.nutrition), getString(R.string.fitness), getString(R.string.sleep), getString(R.string.stress)};

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Axis values are entry indexes; the cast truncates first and the modulo then
                    // wraps, so 7.0 gives 7 % 5 = 2, the fitness label.
                    return mActivities[(int) value % mActivities.length];
                }
            });
            xAxis.setTextColor(Color.BLACK);

            YAxis yAxis = chart.getYAxis();
            yAxis.setTypeface(lightTypeface);
            yAxis.setLabelCount(5, false);
            yAxis.setTextSize(9f);
            yAxis.setAxisMinimum(0f);
            // The axis is capped at 100, so the values between 20 and 100 drawn by setData all lie
            // within the web.
            yAxis.setAxisMaximum(100f);
            yAxis.setDrawLabels(false);

            Legend l = chart.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(true);
            l.setTypeface(lightTypeface);
            l.setXEntrySpace(7f);
            l.setYEntrySpace(5f);
            l.setTextColor(Color.DKGRAY);

            // The legend is disabled last, so the placement and style set above are stored but
            // nothing is drawn.
            chart.getLegend().setEnabled(false);
        }

        /**
         * POSTs the current language to the latest-articles endpoint and fills the swipe selector
         * from the JSON array reply. The list and selector are final locals so the response
         * callback can still use them after this method returns.
         */
        private void setupLastestArticles() {
            final ArrayList<Article> articles = new ArrayList<>();
            final SwipeSelector swipeSelector = (SwipeSelector) rootView.findViewById(R.id.swipeSelector);

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("lang", Utils.getLanguage());
            client.post(Constants.LINK_ARTICOLI_LASTEST, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                    Article article;
                    //success


                    if (response != null) {

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                // optString turns a missing id or title into an empty string; only
                                // an element that is not a JSON object makes getJSONObject throw,
                                // and that element is skipped, so a four-element reply with one
                                // bad entry still yields three articles.
                                article = new Article(response.getJSONObject(i).optString("id").toString(), response.getJSONObject(i).optString("title").toString(), null, null, 0);
                                articles.add(article);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The selector is filled only when exactly three articles parsed and the view
                    // still exists. Otherwise it stays empty and no rotation starts.
                    if(articles.size()==3 && getView() != null){
                        // Titles are run through Utils.fromHtml and converted to plain strings
                        // before display; the item values 0 to 2 are the indexes the rotation
                        // below reads back.
                        swipeSelector.setItems(
                                new SwipeItem(0, Utils.fromHtml(articles.get(0).getTitle()).toString(), ""),
                                new SwipeItem(1, Utils.fromHtml(articles.get(1).getTitle()).toString(), ""),
                                new SwipeItem(2, Utils.fromHtml(articles.get(2).getTitle()).toString(), "")
                        );


                        final int delay = 3000;

                        // The Handler is created inside the response callback and binds to that
                        // thread's looper; it is stored in the field so onDestroyView can cancel
                        // its posts.
                        final Handler handler = new Handler();
                        articlesHandler = handler;
                        // Every 3000 ms the selection moves to the next of the three items and
                        // wraps from 2 back to 0. The runnable reposts itself until onDestroyView
                        // removes it.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (2 == ((int) swipeSelector.getSelectedItem().value)) {
                                    swipeSelector.selectItemAt(0, true);
                                } else {
                                    swipeSelector.selectItemAt(((int) swipeSelector.getSelectedItem().value) + 1, true);
                                }

                                handler.postDelayed(this, delay);
                            }
                        }, delay);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    // A failure leaves the selector empty and starts no rotation; only the stack
                    // trace is logged.
                    super.onFailure(statusCode, headers, res, t);
                    t.printStackTrace();
                }

            });

        }


        /**
         * Builds two five-point sets of random values. Each value is Math.random() * 80 + 20,
         * which lies from 20 up to just under 100, so a draw of 0.5 gives 60; a new random shape
         * appears on every onCreateView.
         */
        private void setData(RadarChart chart) {

            ArrayList<RadarEntry> entries1 = new ArrayList<>();
            ArrayList<RadarEntry> entries2 = new ArrayList<>();

            for (int i = 0; i < 5; i++) {
                float val1 = (float) (Math.random() * 80) + 20;
                entries1.add(new RadarEntry(val1));

                float val2 = (float) (Math.random() * 80) + 20;
                entries2.add(new RadarEntry(val2));
            }

            RadarDataSet set1 = new RadarDataSet(entries1, getString(R.string.lastMonth));
            set1.setColor(Color.rgb(103, 110, 129));
            set1.setFillColor(Color.rgb(103, 110, 129));
            set1.setDrawFilled(true);
            set1.setFillAlpha(180);
            set1.setLineWidth(2f);
            set1.setDrawHighlightCircleEnabled(true);
            set1.setDrawHighlightIndicators(false);

            RadarDataSet set2 = new RadarDataSet(entries2, getString(R.string.andamento));
            set2.setColor(Color.rgb(121, 162, 175));
            set2.setFillColor(Color.rgb(121, 162, 175));
            set2.setDrawFilled(true);
            set2.setFillAlpha(180);
            set2.setLineWidth(2f);
            set2.setDrawHighlightCircleEnabled(true);
            set2.setDrawHighlightIndicators(false);

            ArrayList<IRadarDataSet> sets = new ArrayList<>();
            sets.add(set2);

            RadarData data = new RadarData(sets);
            data.setValueTypeface(lightTypeface);
            data.setValueTextSize(8f);
            // With value drawing turned off, the typeface, size and color set here are not shown
            // on the chart.
            data.setDrawValues(false);
            data.setValueTextColor(Color.WHITE);

            // Rotation is off, so touch gestures cannot spin the web away from the fixed label
            // positions.
            chart.setRotationEnabled(false);

            chart.setData(data);
            chart.invalidate();
        }

        /**
         * Locks the drawer closed.
         */
        public void disableSlide(Activity activity) {
            // Looks up the drawer in the activity's view tree, not in rootView, so it works only
            // while this fragment's layout is attached to that activity; otherwise findViewById
            // returns null.
            DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        /**
         * Counterpart of disableSlide: unlocks the drawer so the edge drag and the toggle can open
         * it again.
         */
        public void enableSlide(Activity activity) {
            DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (articlesHandler != null) {
                // Passing null removes every pending callback and message, which stops the
                // three-second article loop before the views it touches are torn down.
                articlesHandler.removeCallbacksAndMessages(null);
            }
        }

        private void setupCalendar() {
        }


        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            return true;
        }
    }
}
