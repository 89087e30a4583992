/*
 * Stand-in for MPAndroidChart's RadarData: the webs of a radar chart; a highlight's x is the axis
 * index.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarData extends ChartData<IRadarDataSet> {
    public RadarData(List<IRadarDataSet> dataSets) { super(dataSets); }

    @Override
    public Entry getEntryForHighlight(Highlight h) {
        return getDataSetByIndex(h.getDataSetIndex()).getEntryForIndex((int) h.getX());
    }
}
