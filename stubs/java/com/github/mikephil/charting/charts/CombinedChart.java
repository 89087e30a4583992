/*
 * Stand-in for MPAndroidChart's CombinedChart: a BarLineChartBase for CombinedData; draw order and
 * bar styling do nothing. No drawing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {
    public enum DrawOrder { BAR, BUBBLE, LINE }

    public CombinedChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setDrawOrder(DrawOrder[] order) {}

    public void setDrawBarShadow(boolean enabled) {}

    public void setHighlightFullBarEnabled(boolean enabled) {}
}
