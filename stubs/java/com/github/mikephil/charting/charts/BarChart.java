/*
 * Stand-in for MPAndroidChart's BarChart: a BarLineChartBase for BarData; bar bounds are in value
 * units. No drawing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /** The bar's rectangle: its x plus or minus half the bar width, from 0 to its y. */
    public void getBarBounds(BarEntry e, RectF outputRect) {
        float half = mData.getBarWidth() / 2f;
        outputRect.set(e.getX() - half, Math.max(e.getY(), 0f), e.getX() + half, Math.min(e.getY(), 0f));
    }

    public void setDrawBarShadow(boolean enabled) {}

    public void setDrawValueAboveBar(boolean enabled) {}
}
