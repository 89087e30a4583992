/*
 * Stand-in for MPAndroidChart's DataSet (with BaseDataSet): holds the entries, their x range,
 * the label, the colours and the value settings (formatter, text, icons, axis side).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private List<T> mValues;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private IValueFormatter mValueFormatter;
    private float mValueTextSize = 17f;
    private int mValueTextColor = Color.BLACK;
    private Typeface mValueTypeface;
    private boolean mDrawValues = true, mDrawIcons = true;
    private MPPointF mIconsOffset = new MPPointF();
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private float mXMin, mXMax;

    public DataSet(List<T> values, String label) {
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
        // A null list throws here, unlike MPAndroidChart, which swaps in an empty list; only the x
        // range is computed, not the y range.
        setValues(values);
    }

    /** Replaces the entries and recomputes their range. */
    public void setValues(List<T> values) {
        mValues = values;
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        for (T e : values) {
            mXMin = Math.min(mXMin, e.getX());
            mXMax = Math.max(mXMax, e.getX());
        }
    }

    public List<T> getValues() { return mValues; }

    @Override public int getEntryCount() { return mValues.size(); }

    @Override public T getEntryForIndex(int index) { return mValues.get(index); }

    @Override public float getXMin() { return mXMin; }

    @Override public float getXMax() { return mXMax; }

    @Override public String getLabel() { return mLabel; }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public void setColor(int color, int alpha) {
        setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public void setColors(List<Integer> colors) { mColors = colors; }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int c : colors) mColors.add(c);
    }

    @Override public void setValueFormatter(IValueFormatter f) { mValueFormatter = f; }

    /**
     * With no formatter set this gives null, unlike MPAndroidChart, which then gives its default
     * formatter.
     */
    @Override public IValueFormatter getValueFormatter() { return mValueFormatter; }

    /**
     * The size is stored as given; MPAndroidChart converts it from dp to pixels.
     */
    @Override public void setValueTextSize(float size) { mValueTextSize = size; }

    @Override public void setValueTextColor(int color) { mValueTextColor = color; }

    @Override public void setValueTypeface(Typeface tf) { mValueTypeface = tf; }

    @Override public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    public void setDrawIcons(boolean enabled) { mDrawIcons = enabled; }

    public void setIconsOffset(MPPointF offset) { mIconsOffset = offset; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }

    public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }
}
