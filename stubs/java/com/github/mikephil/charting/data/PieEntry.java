/*
 * Stand-in for MPAndroidChart's PieEntry: a slice's value (its y) and label; slices are told apart
 * by index, x stays 0.
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {
    private final String mLabel;

    public PieEntry(float value, String label) {
        super(0f, value);
        mLabel = label;
    }

    public float getValue() { return getY(); }

    public String getLabel() { return mLabel; }
}
