/*
 * Stand-in for MPAndroidChart's PieRadarChartBase: a Chart whose highlights name entries by index;
 * rotation does nothing. No drawing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class PieRadarChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    public PieRadarChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected Highlight getHighlightForIndex(Entry e, int index) { return new Highlight(index, e.getY(), 0); }

    public void setRotationEnabled(boolean enabled) {}

    public void setRotationAngle(float angle) {}
}
