/*
 * Stand-in for MPAndroidChart's LineRadarDataSet: a DataSet whose line, fill and highlight styling
 * only a renderer would use; with no drawing engine those setters keep nothing.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public abstract class LineRadarDataSet<T extends Entry> extends DataSet<T> {
    public LineRadarDataSet(List<T> values, String label) { super(values, label); }

    public void setLineWidth(float width) {}

    public void setFillColor(int color) {}

    public void setDrawFilled(boolean filled) {}

    public void setFillAlpha(int alpha) {}

    public void setHighLightColor(int color) {}

    public void setDrawHighlightIndicators(boolean enabled) {}
}
