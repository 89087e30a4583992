/*
 * Stand-in for MPAndroidChart's BubbleData: the bubble sets of a chart; the highlight-circle width
 * is for a renderer and keeps nothing.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;

import java.util.List;

public class BubbleData extends ChartData<IBubbleDataSet> {
    public BubbleData(List<IBubbleDataSet> dataSets) { super(dataSets); }

    public void setHighlightCircleWidth(float width) {}
}
