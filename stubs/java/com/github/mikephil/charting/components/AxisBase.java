/*
 * Stand-in for MPAndroidChart's AxisBase: keeps the value formatter, granularity, label count,
 * line and label switches and the axis range. No drawing.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Stores every setting with no getter but the formatter's; setLabelCount keeps any count, where
 * MPAndroidChart clamps it to 2 through 25.
 */
public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter mAxisValueFormatter;
    private float mGranularity = 1f, mAxisMinimum, mAxisMaximum;
    private boolean mGranularityEnabled, mForceLabels;
    private boolean mDrawGridLines = true, mDrawAxisLine = true, mDrawLabels = true;
    private int mLabelCount = 6;

    public void setValueFormatter(IAxisValueFormatter f) { mAxisValueFormatter = f; }

    public IAxisValueFormatter getValueFormatter() { return mAxisValueFormatter; }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }

    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }

    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }

    public void setAxisMinimum(float min) { mAxisMinimum = min; }

    public void setAxisMaximum(float max) { mAxisMaximum = max; }
}
