/* Stand-in for MPAndroidChart's BubbleEntry: a bubble's x, y and size. */
package com.github.mikephil.charting.data;

public class BubbleEntry extends Entry {
    private final float mSize;

    public BubbleEntry(float x, float y, float size) {
        super(x, y);
        mSize = size;
    }

    public float getSize() { return mSize; }
}
