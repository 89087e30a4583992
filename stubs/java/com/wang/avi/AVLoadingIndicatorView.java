/*
 * Stand-in for AVLoadingIndicatorView: the platform's indeterminate spinner; show() makes it
 * visible, hide() and smoothToHide() remove it (GONE) at once.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void show() { setVisibility(VISIBLE); }

    public void hide() { setVisibility(GONE); }

    public void smoothToHide() { setVisibility(GONE); }
}
