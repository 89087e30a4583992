/*
 * Draws a bubble chart of the `wc` and `pasti` table rows, one bubble per recorded day. The x
 * position is a day index and the y value is the integer parsed from `Utils.simpleDateFormatHour`.
 * `onCreateView` inflates the layout and calls `initUI`, which calls `buildChart`, which calls
 * `getDataFromDBs`; each step needs the view or chart set up by the one before. `getDataFromDBs`
 * first fills the day and time string lists held in fields. It then builds a label for every day
 * from the day before the earliest row through today, and matches both lists against those labels
 * to place the bubbles.
 */
package misatra.health.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BubbleChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.StatsActivity;
import misatra.health.db.DBHelper;
import misatra.health.stats.utils.AxisValueFormatterInteger;
import misatra.health.stats.utils.DateAxisValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Registers itself as the chart's value-selection listener so a tapped bubble can be reported in a
 * toast.
 */
public class FragmentStat0General extends SlidingFragment implements OnChartValueSelectedListener {
    View rootView;
    BubbleChart chart;
    /**
     * Labels indexed by bubble x position; set only when both tables have rows, otherwise left
     * null.
     */
    String[] dateLabels;

    //FUNZIONI PER INIZIALIZZARE
    public static FragmentStat0General newInstance() {

        // The bundle is empty, so nothing is passed to the fragment through its arguments.
        Bundle args = new Bundle();

        FragmentStat0General fragment = new FragmentStat0General();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * `rootView` must be assigned before `initUI` runs, because the toolbar and chart are looked
     * up inside it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stat0, container, false);
        initUI();

        Bundle b = getArguments();

