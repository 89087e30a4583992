/*
 * Stand-in for MPAndroidChart's LineDataSet: the entries and colours of one line; the circle and
 * curve styling is for a renderer and keeps nothing.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends LineRadarDataSet<Entry> implements ILineDataSet {
    public enum Mode { CUBIC_BEZIER }

    public LineDataSet(List<Entry> values, String label) { super(values, label); }

    public void setCircleRadius(float radius) {}

    public void setCircleColor(int color) {}

    public void setMode(Mode mode) {}
}
