/*
 * Stand-in for MPAndroidChart's PieData: the slice set of a pie chart; a highlight's x is the
 * slice index.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

public class PieData extends ChartData<PieDataSet> {
    @Override
    public Entry getEntryForHighlight(Highlight h) {
        return getDataSetByIndex(h.getDataSetIndex()).getEntryForIndex((int) h.getX());
    }
}