        return rootView;
    }

    /**
     * Needs `rootView` already inflated, and the host activity must be a `StatsActivity`, since
     * its typeface getter is reached through a cast. The chart field is assigned here before
     * `getDataFromDBs` reads it.
     */
    private void buildChart() {
        chart = (BubbleChart) rootView.findViewById(R.id.chart);
        chart.setOnChartValueSelectedListener(this);

        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);

        chart.setScaleYEnabled(false);
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setOnChartValueSelectedListener(this);

        chart.setDrawGridBackground(false);

        chart.setTouchEnabled(true);

        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        // Setters apply in order, so pinch zoom ends up enabled even though it was turned off
        // above.
        chart.setPinchZoom(true);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setTypeface(((StatsActivity) getActivity()).getmTfLight());

        YAxis yl = chart.getAxisLeft();
        yl.setTypeface(((StatsActivity) getActivity()).getmTfLight());
        // Pads 30 percent of the value range above and below the data; the later axis setup in
        // `getDataFromDBs` overrides the top padding with 15.
        yl.setSpaceTop(30f);
        yl.setSpaceBottom(30f);
        yl.setDrawZeroLine(false);
        chart.getAxisRight().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(((StatsActivity) getActivity()).getmTfLight());

        getDataFromDBs();
    }

    /**
     * Reads both tables newest first and converts each row into a day label and a time value. It
     * builds the continuous list of day labels, turns matches into bubble entries, and then
     * configures the axes and viewport. If either table is empty, the chart is hidden and a
     * no-data message is added instead. If either cursor is null, it shows a toast and closes the
     * activity.
     */
    private void getDataFromDBs() {
        BubbleDataSet dataSet = null;
        BubbleDataSet dataSet2 = null;

        String mQuery = "SELECT * FROM wc ORDER BY datetime DESC";
        String mQuery2 = "SELECT * FROM pasti ORDER BY datetime DESC";

        ArrayList<BubbleEntry> yVals = new ArrayList<>();
        ArrayList<BubbleEntry> yVals2 = new ArrayList<>();

        // Only `rangeDates` is cleared here; the day and time lists are added to as they stand.
        rangeDates.clear();

        Calendar mCalendar;

        // Midnight at the start of tomorrow, used as the exclusive upper bound of the day loop.
        mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.DAY_OF_YEAR, 1);
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        // Despite the name this is the start of tomorrow, so the day loop below still emits
        // today's label.
        long dateLongYesterday = mCalendar.getTimeInMillis();

        DBHelper myDBHelper = new DBHelper(getActivity());
        SQLiteDatabase db = myDBHelper.getReadableDatabase();
        Cursor mevacuationsCursor = db.rawQuery(mQuery, null);
        Cursor mealsCursor = db.rawQuery(mQuery2, null);

        // Both tables must have at least one row, since the earliest day is taken from each.
        if (mevacuationsCursor != null && mealsCursor != null) {
            try {
                if (mealsCursor.getCount() > 0 && mevacuationsCursor.getCount() > 0) {
                    mevacuationsCursor.moveToFirst();

                    // Each wc row adds one entry to `firstDays` and one to `firstTimes`, so index
                    // j in both lists refers to the same row.
                    while (!mevacuationsCursor.isAfterLast()) {
                        String day = Utils.getRow(mevacuationsCursor, "datetime");
                        // per ignorare l'eventuale ora, che deve valere H 00
                        String day2 = Utils.simpleDateFormatForStats.format(Utils.simpleDateFormatForDB.parse(day.substring(0, 11)));
                        firstDays.add(day2);

                        String time = Utils.simpleDateFormatHour.format(Utils.simpleDateFormatComplete.parse(Utils.getRow(mevacuationsCursor, "datetime")));
                        firstTimes.add(time);

                        mevacuationsCursor.moveToNext();
                    }

                    // With descending order, the last row is the oldest, so this gives the
                    // earliest wc day.
                    mevacuationsCursor.moveToLast();
                    // il minore tra il primo giorno di wc e il primo giorno di pasti
                    // ignoro l'ora

                    mCalendar.setTime(Utils.simpleDateFormatForDB.parse(Utils.getRow(mevacuationsCursor, "datetime").substring(0, 11)));
                    long dateLongMin = mCalendar.getTimeInMillis();


                    ////// per l'altro dataset

                    mealsCursor.moveToFirst();

                    while (!mealsCursor.isAfterLast()) {
                        String day = Utils.getRow(mealsCursor, "datetime");
                        // per ignorare l'eventuale ora, che deve valere H 00
                        String dayString = Utils.simpleDateFormatForStats.format(Utils.simpleDateFormatForDB.parse(day.substring(0, 11)));
                        secondDays.add(dayString);

                        String time = Utils.simpleDateFormatHour.format(Utils.simpleDateFormatComplete.parse(Utils.getRow(mealsCursor, "datetime")));

                        secondTimes.add(time);
                        mealsCursor.moveToNext();
                    }

                    mealsCursor.moveToLast();
                    // il minore tra il primo giorno di wc e il primo giorno di pasti
                    // ignoro l'ora
                    mCalendar.setTime(Utils.simpleDateFormatForDB.parse(Utils.getRow(mealsCursor, "datetime").substring(0, 11)));
                    long dateLongMin2 = mCalendar.getTimeInMillis();
                    // Keeps the earlier of the two first days so the label range covers both
                    // datasets.
                    if (dateLongMin2 <= dateLongMin) {
                        dateLongMin = dateLongMin2;
                    }

                    // riporto indietro in modo da avere anche il giorno vuoto all'inizio
                    mCalendar.setTimeInMillis(dateLongMin);
                    mCalendar.add(Calendar.DAY_OF_YEAR, -1);

                    // The condition tests the day after the one being labelled. For example, if
                    // the earliest day is Monday and today is Wednesday, the loop emits Sunday,
                    // Monday, Tuesday and Wednesday, then stops when the next value reaches
                    // Thursday midnight.
                    while (dateLongMin < dateLongYesterday) {
                        rangeDates.add(Utils.simpleDateFormatForStats.format(mCalendar.getTimeInMillis()));
                        mCalendar.add(Calendar.DAY_OF_YEAR, 1);
                        dateLongMin = mCalendar.getTimeInMillis();
                    }


                    // Index i in this array becomes the x value of any bubble on that day.
                    dateLabels = rangeDates.toArray(new String[rangeDates.size()]);

                    rangeDates.clear();

                    // Yields at most one bubble per dataset per day, whatever the number of rows
                    // on that day.
                    for (int i = 0; i < dateLabels.length; i++) {
                        if (firstDays.contains(dateLabels[i])) {
                            int timeValue = 0;
                            // The last match wins. Because the lists are newest first, three rows
                            // on one day arrive latest to earliest, and the value from the
                            // earliest row is the one kept.
                            for (int j = 0; j < firstDays.size(); j++) {
                                if (firstDays.get(j).toString().equals(dateLabels[i].toString())) {
                                    timeValue = Integer.parseInt(firstTimes.get(j));
                                }
                            }
                            // Fixed bubble size 10 for every real entry.
                            yVals.add(new BubbleEntry(i, timeValue, 10f));
                        }
                        if (secondDays.contains(dateLabels[i])) {
                            int timeValue = 0;
                            for (int j = 0; j < secondDays.size(); j++) {
                                if (secondDays.get(j).toString().equals(dateLabels[i].toString())) {
                                    timeValue = Integer.parseInt(secondTimes.get(j));
                                }
                            }
                            yVals2.add(new BubbleEntry(i, timeValue, 10f));
                        }

                    }

                    // bolle di dimensione zero agli estremi dell'intervallo di date
                    yVals.add(new BubbleEntry(dateLabels.length - 1, 0, 0));
                    // Index 0 is the padding day before the earliest row, and the last index is
                    // today. These size-0 entries make the combined data span both ends of the
                    // label range.
                    yVals2.add(new BubbleEntry(0, 0, 0));

                    dataSet = new BubbleDataSet(yVals, getString(R.string.evaquazioni));
                    dataSet.setDrawIcons(false);

                    dataSet.setColor(ColorTemplate.COLORFUL_COLORS[0], 130);
                    dataSet.setDrawValues(true);

                    // create a DataSet and give it a type

                    dataSet2 = new BubbleDataSet(yVals2, getString(R.string.meals));
                    dataSet2.setDrawIcons(false);
                    dataSet2.setColor(ColorTemplate.COLORFUL_COLORS[1], 130);
                    dataSet2.setDrawValues(true);
                    dataSet2.setIconsOffset(new MPPointF(0, 15));

                } else {
                    // Shown when either table has no rows; `dateLabels` stays unset in this case.
                    chart.setVisibility(View.GONE);
                    TextView textView = new TextView(getActivity());
                    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(15, 30, 15, 30);
                    textView.setLayoutParams(params);
                    textView.setText(getString(R.string.errorNoData));
                    RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.relativelayout_fragment);
                    layout.addView(textView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether parsing succeeded or threw, so the database and both cursors are
                // closed before the chart is configured.
                db.close();
                mevacuationsCursor.close();
                mealsCursor.close();
            }

            // Runs even after a parse failure, with whatever datasets and labels were built. Any
            // exception here is only printed.
            try {
                // create a data object with the datasets
                ArrayList<IBubbleDataSet> dataSets = new ArrayList<IBubbleDataSet>();
                dataSets.add(dataSet);
                dataSets.add(dataSet2);
                BubbleData data = new BubbleData(dataSets);
                data.setDrawValues(false);
                data.setValueTypeface(((StatsActivity) getActivity()).getmTfLight());
                data.setValueTextSize(8f);
                data.setValueTextColor(Color.GREEN);
                data.setHighlightCircleWidth(1.5f);

                // set data
                if (yVals.size() != 0 || yVals2.size() != 0) {
                    // Skipped when both entry lists are empty, which is the case when the no-data
                    // branch ran.
                    chart.setData(data);
                }

                chart.invalidate();
                // refresh

                // AXIS!!!
                final DateAxisValueFormatter dateAxisValueFormatter = new DateAxisValueFormatter(dateLabels);
                XAxis xAxis = chart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setTypeface(((StatsActivity) getActivity()).getmTfLight());
                xAxis.setDrawGridLines(false);
                xAxis.setGranularityEnabled(true);
                xAxis.setLabelRotationAngle(45.f);
                // Formats each x index by its position in `dateLabels`.
                xAxis.setValueFormatter(dateAxisValueFormatter);
                final AxisValueFormatterInteger axisValueFormatterY = new AxisValueFormatterInteger();
                YAxis yAxis = chart.getAxisLeft();
                yAxis.setTypeface(((StatsActivity) getActivity()).getmTfLight());

                yAxis.setValueFormatter(axisValueFormatterY);
                yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                yAxis.setSpaceTop(15);
                // Fixes the left axis to the range 0 to 25, with the maximum set below and steps
                // of 1.
                yAxis.setAxisMinimum(0.0f);
                yAxis.setGranularityEnabled(true);
                yAxis.setGranularity(1.0f);
                // Acts on data already set on the chart; without it, the whole date range would be
                // squeezed into view at once.
                chart.setVisibleXRangeMaximum(7f); // allow 7 values to be displayed at once on the x-axis, not more
                chart.getAxisLeft().setAxisMaximum(25);
                chart.animateXY(3000, 3000);
                // Scrolls so the last seven days are shown. For example, with 30 labels the view
                // starts at index 23 and shows indices 23 to 29.
                chart.moveViewToAnimated(dateLabels.length - 7, 0f, chart.getAxisLeft().getAxisDependency(), 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached only when a cursor is null; the activity is closed, so no empty chart is
            // left on screen.
            Toast.makeText(getActivity(), R.string.error_generic, Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    /**
     * Filled by `getDataFromDBs`: the `first` lists come from `wc` rows and the `second` lists
     * from `pasti` rows. Paired lists stay index-aligned, and `rangeDates` is scratch space for
     * building `dateLabels`.
     */
    ArrayList<String> rangeDates = new ArrayList<>();
    ArrayList<String> firstDays = new ArrayList<>();
    ArrayList<String> secondDays = new ArrayList<>();
    ArrayList<String> firstTimes = new ArrayList<>();
    ArrayList<String> secondTimes = new ArrayList<>();

    /**
     * Sets up the toolbar with a close icon and title, then builds the chart, which reads the
     * database during view creation.
     */
    private void initUI() {
        Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.generals))
                .setNavigationIcon(R.drawable.ic_close);
        // Tells the host that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
        buildChart();
    }

    /**
     * Shows the selected bubble's y value as a short toast.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Toast.makeText(getActivity(), Float.toString(e.getY()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Clearing the selection needs no action.
     */
    @Override
    public void onNothingSelected() {

    }
}
