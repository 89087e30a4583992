/*
 * Builds a statistics screen of two charts from the local meal database. When the view is created,
 * initUI counts meal rows per day in the pasti table and turns the span from the oldest logged day
 * through today into one x label per day in xValArray. setData then looks each label up in the
 * parallel lists dateListDB and dateListDBCounts, which the same query filled, and draws the bars.
 * Next a pie chart is configured, and setDataToPieChart counts rows per category in pastidettagli
 * and draws one slice per known category. The hosting activity must be a StatsActivity, because
 * its typefaces are read throughout.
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
import com.github.mikephil.charting.components.Description;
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
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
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
 * Receives bar selections from the day chart; the pie chart only uses its own built-in tap
 * highlighting.
 */
public class FragmentStat2Pasti extends SlidingFragment implements OnChartValueSelectedListener {

    /**
     * Scratch rectangle that onValueSelected reuses to receive the tapped bar's bounds, so no new
     * object is made per tap.
     */
    protected RectF bounds = new RectF();
    PieChart chart;
    View rootView;
    BarChart chart2;
    Cursor categoryCursor;
    ArrayList<String> dateList = new ArrayList<>();
    /**
     * Formatted dates of days that have meals, newest first as the query returns them; entry i
     * pairs with entry i of dateListDBCounts.
     */
    ArrayList<String> dateListDB = new ArrayList<>();
    /**
     * Meal counts kept as text, one per date in dateListDB; setData parses them with
     * Integer.parseInt.
     */
    ArrayList<String> dateListDBCounts = new ArrayList<>();
    /**
     * One label per calendar day from the oldest logged date through today; the index of a label
     * is the x value of its bar.
     */
    String[] xValArray;

    /**
     * Largest daily count seen by setData, used to end both y axes one above it so the tallest bar
     * has headroom.
     */
    int maxCount;

