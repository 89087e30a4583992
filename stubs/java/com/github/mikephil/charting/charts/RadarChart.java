/*
 * Stand-in for MPAndroidChart's RadarChart: a chart for RadarData with its value axis; web styling
 * does nothing. No drawing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;

public class RadarChart extends PieRadarChartBase<RadarData> {
    private final YAxis mYAxis = new YAxis(YAxis.AxisDependency.LEFT);

    public RadarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public YAxis getYAxis() { return mYAxis; }

    public void setWebLineWidth(float width) {}

    public void setWebLineWidthInner(float width) {}

    public void setWebColor(int color) {}

    public void setWebColorInner(int color) {}

    public void setWebAlpha(int alpha) {}
}
