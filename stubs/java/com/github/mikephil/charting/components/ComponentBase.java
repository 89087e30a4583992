/*
 * Stand-in for MPAndroidChart's ComponentBase: keeps the enabled flag, offsets, typeface and text
 * size and colour it is given. No drawing.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mXOffset = 5f, mYOffset = 5f, mTextSize = 10f;
    protected Typeface mTypeface;
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public boolean isEnabled() { return mEnabled; }

    public void setXOffset(float xOffset) { mXOffset = xOffset; }

    public void setYOffset(float yOffset) { mYOffset = yOffset; }

    public void setTypeface(Typeface tf) { mTypeface = tf; }

    public void setTextSize(float size) { mTextSize = size; }

    public void setTextColor(int color) { mTextColor = color; }
}
