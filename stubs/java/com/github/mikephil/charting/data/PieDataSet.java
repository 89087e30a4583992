/*
 * Stand-in for MPAndroidChart's PieDataSet: the slices' entries and colours; slice spacing,
 * selection shift and value-line styling are for a renderer and keep nothing.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    public enum ValuePosition { OUTSIDE_SLICE }

    public PieDataSet(List<PieEntry> values, String label) { super(values, label); }

    public void setSliceSpace(float spaceDp) {}

    public void setSelectionShift(float shift) {}

    public void setValueLinePart1OffsetPercentage(float percent) {}

    public void setValueLinePart1Length(float length) {}

    public void setValueLinePart2Length(float length) {}

    public void setYValuePosition(ValuePosition position) {}
}
