/*
 * Reads the period start timestamps from the period table in ascending order and turns each pair
 * of neighbouring rows into a gap in whole days. It then counts how often each gap length occurs,
 * keeping those counts in occurrences sorted by gap. The resulting histogram feeds both a line
 * series and a bar series of one combined chart. buildData does all of this once from
 * onCreateView, and it fills occurrences before generateLineData and generateBarData read it. For
 * example, starts on days 0, 28, 56 and 86 give gaps 28, 28 and 30, which become the entries (28,
 * 2) and (30, 1).
 */
package misatra.health.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.StatsActivity;
import misatra.health.db.DBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

public class StatsPeriod extends SlidingFragment implements OnChartValueSelectedListener {
    private View rootView;
    ArrayList<String> labels = new ArrayList<>();
    /**
     * Opened and closed inside buildData; generateLineData also repositions it, so it is only
     * valid while buildData runs.
     */
    Cursor cursor;

    /**
     * One entry per distinct gap length; an entry is added only when no existing one matches, so
     * gap values never repeat.
     */
    private ArrayList<Occurrences> occurrences = new ArrayList<>();

    public static StatsPeriod newInstance() {
        Bundle args = new Bundle();
        StatsPeriod fragment = new StatsPeriod();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the layout's root parameters are not applied against a
        // container.
        rootView = inflater.inflate(R.layout.stats_period, null);

        Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true,
        getString(R.string.statistics)+" - "+getString(R.string.notifications_period_monitor))
        .setNavigationIcon(R.drawable.ic_close);

        // Any exception from buildData, such as a database error or the StatsActivity cast, is
        // only printed, and the inflated view is still returned with whatever setup completed.
        try {
            buildData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void buildData() {
        getActivity().getSharedPreferences("", Context.MODE_PRIVATE);

        Calendar calend = Calendar.getInstance();
        Calendar calend2 = (Calendar) calend.clone();
        DBHelper dbHelper = new DBHelper(getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        cursor = db.rawQuery("SELECT * FROM period ORDER BY datetime ASC", null);
        // With no rows the counting is skipped and the chart is built from empty series. With a
        // single row moveToFirst already lands on the last row, so the loop adds nothing.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Each row is paired with the next one, so every gap between consecutive starts
            // counts: rows 1-2, 2-3, and so on.
            while (!cursor.isLast()) {
                calend.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("datetime")));
                cursor.moveToNext();
                calend2.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("datetime")));
                // toDays truncates, so a difference of 27 days and 23 hours counts as 27.
                int diffDate = (int) TimeUnit.MILLISECONDS.toDays(calend2.getTimeInMillis() - calend.getTimeInMillis());

