/*
 * Stand-in for MPAndroidChart's MPPointF: a point; getInstance makes a new one and recycleInstance
 * has no pool to return it to.
 */
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x, y;

    public MPPointF() {}

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) { return new MPPointF(x, y); }

    public static void recycleInstance(MPPointF instance) {}
}
