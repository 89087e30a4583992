/*
 * Stand-in for MPAndroidChart's Easing: the easing option the charts' animate calls name. No
 * animation.
 */
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInOutQuad }
}
