/* Stand-in for MPAndroidChart's BubbleChart: a BarLineChartBase for BubbleData. No drawing. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BubbleData;

public class BubbleChart extends BarLineChartBase<BubbleData> {
    public BubbleChart(Context context, AttributeSet attrs) { super(context, attrs); }
}
