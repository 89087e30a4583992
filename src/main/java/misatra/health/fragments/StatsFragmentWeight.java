/*
 * Draws the user's weight history as a line chart. onCreateView sets the toolbar and calls
 * buildWeightData, which reads the weight table oldest first, keeps one reading per formatted
 * date, converts each to the unit stored in preferences and collects chart entries together with
 * matching date labels. The labels become dateLabels, which DateAxisValueFormatter uses to show
 * dates on the x axis. The chart takes its typefaces from the host StatsActivity; if the table is
 * empty or chart setup throws, the chart view is hidden. Tapping a point shows its value in a
 * toast.
 */
package misatra.health.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import misatra.health.R;
import misatra.health.Utils;
import misatra.health.activities.StatsActivity;
import misatra.health.db.DBHelper;
import misatra.health.stats.utils.DateAxisValueFormatter;

import java.util.ArrayList;
import java.util.Calendar;

public class StatsFragmentWeight extends SlidingFragment
		implements OnChartValueSelectedListener {
	
	private View rootView;
	/**
	 * Scratch list of formatted dates used to skip repeats; emptied before and after each build.
	 */
	ArrayList<String> dateList = new ArrayList<>();
	/**
	 * Axis labels, where element i names the date of the entry with x = i.
	 */
	String[] dateLabels;
	
	
	public static StatsFragmentWeight newInstance() {
		Bundle args = new Bundle();
		StatsFragmentWeight fragment = new StatsFragmentWeight();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.stats_fragment_weight, null);
		Utils.initToolbarInFragment((AppCompatActivity) getActivity(), rootView, true,
				getString(R.string.statistics) + " - " + getString(R.string.profileWeight))
				.setNavigationIcon(R.drawable.ic_close);
		// Any exception from the query or chart setup is logged so the screen still opens.
		try {
			buildWeightData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}
	
	private void buildWeightData() {
		SharedPreferences prefs = getActivity()
				.getSharedPreferences("", Context.MODE_PRIVATE);
		// Falls back to the kg label when no unit has been saved.
		String unit = prefs.getString("current_weightunit", getString(R.string.kg));
		dateList.clear();
		ArrayList<Entry> entries = new ArrayList<>();
		DBHelper dbHelper = new DBHelper(getActivity());
		Cursor cursor = null;
		try {
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
		// Ascending order means the first row seen for a date is the earliest one, and that is the
		// one kept.
		cursor = sqLiteDatabase
				.rawQuery("SELECT * FROM weight ORDER BY datetime ASC", null);
		// An empty table skips all chart work and hides the chart in the else branch.
		if (cursor.getCount() > 0) {
			
			cursor.moveToFirst();
			Calendar cursorDate = Calendar.getInstance();
			
			cursorDate.setTimeInMillis(
					cursor.getLong(cursor.getColumnIndexOrThrow("datetime")));
			// afterNow is one day ahead, so of the two loop bounds the comparison with the current
			// time is the tighter one.
			Calendar afterNow = Calendar.getInstance();
			afterNow.add(Calendar.DAY_OF_YEAR, 1);
			
			int iterator = 0;
			// The test uses the date of the last row read, so the loop ends when the cursor runs
			// out (the break below) or after a row dated at or past now has been read.
			while (cursorDate.before(afterNow) && cursorDate.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
				
				if (!cursor.isAfterLast()) {
					cursorDate.setTimeInMillis(cursor.getLong(
							cursor.getColumnIndexOrThrow("datetime")));
					// Example: rows at 08:00 and 20:00 whose formatted dates are equal give one
					// point, the 08:00 weight; the next distinct date gets the next x index.
					if (!dateList.contains(
							Utils.simpleDateFormatForStats.format(cursorDate.getTimeInMillis()))) {
						dateList.add(Utils.simpleDateFormatForStats
								.format(cursorDate.getTimeInMillis()));
						
						// X values are consecutive indexes (0, 1, 2…), not times. Readings on days
						// 1, 2 and 30 are drawn evenly spaced. Index i matches dateLabels[i].
						// The table holds kg; the chart shows the current unit.
						float weight = cursor.getFloat(cursor.getColumnIndexOrThrow("weight"));
						if (unit.equals(getString(R.string.lb))) weight = Utils.kgToLb(weight);
						else if (unit.equals(getString(R.string.oz))) weight = Utils.kgToOz(weight);
						entries.add(new Entry(iterator, weight));
						iterator++;
					}
					// Advanced for every row, whether it was kept or skipped as a repeat.
					cursor.moveToNext();
				} else break;
			}
			
			
			// Converted before clearing, so the labels outlive the scratch list.
			dateLabels = dateList.toArray(new String[dateList.size()]);
			dateList.clear();
			
			try {
				DateAxisValueFormatter formatter = new DateAxisValueFormatter(dateLabels);
				
				LineDataSet set1 = new LineDataSet(entries,
						getString(R.string.profileWeight) + " (" + unit + ")");
				
				set1.setLineWidth(2.5f);
				set1.setCircleRadius(4.5f);
				set1.setHighLightColor(ContextCompat.getColor(getActivity(), R.color.accent));
				set1.setColor(ContextCompat.getColor(getActivity(),
						Utils.getColorForCalendarWeight(prefs)));
				set1.setCircleColor(ContextCompat.getColor(getActivity(),
						Utils.getColorForCalendarWeight(prefs)));
				// These casts need the host activity to be StatsActivity; otherwise the
				// ClassCastException lands in the catch below and the chart is hidden.
				set1.setValueTypeface(((StatsActivity) getActivity()).getmTfLight());
				set1.setValueTextSize(10f);
				// Point values are not printed on the line; they appear only through the tap
				// toast.
				set1.setDrawValues(false);
				
				ArrayList<ILineDataSet> dataSets = new ArrayList<>();
				dataSets.add(set1); // add the datasets
				
				// create a data object with the datasets
				LineData data = new LineData(dataSets);
				
				LineChart lineChart = (LineChart) rootView.findViewById(R.id.lineChart);
				
				lineChart.getDescription().setEnabled(false);
				lineChart.setDrawGridBackground(false);
				
				XAxis xAxis = lineChart.getXAxis();
				xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
				xAxis.setTypeface(((StatsActivity) getActivity()).getmTfRegular());
				xAxis.setDrawGridLines(false);
				xAxis.setDrawAxisLine(true);
				// About five labels, not forced to exactly five.
				xAxis.setLabelCount(5, false);
				xAxis.setValueFormatter(formatter);
				xAxis.setLabelRotationAngle(45f);
				xAxis.setGranularityEnabled(true);
				
				YAxis leftAxis = lineChart.getAxisLeft();
				leftAxis.setTypeface(((StatsActivity) getActivity()).getmTfRegular());
				// Both y axes start at zero rather than at the lowest reading.
				leftAxis.setAxisMinimum(0f);
				
				
				YAxis rightAxis = lineChart.getAxisRight();
				
				rightAxis.setTypeface(((StatsActivity) getActivity()).getmTfRegular());
				rightAxis.setDrawGridLines(false);
				rightAxis.setAxisMinimum(0f);
				
				lineChart.setData(data);
				lineChart.setOnChartValueSelectedListener(this);
				// Draws the line from left to right over 750 ms.
				lineChart.animateX(750);
				
			} catch (Exception e) {
				e.printStackTrace();
				// Hides a half-configured chart rather than showing it.
				rootView.findViewById(R.id.lineChart).setVisibility(View.GONE);
			}
		} else {
			rootView.findViewById(R.id.lineChart).setVisibility(View.GONE);
		}
		} finally {
			// Closed in finally so the cursor and database are released even when the chart code
			// throws.
			if (cursor != null) cursor.close();
			dbHelper.close();
		}
	}
	
	@Override
	public void onValueSelected(Entry e, Highlight h) {
		// The y value is already in the display unit, because conversion happened before the entry
		// was built.
		String dataVal = Float.toString(e.getY());
		Toast.makeText(getActivity(), dataVal, Toast.LENGTH_SHORT).show();
		
	}
	
	@Override
	public void onNothingSelected() {
	
	}
}
