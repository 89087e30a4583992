/*
 * Stand-in for MPAndroidChart's BarLineChartBase: a Chart with a left and a right y axis.
 * Positions are in value units, as there is no viewport; zoom, drag, scale and view moves do
 * nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    /** The entry's point, in value units. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) { return MPPointF.getInstance(e.getX(), e.getY()); }

    public void setDrawGridBackground(boolean enabled) {}

    public void setPinchZoom(boolean enabled) {}

    public void setScaleEnabled(boolean enabled) {}

    public void setScaleYEnabled(boolean enabled) {}

    public void setDragEnabled(boolean enabled) {}

    public void setScaleMinima(float scaleX, float scaleY) {}

    public void setVisibleXRangeMaximum(float maxXRange) {}

    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {}
}
