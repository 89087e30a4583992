/*
 * Stand-in for MPAndroidChart's CombinedData: a line data and a bar data shown on one chart; its
 * data sets are the line sets followed by the bar sets.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;

public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private LineData mLineData;
    private BarData mBarData;

    public void setData(LineData data) {
        mLineData = data;
        notifyDataChanged();
    }

    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    public LineData getLineData() { return mLineData; }

    public BarData getBarData() { return mBarData; }

    @Override
    public void notifyDataChanged() {
        mDataSets = new ArrayList<>();
        if (mLineData != null) mDataSets.addAll(mLineData.getDataSets());
        if (mBarData != null) mDataSets.addAll(mBarData.getDataSets());
        super.notifyDataChanged();
    }
}