                boolean isPresent = false;
                // The scan visits every entry, but since gap values are unique at most one of them
                // matches.
                for (int k = 0; k < occurrences.size(); k++) {
                    if (occurrences.get(k).getValue() == diffDate) {
                        occurrences.get(k).setOccurr(occurrences.get(k).getOccurr() + 1);
                        isPresent = true;
                    }
                }
                if (!isPresent)
                    occurrences.add(new Occurrences(diffDate, 1));
            }
            // Ascending order by gap, so the line series runs left to right through increasing day
            // counts.
            Collections.sort(occurrences, new Comparator<Occurrences>() {
                @Override
                public int compare(Occurrences o1, Occurrences o2) {
                    return Integer.valueOf(o1.getValue()).compareTo(o2.getValue());
                }
            });
        }

        CombinedChart chart = (CombinedChart) rootView.findViewById(R.id.chart);
        chart.getDescription().setEnabled(false);
        chart.setBackgroundColor(Color.WHITE);
        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);
        chart.setHighlightFullBarEnabled(false);
        // Bars are drawn first and the line last, so the line stays visible on top of the bars.
        chart.setDrawOrder(new CombinedChart.DrawOrder[]{
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.LINE
        });

        Legend l = chart.getLegend();
        l.setWordWrapEnabled(true);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        // Both y axes start at zero because they show counts.
        rightAxis.setAxisMinimum(0f);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        // Together with the maximum of 45 set below, the x axis shows gaps of 10 to 45 days; gaps
        // outside that window are still counted but fall outside the visible range.
        xAxis.setAxisMinimum(10);
        xAxis.setGranularity(1f); // only intervals of 1 day

        CombinedData data = new CombinedData();
        data.setData(generateLineData());
        data.setData(generateBarData());
        // The hosting activity must be a StatsActivity, otherwise this cast throws and is caught
        // in onCreateView.
        data.setValueTypeface(((StatsActivity) getActivity()).getmTfLight());
        xAxis.setAxisMaximum(45);

        chart.setData(data);
        chart.invalidate();
        // The cursor and database are closed only after both series are generated, because
        // generateLineData still uses the cursor.
        cursor.close();
        db.close();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Shows the selected entry's y value, that is the number of times that gap occurred.
        Toast.makeText(getActivity(), Float.toString(e.getY()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNothingSelected() {/*NOP */}

    private LineData generateLineData() {
        LineData d = new LineData();

        ArrayList<Entry> entries = new ArrayList<Entry>();

        for (int index = 0; index < occurrences.size(); index++) {
            // x is the gap in days and y is how many times that gap was seen.
            entries.add(new Entry(occurrences.get(index).getValue(), occurrences.get(index).getOccurr()));
        }

        LineDataSet set = new LineDataSet(entries, "Line DataSet");
        set.setColor(Color.rgb(245-5, 243-5, 75-5));
        set.setLineWidth(2.5f);
        set.setCircleColor(Color.rgb(245-5, 243-5, 75-5));
        set.setCircleRadius(5f);
        set.setFillColor(Color.rgb(245-5, 243-5, 75-5));
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(true);
        set.setValueTextSize(10f);
        set.setValueTextColor(Color.rgb(245-5, 243-5, 75-5));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.addDataSet(set);
        cursor.moveToFirst();
        return d;
    }

    private BarData generateBarData() {

        ArrayList<BarEntry> entries1 = new ArrayList<>();
        ArrayList<BarEntry> entries2 = new ArrayList<>();
        for (int index = 0; index < occurrences.size(); index++) {
            // Each bar carries the same gap and count pair as the matching line point.
            entries1.add(new BarEntry(occurrences.get(index).getValue(), occurrences.get(index).getOccurr()));
            entries2.add(new BarEntry(occurrences.get(index).getValue(), occurrences.get(index).getOccurr()));
        }

        BarDataSet set1;
        set1 = new BarDataSet(entries2, "stackk");
        set1.setStackLabels(new String[]{"Stack 1", "Stack 2"});

        set1.setColors(new int[]{Color.rgb(61,165,255), Color.rgb(23,197,255)});
        set1.setValueTextColor(Color.rgb(61, 165, 255));
        set1.setValueTextSize(10f);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        BarData d = new BarData(set1);
        // The width is in x-axis units, that is days, so a width of 0.45 leaves space between bars
        // on neighbouring days.
        d.setBarWidth(0.45f);
        return d;
    }

    private class FluxDay {

        int value;
        int occurr;

        public FluxDay(int val, int ctx) {
            value = val;
            occurr = ctx;
        }

        public int getOccurr() {
            return occurr;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setOccurr(int occurr) {
            this.occurr = occurr;
        }
    }

    /**
     * Holds one histogram bin: value is the gap in days and occurr is how many consecutive pairs
     * had that gap.
     */
    private class Occurrences{

        int value;
        int occurr;

        public Occurrences(int val, int ctx){
            value = val;
            occurr = ctx;
        }

        public int getOccurr() {
            return occurr;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setOccurr(int occurr) {
            this.occurr = occurr;
        }
    }
}
