/*
 * Stand-in for MPAndroidChart's ViewPortHandler: only the type that IValueFormatter's signature
 * names. No viewport: nothing is drawn.
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
