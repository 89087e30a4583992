/*
 * Stand-in for MPAndroidChart's Legend: keeps its placement, form and spacing settings. No
 * drawing.
 */
package com.github.mikephil.charting.components;

/**
 * Keeps its settings without getters; LegendForm holds only SQUARE, while MPAndroidChart's also
 * has NONE, EMPTY, DEFAULT, CIRCLE and LINE.
 */
public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    public enum LegendForm { SQUARE }

    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private LegendForm mForm = LegendForm.SQUARE;
    private boolean mDrawInside, mWordWrapEnabled;
    private float mFormSize = 8f, mXEntrySpace = 6f, mYEntrySpace;

    public void setVerticalAlignment(LegendVerticalAlignment value) { mVerticalAlignment = value; }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) { mHorizontalAlignment = value; }

    public void setOrientation(LegendOrientation value) { mOrientation = value; }

    public void setForm(LegendForm form) { mForm = form; }

    public void setDrawInside(boolean value) { mDrawInside = value; }

    public void setWordWrapEnabled(boolean enabled) { mWordWrapEnabled = enabled; }

    public void setFormSize(float size) { mFormSize = size; }

    public void setXEntrySpace(float space) { mXEntrySpace = space; }

    public void setYEntrySpace(float space) { mYEntrySpace = space; }
}
