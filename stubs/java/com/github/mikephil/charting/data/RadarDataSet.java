/*
 * Stand-in for MPAndroidChart's RadarDataSet: the values and colours of one radar web; the
 * highlight-circle styling is for a renderer and keeps nothing.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarDataSet extends LineRadarDataSet<RadarEntry> implements IRadarDataSet {
    public RadarDataSet(List<RadarEntry> values, String label) { super(values, label); }

    public void setDrawHighlightCircleEnabled(boolean enabled) {}
}
