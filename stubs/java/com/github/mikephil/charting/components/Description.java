/*
 * Stand-in for MPAndroidChart's Description: the chart's description label, kept as a component
 * (enabled flag, text style). No drawing.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
