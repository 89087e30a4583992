/*
 * Shows two charts built from rows of the local SQLite table wc: a bar chart of how many rows fall
 * on each day, and a pie chart of how many rows carry each colore code. onCreateView inflates the
 * layout and calls initUI, which fills the parallel lists formattedDates and dayCounts from a
 * per-day query. It then builds dateLabels, one label per day from the oldest row's day through
 * today, configures the axes and calls setData to turn those lists into bars. The pie part then
 * calls setDataToPieChart, which leaves its cursor in the field pieCursor so that initUI's finally
 * block can close it.
 */
package misatra.health.fragments;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.StatsActivity;
import misatra.health.db.DBHelper;
import misatra.health.stats.utils.AxisValueFormatterInteger;
import misatra.health.stats.utils.DateAxisValueFormatter;
import misatra.health.stats.utils.ValueFormatterInteger;
import misatra.health.stats.utils.XYMarkerView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Registers itself as the bar chart's selection listener in initUI, so taps on bars arrive at
 * onValueSelected.
 */
public class FragmentStat1Evacuazioni extends SlidingFragment implements OnChartValueSelectedListener {

    View rootView;
    BarChart mChart;
    PieChart mPieChart;
    /**
     * Highest daily count found by setData; initUI resets it to 0, and setData uses it to cap both
     * y axes at maxCount + 1.
     */
    int maxCount;
    /**
     * One label per calendar day, oldest first, ending with today; a label's index is the x value
     * of its bar, so days without rows still get a slot.
     */
    String[] dateLabels;
    /**
     * Scratch list for building dateLabels; it is emptied once the array is made.
     */
    ArrayList<String> pendingDates = new ArrayList<>();
    /**
     * Parallel to dayCounts: the same index holds a day's label in the stats format and its row
     * count as a string, newest day first because of the query order.
     */
    ArrayList<String> formattedDates = new ArrayList<>();
    ArrayList<String> dayCounts = new ArrayList<>();
    /**
     * Reused by onValueSelected on every tap instead of allocating a new rectangle.
     */
    protected RectF barBounds = new RectF();
    /**
     * Opened by setDataToPieChart and closed and nulled in initUI's finally block, so the cursor
     * outlives the method that reads it.
     */
    Cursor pieCursor;

