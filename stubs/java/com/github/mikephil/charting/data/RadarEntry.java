/*
 * Stand-in for MPAndroidChart's RadarEntry: the value (its y) on one radar axis; axes are told
 * apart by index, x stays 0.
 */
package com.github.mikephil.charting.data;

public class RadarEntry extends Entry {
    public RadarEntry(float value) { super(0f, value); }

    public float getValue() { return getY(); }
}
