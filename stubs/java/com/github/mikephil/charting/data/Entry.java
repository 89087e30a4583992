/* Stand-in for MPAndroidChart's Entry: one point (x, y) of a data set, with an optional icon. */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {
    private float mX, mY;
    private Drawable mIcon;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public Entry(float x, float y, Drawable icon) {
        this(x, y);
        mIcon = icon;
    }

    public float getX() { return mX; }

    public float getY() { return mY; }

    public Drawable getIcon() { return mIcon; }
}
