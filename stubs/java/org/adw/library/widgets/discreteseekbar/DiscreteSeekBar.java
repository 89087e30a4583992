/*
 * Stand-in for DiscreteSeekBar: the platform SeekBar, so progress, min, max (android:max in the
 * layout) and its change listener are the SeekBar's.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {
    public DiscreteSeekBar(Context context, AttributeSet attrs) { super(context, attrs); }
}
