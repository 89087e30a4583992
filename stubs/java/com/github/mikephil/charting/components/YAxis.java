/*
 * Stand-in for MPAndroidChart's YAxis: an AxisBase for one side of the chart that also keeps its
 * label position, spacing and zero line. No drawing.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private float mSpacePercentTop = 10f, mSpacePercentBottom = 10f;
    private boolean mDrawZeroLine;

    public YAxis(AxisDependency position) { mAxisDependency = position; }

    public AxisDependency getAxisDependency() { return mAxisDependency; }

    public void setPosition(YAxisLabelPosition pos) { mPosition = pos; }

    public void setSpaceTop(float percent) { mSpacePercentTop = percent; }

    public void setSpaceBottom(float percent) { mSpacePercentBottom = percent; }

    public void setDrawZeroLine(boolean enabled) { mDrawZeroLine = enabled; }
}