    public FragmentStat1Evacuazioni() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment.
     */
    public static FragmentStat1Evacuazioni newInstance() {
        // The bundle stays empty; no arguments are read back from it.
        Bundle args = new Bundle();

        FragmentStat1Evacuazioni fragment = new FragmentStat1Evacuazioni();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_stat1, container, false);
        initUI();
        getArguments();
        return rootView;
    }

    private void initUI() {
        // The cast requires the host to be an AppCompatActivity; later casts to StatsActivity for
        // typefaces require that class specifically.
        Toolbar toolbar = Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.evaquazioni));
        toolbar.setNavigationIcon(R.drawable.ic_close);
        setHasOptionsMenu(true);
        mChart = (BarChart) rootView.findViewById(R.id.chart);
        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.getDescription().setEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setScaleYEnabled(false);
        mChart.setDrawGridBackground(false);

        // Clears state left by an earlier view creation, so recreating the view does not append
        // days to old lists or keep an old maximum.
        maxCount = 0;
        pendingDates.clear();
        formattedDates.clear();
        dayCounts.clear();
        Calendar c = Calendar.getInstance();
        SQLiteDatabase db = new DBHelper(getActivity()).getReadableDatabase();
        // Groups rows by the leading date part of datetime, giving one row per day with its row
        // count, newest day first; datetime returns one row's value from each group.
        Cursor data = db.rawQuery("SELECT COUNT(substr(datetime,0,11)) AS counts, datetime FROM wc GROUP BY substr(datetime,0,11) ORDER BY datetime DESC", null);
        if (data != null) data.moveToFirst();
        try {
            data.moveToFirst();
            String date;
            String todayDate;
            while (!data.isAfterLast()) {
                // A ParseException from either parse below jumps to the catch, leaving the bar
                // chart unconfigured, while finally still closes the cursor and database.
                date = data.getString(data.getColumnIndexOrThrow("datetime")).substring(0, 11);
                formattedDates.add( Utils.simpleDateFormatForStats.format(Utils.simpleDateFormatForDB.parse(date)));
                // The variable named todayDate holds the day's count string at this point, not a
                // date.
                todayDate = data.getString(data.getColumnIndexOrThrow("counts"));
                dayCounts.add(todayDate);
                data.moveToNext();
            }

            // With no rows the bar chart is hidden instead of configured.
            if(data.getCount() > 0) {
                // Because of the descending order, the last row is the oldest day, which starts
                // the label range.
                data.moveToLast();
                date = data.getString(data.getColumnIndexOrThrow("datetime")).substring(0, 10);
                //make sure that today is present in the dataset
                c.add(Calendar.DATE, 1);
                todayDate = Utils.simpleDateFormatForStats.format(c.getTime()).toString();

                // Reuses the same calendar, moving it back to the oldest day. Example: oldest row
                // three days ago gives four labels, three days ago through today.
                c.setTime(Utils.simpleDateFormatForDB.parse(date));
                while (!Utils.simpleDateFormatForStats.format(c.getTime()).toString().equals(todayDate)) {
                    pendingDates.add(Utils.simpleDateFormatForStats.format(c.getTimeInMillis()));
                    c.add(Calendar.DATE, 1);
                }

                dateLabels = pendingDates.toArray(new String[pendingDates.size()]);
                pendingDates.clear();

                // The same formatter is passed to the marker below, so the tooltip shows the same
                // day text as the axis.
                DateAxisValueFormatter xdaxisFormatter = new DateAxisValueFormatter(dateLabels);
                XAxis xAxis = mChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setTypeface(((StatsActivity) getActivity()).getmTfLight());
                xAxis.setDrawGridLines(false);
                xAxis.setGranularityEnabled(true);
                xAxis.setLabelRotationAngle(45f);
                xAxis.setValueFormatter(xdaxisFormatter);

                AxisValueFormatterInteger yaxisFormatter = new AxisValueFormatterInteger();
                YAxis leftAxis = mChart.getAxisLeft();
                leftAxis.setTypeface(((StatsActivity) getActivity()).getmTfLight());
                leftAxis.setValueFormatter(yaxisFormatter);
                leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                leftAxis.setSpaceTop(15f);
                leftAxis.setAxisMinimum(0f);
                leftAxis.setGranularityEnabled(true);
                // Counts are whole numbers, so left-axis labels are kept to steps of one; the
                // right axis gets the same settings.
                leftAxis.setGranularity(1f);

                YAxis rightAxis = mChart.getAxisRight();
                rightAxis.setDrawGridLines(false);
                rightAxis.setTypeface(((StatsActivity) getActivity()).getmTfLight());
                rightAxis.setValueFormatter(yaxisFormatter);
                rightAxis.setSpaceTop(15f);
                rightAxis.setAxisMinimum(0f);
                rightAxis.setGranularityEnabled(true);
                rightAxis.setGranularity(1f);

                mChart.setVisibleXRangeMaximum(7);

                mChart.setVisibleXRangeMaximum(3);
                mChart.invalidate();

                Legend l = mChart.getLegend();
                l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                l.setDrawInside(false);
                l.setForm(Legend.LegendForm.SQUARE);
                l.setFormSize(9f);
                l.setTextSize(11f);
                l.setXEntrySpace(1f);

                XYMarkerView mv = new XYMarkerView(getActivity(), xdaxisFormatter);
                mv.setChartView(mChart); // For bounds control
                mChart.setMarker(mv); // Set the marker to the chart

                // Must run after dateLabels, formattedDates and dayCounts are filled, because
                // setData maps each label to its count.
                setData();

                mChart.animateY(3000);

                // Scrolls so the left edge sits seven days before the end, bringing the newest
                // days into view. Example: 30 labels move the view to x = 23; fewer than seven
                // labels give a negative target.
                mChart.moveViewToAnimated((dateLabels.length - 7), 0, mChart.getAxisLeft().getAxisDependency(), 1000L);
            } else {
                mChart.setVisibility(View.GONE);
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        } finally {
            data.close();
            db.close();
        }

        ///////////// PieChart /////////////
        try {
            mPieChart = (PieChart) rootView.findViewById(R.id.piechart);
            // Slice values are shown as shares of the total, formatted by the PercentFormatter set
            // in setDataToPieChart.
            mPieChart.setUsePercentValues(true);
            mPieChart.getDescription().setEnabled(false);
            mPieChart.setExtraOffsets(5, 10, 5, 5);

            mPieChart.setDragDecelerationFrictionCoef(0.95f);

            mPieChart.setCenterTextTypeface(((StatsActivity) getActivity()).getmTfLight());
            mPieChart.setCenterText(generateCenterSpannableText());

            mPieChart.setDrawHoleEnabled(true);
            mPieChart.setHoleColor(Color.WHITE);

            mPieChart.setTransparentCircleColor(Color.WHITE);
            mPieChart.setTransparentCircleAlpha(110);

            // Hole at 58 percent of the radius and the translucent circle at 61 percent leave a
            // thin translucent ring around the hole.
            mPieChart.setHoleRadius(58f);
            mPieChart.setTransparentCircleRadius(61f);

            mPieChart.setDrawCenterText(true);

            mPieChart.setRotationAngle(0);
            // enable rotation of the chart by touch
            mPieChart.setRotationEnabled(true);
            mPieChart.setHighlightPerTapEnabled(true);

            // Opens pieCursor, so it has to run before the finally block below closes it.
            setDataToPieChart(5, 100);
            mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            Legend llegend = mPieChart.getLegend();
            llegend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            llegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            llegend.setOrientation(Legend.LegendOrientation.VERTICAL);
            llegend.setDrawInside(false);
            llegend.setXEntrySpace(7f);
            llegend.setYEntrySpace(0f);
            llegend.setYOffset(0f);
            mPieChart.setEntryLabelColor(Color.WHITE);
            mPieChart.setEntryLabelTypeface(((StatsActivity) getActivity()).getmTfRegular());
            mPieChart.setEntryLabelTextSize(12f);
        } catch (Exception e){
            // ignored
        } finally {
            // Closes the cursor left open by setDataToPieChart and clears the field so it does not
            // keep a closed cursor.
            pieCursor.close();
            pieCursor = null;
        }
        ///////////// END PieChart /////////////
    }

    /**
     * Builds the text shown inside the pie chart's hole: two string resources on separate lines.
     */
    private SpannableString generateCenterSpannableText() {

        SpannableString s = new SpannableString(getString(R.string.andamento)+"\n"+getString(R.string.statisticsColors));
        return s;
    }

    /**
     * Loads the count per colore value, ascending, into the parallel lists pie_i and pie_jtotal,
     * then adds one labelled slice for each of the codes "1" to "5" that is present. A flag
     * records each missing code, and the colour list puts present colours first in code order so
     * the n-th colour matches the n-th slice. Example: codes 1 and 3 present give slices [green,
     * brown] and colours [Green, Brown, GB, BY, Yellow].
     */
    private void setDataToPieChart(int count, float range) {

        ArrayList<String> pie_i = new ArrayList<String>();
        ArrayList<String> pie_jtotal = new ArrayList<String>();
        SQLiteDatabase db = new DBHelper(getActivity()).getReadableDatabase();
        pieCursor = db.rawQuery("SELECT COUNT(colore) AS counts, colore FROM wc GROUP BY colore ORDER BY colore ASC", null);
        // An empty result leaves both lists empty, so every flag below turns false and no slice is
        // added.
        if (pieCursor != null && pieCursor.getCount() > 0) {
            pieCursor.moveToFirst();
            String colore;
            String counts;
            while (!pieCursor.isAfterLast()) {
                colore = pieCursor.getString(pieCursor.getColumnIndexOrThrow("colore"));
                pie_i.add(colore);
                counts = pieCursor.getString(pieCursor.getColumnIndexOrThrow("counts"));
                pie_jtotal.add(counts);
                pieCursor.moveToNext();
            }
        }
        db.close();

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        String percentage;
        String label;

        // Each flag starts true and turns false when its code is absent; the flags only decide
        // colour order.
        boolean green = true;
        boolean greenbrown = true;
        boolean brown = true;
        boolean yellowbrown = true;
        boolean yellow = true;
        // i runs from 1 to 5 and is matched as a string against colore, so values other than "1"
        // to "5" never become slices.
        for (int i = 1; i <6; i++){
            // Prints each loop index to standard output.
            System.out.println("here i: "+i);
            switch (i) {
                case 1:
                    label = getString(R.string.green);
                    if (pie_i.contains(String.valueOf(i))) {
                        // GROUP BY makes each colore appear once, so indexOf finds its only count,
                        // which is at the same index in pie_jtotal.
                        percentage = pie_jtotal.get(pie_i.indexOf(String.valueOf(i)));
                        entries.add(new PieEntry(Integer.parseInt(percentage), label));
                    } else {
                        green = false;
                    }
                    break;
                case 2:
                    label = getString(R.string.green_brown);
                    if (pie_i.contains(String.valueOf(i))) {
                        percentage = pie_jtotal.get(pie_i.indexOf(String.valueOf(i)));
                        entries.add(new PieEntry(Integer.parseInt(percentage), label));
                    } else {
                        greenbrown = false;
                    }
                    break;
                case 3:
                    label = getString(R.string.brown);
                    if (pie_i.contains(String.valueOf(i))) {
                        percentage = pie_jtotal.get(pie_i.indexOf(String.valueOf(i)));
                        entries.add(new PieEntry(Integer.parseInt(percentage), label));
                    } else {
                        brown = false;
                    }
                    break;
                case 4:
                    label = getString(R.string.yellow_Brown);
                    if (pie_i.contains(String.valueOf(i))) {
                        percentage = pie_jtotal.get(pie_i.indexOf(String.valueOf(i)));
                        entries.add(new PieEntry(Integer.parseInt(percentage), label));
                    } else {
                        yellowbrown = false;
                    }
                    break;
                case 5:
                    label = getString(R.string.yellow);
                    if (pie_i.contains(String.valueOf(i))) {
                        percentage = pie_jtotal.get(pie_i.indexOf(String.valueOf(i)));
                        entries.add(new PieEntry(Integer.parseInt(percentage), label));
                    } else {
                        yellow = false;
                    }
                    break;
            }
        }
        //no data available
        if(entries.size() == 0) {
            // With no slices, the chart is hidden and a "no data" message is added to the
            // fragment's layout; the method then goes on and still sets an empty data set.
            mPieChart.setVisibility(View.GONE);

            final TextView textView_item = new TextView(getActivity());
            textView_item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView_item.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams textview_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textview_params.setMargins(15, 30, 15, 30);
            // Replaces the plain layout params set above with LinearLayout params whose margins,
            // in pixels, give space around the message.
            textView_item.setLayoutParams(textview_params);
            textView_item.setText(getString(R.string.errorNoData));
            LinearLayout container = (LinearLayout) rootView.findViewById(R.id.linearlayout_fragment);
            container.addView(textView_item);
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);
        // colors of the present slices first
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Present colours first: the data set assigns colours by entry index, so these line up
        // with the slices added in code order.
        if (green)
            colors.add(ContextCompat.getColor(getActivity(), R.color.Green));
        if (greenbrown)
            colors.add(ContextCompat.getColor(getActivity(), R.color.GB));
        if (brown)
            colors.add(ContextCompat.getColor(getActivity(), R.color.Brown));
        if (yellowbrown)
            colors.add(ContextCompat.getColor(getActivity(), R.color.BY));
        if (yellow)
            colors.add(ContextCompat.getColor(getActivity(), R.color.Yellow));
        //empty colors
        if (!green)
            colors.add(ContextCompat.getColor(getActivity(), R.color.Green));
        if (!greenbrown)
            colors.add(ContextCompat.getColor(getActivity(), R.color.GB));
        if (!brown)
            colors.add(ContextCompat.getColor(getActivity(), R.color.Brown));
        if (!yellowbrown)
            colors.add(ContextCompat.getColor(getActivity(), R.color.BY));
        if (!yellow)
            colors.add(ContextCompat.getColor(getActivity(), R.color.Yellow));

        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        // Values are drawn outside their slices on leader lines whose offset and lengths are set
        // just above.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        PieData data = new PieData();
        data.addDataSet(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(((StatsActivity) getActivity()).getmTfLight());
        mPieChart.setData(data);

        // undo all highlights
        mPieChart.highlightValues(null);

        mPieChart.invalidate();
    }

    /**
     * Builds one bar per entry in dateLabels, at x equal to the label index. The count comes from
     * dayCounts at the label's position in formattedDates; days with no rows get 0, and counts
     * above 2 carry a star icon. Example: labels [a, b, c] with a = 1 and c = 3 give bars (0,1),
     * (1,0), (2,3 with star), maxCount 3 and axis maximum 4.
     */
    private void setData() {

       ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
       for (int i = 0; i < dateLabels.length; i++) {
           if (formattedDates.contains(dateLabels[i])) {
               int day_count = Integer.parseInt(dayCounts.get(formattedDates.indexOf(dateLabels[i])));
               //keep the max
               if (day_count > maxCount) maxCount = day_count;
               //if evacuazioni > 2 -> show star in the bar
               if (day_count > 2) {
                   BarEntry be = new BarEntry(i, day_count, ContextCompat.getDrawable(getActivity(), R.drawable.star));
                   yVals1.add(be);
               } else {
                   BarEntry be = new BarEntry(i, day_count);
                   yVals1.add(be);
               }
           } else {
               //day without data
               BarEntry be = new BarEntry(i, 0);
               yVals1.add(be);
           }
        }

        BarDataSet set1;

        // When the chart already has data, only the values are replaced and the chart notified;
        // axis maxima and scale minima are not recomputed in this branch.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {

            set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();

        } else {
            set1 = new BarDataSet(yVals1, getString(R.string.stat_andamento_evaquazioni));

            // Needed so the star drawables attached above are drawn on the bars.
            set1.setDrawIcons(true);
            set1.setColors(ColorTemplate.MATERIAL_COLORS);

            ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            data.setValueFormatter(new ValueFormatterInteger());
            data.setValueTypeface(((StatsActivity) getActivity()).getmTfLight());
            data.setBarWidth(0.9f);

            // The minimum x scale is the span divided by 7, so zooming out shows about seven bars
            // at most. Example: 30 bars give a span of 29 and a minimum scale of about 4.14.
            mChart.setScaleMinima((int)(data.getXMax()-data.getXMin()) / 7f, 1f);
            // One unit above the highest count leaves room for value labels over the tallest bar.
            mChart.getAxisLeft().setAxisMaximum(maxCount + 1);
            mChart.getAxisRight().setAxisMaximum(maxCount + 1);
            mChart.setData(data);
        }
    }

    /**
     * Only the bar chart has this listener, so the cast to BarEntry holds for the entries it
     * reports; a null entry returns at once. It fills barBounds with the bar's rectangle and asks
     * for the entry's pixel position on the left axis.
     */
    @SuppressLint("NewApi")
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null)
            return;

        RectF bounds = barBounds;

        mChart.getBarBounds((BarEntry) e, bounds);
        MPPointF position = mChart.getPosition(e, YAxis.AxisDependency.LEFT);

        // getPosition hands out a pooled point; returning it to the pool means it must not be used
        // after this line.
        MPPointF.recycleInstance(position);
    }

    /**
     * Nothing happens when a selection is cleared.
     */
    @Override
    public void onNothingSelected() {

    }
}
