/*
 * Stand-in for MPAndroidChart's PieChart: a chart for PieData that keeps its centre text; hole,
 * circle and label styling do nothing. No drawing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

/**
 * Keeps only the centre text; percent, hole, circle and label setters ignore their argument,
 * unlike MPAndroidChart's, which apply it.
 */
public class PieChart extends PieRadarChartBase<PieData> {
    private CharSequence mCenterText = "";

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setCenterText(CharSequence text) { mCenterText = text; }

    public void setUsePercentValues(boolean enabled) {}

    public void setCenterTextTypeface(Typeface t) {}

    public void setDrawCenterText(boolean enabled) {}

    public void setDrawHoleEnabled(boolean enabled) {}

    public void setHoleColor(int color) {}

    public void setHoleRadius(float percent) {}

    public void setTransparentCircleColor(int color) {}

    public void setTransparentCircleAlpha(int alpha) {}

    public void setTransparentCircleRadius(float percent) {}

    public void setEntryLabelColor(int color) {}

    public void setEntryLabelTypeface(Typeface tf) {}

    public void setEntryLabelTextSize(float size) {}
}
