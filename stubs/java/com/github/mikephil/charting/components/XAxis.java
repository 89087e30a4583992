/*
 * Stand-in for MPAndroidChart's XAxis: an AxisBase that also keeps its position and label
 * rotation. No drawing.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private float mLabelRotationAngle;

    public void setPosition(XAxisPosition pos) { mPosition = pos; }

    public XAxisPosition getPosition() { return mPosition; }

    public void setLabelRotationAngle(float angle) { mLabelRotationAngle = angle; }
}