    /**
     * Attaches an empty argument bundle so getArguments returns a bundle for this fragment.
     */
    public static FragmentStat2Pasti newInstance() {
        FragmentStat2Pasti fragment = new FragmentStat2Pasti();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_stat2pasti,container,false);
        // initUI looks up views in rootView, so it can only run after the inflation above.
        initUI();
        getArguments();
        return rootView;
    }

    private void initUI() {

        Toolbar toolbar = Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true, getString(R.string.meals));
        toolbar.setNavigationIcon(R.drawable.ic_close);
        setHasOptionsMenu(true);

        chart2 = (BarChart) rootView.findViewById(R.id.chart);
        chart2.setOnChartValueSelectedListener(this);

        chart2.setDrawBarShadow(false);
        chart2.setDrawValueAboveBar(true);

        Description description = chart2.getDescription();
        description.setEnabled(false);

        chart2.setPinchZoom(false);
        // Only horizontal scaling is allowed, so the user can zoom across days while the y range
        // stays fixed from zero to maxCount plus one.
        chart2.setScaleYEnabled(false);

        chart2.setDrawGridBackground(false);

        DBHelper openHelper = new DBHelper(getActivity());

        SQLiteDatabase db;
        Calendar calendar = Calendar.getInstance();
        // Reset before setData recomputes it from the rows.
        maxCount = 0;

        // Counts rows per day by grouping on a leading slice of the datetime text, newest day
        // first; the last row therefore holds the oldest day, which starts the x axis.
        String query = "SELECT COUNT(substr(datetime,0,11)) AS counts, datetime FROM pasti GROUP BY substr(datetime,0,11) ORDER BY datetime DESC";

        db = openHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if(cursor != null){
            cursor.moveToFirst();}

        try {

            cursor.moveToFirst();

            while (!cursor.isAfterLast()){
                // Reformats the stored date into the stats format so it can be compared, as a
                // string, with the axis labels generated below.
                String date = cursor.getString(cursor.getColumnIndexOrThrow("datetime")).substring(0,11);
                dateListDB.add(Utils.simpleDateFormatForStats.format(Utils.simpleDateFormatForDB.parse(date)));
                dateListDBCounts.add(cursor.getString(cursor.getColumnIndexOrThrow("counts")));

                cursor.moveToNext();
            }

            // With no rows there is nothing to plot, and the else branch hides the bar chart.
            if (cursor.getCount() > 0) {

                // Moves to the oldest day, because the query sorts in descending order.
                cursor.moveToLast();
                String lastDate = cursor.getString(cursor.getColumnIndexOrThrow("datetime")).substring(0,10);

                // The label loop stops on tomorrow's label, so today is the last day included.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                String todayDate = Utils.simpleDateFormatForStats.format(calendar.getTime()).toString();

                calendar.setTime(Utils.simpleDateFormatForDB.parse(lastDate));

                // Example: if the oldest meal was two days ago, the loop adds that day, yesterday
                // and today, giving three bars before it reaches tomorrow's label and stops.
                while (!Utils.simpleDateFormatForStats.format(calendar.getTime()).toString().equals(todayDate)) {
                    dateList.add(Utils.simpleDateFormatForStats.format(calendar.getTimeInMillis()));
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }

                // Snapshots the labels into the array that the axis formatter and setData index
                // by, then empties the working list.
                xValArray = dateList.toArray(new String[dateList.size()]);
                dateList.clear();

                // The same formatter serves the axis labels and the marker popup, so both show the
                // day for a bar index.
                final DateAxisValueFormatter xAxisFormatter1 = new DateAxisValueFormatter(xValArray);

                XAxis xAxis2 = chart2.getXAxis();
                xAxis2.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis2.setTypeface(((StatsActivity) getActivity()).getmTfLight());
                xAxis2.setDrawGridLines(false);
                xAxis2.setGranularityEnabled(true);
                xAxis2.setLabelRotationAngle(45f);
                xAxis2.setValueFormatter(xAxisFormatter1);

                // Shared by both y axes; together with granularity 1 it keeps the ticks on whole
                // meal counts.
                IAxisValueFormatter custom = new AxisValueFormatterInteger();
                YAxis leftAxis = chart2.getAxisLeft();
                leftAxis.setTypeface(((StatsActivity) getActivity()).getmTfLight());
                leftAxis.setValueFormatter(custom);
                leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                leftAxis.setSpaceTop(15f);
                leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
                leftAxis.setGranularityEnabled(true);
                leftAxis.setGranularity(1f);

                YAxis rightAxis = chart2.getAxisRight();
                rightAxis.setDrawGridLines(false);
                rightAxis.setTypeface(((StatsActivity) getActivity()).getmTfLight());
                rightAxis.setValueFormatter(custom);
                rightAxis.setSpaceTop(15f);
                rightAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
                rightAxis.setGranularityEnabled(true);
                rightAxis.setGranularity(1f);

                chart2.setVisibleXRangeMaximum(7);
                chart2.setVisibleXRangeMaximum(3);

                chart2.invalidate();

                Legend l = chart2.getLegend();
                l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                l.setDrawInside(false);
                l.setForm(Legend.LegendForm.SQUARE);
                l.setFormSize(9f);
                l.setTextSize(11f);
                l.setXEntrySpace(1f);

                // Popup creation
                XYMarkerView mv = new XYMarkerView(getActivity(), xAxisFormatter1);
                mv.setChartView(chart2); // For bounds control
                chart2.setMarker(mv); // Set the marker to the chart

                // The axes and formatter are set before setData, which also sets the axis maxima
                // from maxCount.
                setData();

                chart2.animateY(3000);

                // Scrolls so that the last seven days, ending today, are in view after the zoom
                // set in setData.
                chart2.moveViewToAnimated(xValArray.length-7,0f, chart2.getAxisLeft().getAxisDependency(),1000);

            }
            else
                {

                chart2.setVisibility(View.GONE);
            }
        }
        catch (ParseException e) {

            // A date that fails to parse ends the bar setup here; the pie chart below is still
            // built.
            e.printStackTrace();
        }
        finally {
            // Closing in finally covers both the success path and the parse-failure path.
            cursor.close();
            openHelper.close();
        }

        // Any exception during pie setup is printed and skips the rest of that setup, leaving the
        // bar chart as it is.
        try {

        chart = (PieChart) rootView.findViewById(R.id.piechart);
        // Slices show each category's share of all counted detail rows instead of raw counts; the
        // PercentFormatter in setDataToPieChart formats them as percentages.
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(5, 10, 5, 5);

        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setCenterTextTypeface(((StatsActivity) getActivity()).getmTfLight());
        chart.setCenterText(generateCenterSpannableText());

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        // The transparent ring spans 58 to 61 percent of the radius, a thin band around the hole
        // that holds the centre text.
        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        chart.setRotationAngle(0);
        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

            // Runs after the hole and centre text are configured; it may hide the chart and add a
            // no-data message instead.
            setDataToPieChart();

        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        // entry label styling
        chart.setEntryLabelColor(Color.BLACK);
        chart.setEntryLabelTypeface(((StatsActivity) getActivity()).getmTfRegular());
        chart.setEntryLabelTextSize(12f);
        }
        catch (Exception ex){ex.printStackTrace();}

    }

    /**
     * Two-line centre text joined from two string resources, with no styling spans added.
     */
    private SpannableString generateCenterSpannableText() {
        SpannableString s;
             s = new SpannableString(getString(R.string.andamento) + "\n" + getString(R.string.components));
        return s;
    }

    /**
     * Counts detail rows per category, then builds slices in a fixed category order, so slices
     * that are present always appear in the same relative order.
     */
    private void setDataToPieChart() {

        // Holds category names from the cosa column; entry i pairs with entry i of counts.
        ArrayList<String> dates = new ArrayList<>();
        ArrayList<String> counts = new ArrayList<>();

        SQLiteDatabase db;
        DBHelper openHelper = new DBHelper(getActivity());

        String query2 = "SELECT COUNT(cosa) AS counts, cosa FROM pastidettagli GROUP BY cosa ORDER BY cosa ASC";

        db = openHelper.getReadableDatabase();
        // Stored in a field, but opened and closed within this method.
        categoryCursor = db.rawQuery(query2, null);

        if (categoryCursor != null && categoryCursor.getCount() > 0) {

            categoryCursor.moveToFirst();

            while (!categoryCursor.isAfterLast()) {
                dates.add(categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("cosa")));
                counts.add(categoryCursor.getString(categoryCursor.getColumnIndexOrThrow("counts")));
                categoryCursor.moveToNext();
            }
        }
        if (categoryCursor != null)
            categoryCursor.close();
        openHelper.close();

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // Cases 1 to 14 each look up one category string resource; a category is matched only when
        // the stored cosa text equals that resource's text, and categories with no rows produce no
        // slice. Example: rows for only fruit and fish give two slices, fruit first.
        for(int i=1; i<15; i++){
            switch (i){
                case 1:{
                    String categorySelected = getString(R.string.pasto_cat8_frutta);

                    if (dates.contains(categorySelected))
                        entries.add(new PieEntry(Integer.parseInt(counts.get(dates.indexOf(categorySelected))), categorySelected));
                    break;}
                case 2:{
                    String categorySelected = getString(R.string.pasto_cat10_verdure);
                    if (dates.contains(categorySelected))
                        entries.add(new PieEntry(Integer.parseInt(counts.get(dates.indexOf(categorySelected))), categorySelected));
                    break;}
                case 3:{
                    String categorySelected = getString(R.string.pasto_cat9_legumi);
                    if (dates.contains(categorySelected))
                        entries.add(new PieEntry(Integer.parseInt(counts.get(dates.indexOf(categorySelected))), categorySelected));
                    break;}
                case 4:{
                    String categorySelected = getString(R.string.pasto_cat7_oliooliva);
                    if (dates.contains(categorySelected))
                        entries.add(new PieEntry(Integer.parseInt(counts.get(dates.indexOf(categorySelected))), categorySelected));
                    break;}
                case 5:{
                    String categorySelected = getString(R.string.pasto_cat14_cerealipatatealtrefarinenoglutine);
                    if (dates.contains(categorySelected))
                        entries.add(new PieEntry(Integer.parseInt(counts.get(dates.indexOf(categorySelected))), categorySelected));
                    break;}
                case 6:{
                    String categorySelected = getString(R.string.pasto_cat6_farinaealtriglutine);
                    if (dates.contains(categorySelected))
                        entries.add(new PieEntry(Integer.parseInt(counts.get(dates.indexOf(categorySelected))), categorySelected));
                    break;}
                case 7:{
                    String categorySelected = getString(R.string.pasto_cat5_latteederivati);
                    if (dates.contains(categorySelected))
                        entries.add(new PieEntry(Integer.parseInt(counts.get(dates.indexOf(categorySelected))), categorySelected));
                    break;}
                case 8:{
                    String categorySelected = getString(R.string.pasto_cat2_carnebianca);
                    if (dates.contains(categorySelected))
                        entries.add(new PieEntry(Integer.parseInt(counts.get(dates.indexOf(categorySelected))), categorySelected));
                    break;}
                case 9:{
                    String categorySelected = getString(R.string.pasto_cat3_uova);
                    if (dates.contains(categorySelected))
                        entries.add(new PieEntry(Integer.parseInt(counts.get(dates.indexOf(categorySelected))), categorySelected));
                    break;}
                case 10:{
                    String categorySelected = getString(R.string.pasto_cat4_pesce);
                    if (dates.contains(categorySelected))
                        entries.add(new PieEntry(Integer.parseInt(counts.get(dates.indexOf(categorySelected))), categorySelected));
                    break;}
                case 11:{
                    String categorySelected = getString(R.string.pasto_cat11_dolci);
                    if (dates.contains(categorySelected))
                        entries.add(new PieEntry(Integer.parseInt(counts.get(dates.indexOf(categorySelected))), categorySelected));
                    break;}
                case 12:{
                    String categorySelected = getString(R.string.pasto_cat1_carnerossa);
                    if (dates.contains(categorySelected))
                        entries.add(new PieEntry(Integer.parseInt(counts.get(dates.indexOf(categorySelected))), categorySelected));
                    break;}
                case 13:{
                    String categorySelected = getString(R.string.pasto_cat12_schifezze);
                    if (dates.contains(categorySelected))
                        entries.add(new PieEntry(Integer.parseInt(counts.get(dates.indexOf(categorySelected))), categorySelected));
                    break;}
                case 14:{
                    String categorySelected = getString(R.string.pasto_cat13_altro);
                    if (dates.contains(categorySelected))
                        entries.add(new PieEntry(Integer.parseInt(counts.get(dates.indexOf(categorySelected))), categorySelected));
                    break;}
            }

        }

        // With no matching category the pie is hidden and a centred no-data message is appended to
        // the fragment's layout; the empty data set below is still attached to the hidden chart.
        if(entries.size()==0){
            chart.setVisibility(View.GONE);
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llParams.setMargins(15, 30, 15, 30);
            textView.setLayoutParams(llParams);

            textView.setText(getString(R.string.errorNoData));
            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_fragment);
            linearLayout.addView(textView);
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Five library palettes are joined so that many slices get distinct colours before the
        // list starts to repeat.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        dataSet.setColors(colors);


        // Values sit outside the slices, joined to them by two-part lines that start at 80 percent
        // of the slice radius.
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);


        PieData data = new PieData();
        data.addDataSet(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        data.setValueTypeface(((StatsActivity) getActivity()).getmTfLight());

        chart.setData(data);
        // undo all highlights
        chart.highlightValues(null);
        // The legend is turned off; each slice carries its category name as an entry label
        // instead.
        chart.getLegend().setEnabled(false);

        chart.invalidate();
    }

    /**
     * Builds one bar per label in xValArray, either updating the existing data set or creating it
     * on the first call.
     */
    private void setData() {

        ArrayList<BarEntry> values = new ArrayList<>();

        for (int i = 0; i < xValArray.length; i++) {

            // Days with no meals are absent from dateListDB and get a zero bar, so every day on
            // the axis has a bar.
            if (dateListDB.contains(xValArray[i])) {

                int count = Integer.parseInt(dateListDBCounts.get(dateListDB.indexOf(xValArray[i])));

                if(count>maxCount)
                    maxCount = count;

                // More than two meals on a day puts a star icon on that bar; setDrawIcons(true)
                // below makes the icon visible.
                if (count > 2)
                    values.add(new BarEntry(i, count, ContextCompat.getDrawable(getActivity(),R.drawable.star)));
                else
                    values.add(new BarEntry(i, count));

            }
            else
                values.add(new BarEntry(i, 0));
        }

        // A later call reuses the first data set and only swaps its values; the axis maxima and
        // zoom are set only on the first call.
        if (chart2.getData() != null &&
                ((BarData) chart2.getData()).getDataSetCount() > 0) {

            BarDataSet set1 = (BarDataSet) chart2.getData().getDataSetByIndex(0);
            set1.setValues(values);

            ((BarData) chart2.getData()).notifyDataChanged();
            chart2.notifyDataSetChanged();

        } else {

            BarDataSet set1 = new BarDataSet(values, getString(R.string.stat_andamento_pasti));
            set1.setDrawIcons(true);
            set1.setColors(ColorTemplate.LIBERTY_COLORS);

            ArrayList<IBarDataSet> dataSets1 = new ArrayList<>();

            dataSets1.add(set1);

            BarData data = new BarData(dataSets1);
            data.setValueTextSize(10f);
            data.setValueFormatter(new ValueFormatterInteger());
            data.setValueTypeface(((StatsActivity) getActivity()).getmTfLight());
            data.setBarWidth(0.9f);
            // Zooms x so that about seven bars fill the view: with 21 days, xMax minus xMin is 20,
            // giving a scale of 20/7, about 2.86; fewer than eight days gives a scale of one or
            // less.
            chart2.setScaleMinima((int)(data.getXMax()-data.getXMin())/7f,1);
            // One above the busiest day; with maxCount 3 the axes end at 4, leaving room for the
            // value labels.
            chart2.getAxisLeft().setAxisMaximum(maxCount+1);
            chart2.getAxisRight().setAxisMaximum(maxCount+1);

            if(values.size()>0)
            chart2.setData(data);
        }
    }

    /**
     * Stores the tapped bar's rectangle in bounds; the point returned by getPosition goes straight
     * back to the library's pool.
     */
    @Override
    @SuppressLint("NewApi")
    public void onValueSelected(Entry entry, Highlight highlight) {
        if (entry == null)
            return;

        chart2.getBarBounds((BarEntry) entry, bounds);

        MPPointF.recycleInstance(chart2.getPosition(entry, YAxis.AxisDependency.LEFT));

    }

    @Override
    public void onNothingSelected() {

    }
}
