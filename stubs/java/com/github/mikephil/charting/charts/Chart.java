/*
 * Stand-in for MPAndroidChart's Chart: a plain View that keeps its data, description, legend,
 * x axis, marker and selection listener. Highlighting a value (highlightValue, or a tap, which
 * picks the first set's entry under the tap's share of the width) refreshes the marker with that
 * entry and tells the listener. No drawing; animations and view styling do nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    private MarkerView mMarker;
    private OnChartValueSelectedListener mSelectionListener;
    private Highlight[] mIndicesToHighlight;
    private boolean mTouchEnabled = true, mHighlightPerTapEnabled = true;

    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() { return mData; }

    /** Takes in changed data; the base chart has nothing derived to update. */
    public void notifyDataSetChanged() {}

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    public XAxis getXAxis() { return mXAxis; }

    public void setMarker(MarkerView marker) { mMarker = marker; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTapEnabled = enabled; }

    /** Highlights the given values (null clears) and refreshes the marker with each entry. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        if (highs != null && mMarker != null)
            for (Highlight h : highs) {
                Entry e = mData.getEntryForHighlight(h);
                if (e != null) mMarker.refreshContent(e, h);
            }
        invalidate();
    }

    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = high == null ? null : mData.getEntryForHighlight(high);
        highlightValues(e == null ? null : new Highlight[]{high});
        if (callListener && mSelectionListener != null) {
            if (e == null) mSelectionListener.onNothingSelected();
            else mSelectionListener.onValueSelected(e, high);
        }
    }

    /** The highlight of the entry at the given index of the first data set. */
    protected Highlight getHighlightForIndex(Entry e, int index) { return new Highlight(e.getX(), e.getY(), 0); }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null || mData.getDataSetCount() == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP && mHighlightPerTapEnabled) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(0);
            int i = Math.min(set.getEntryCount() - 1, (int) (event.getX() * set.getEntryCount() / getWidth()));
            highlightValue(i < 0 ? null : getHighlightForIndex(set.getEntryForIndex(i), i), true);
            performClick();
        }
        return true;
    }

    public void animateX(int durationMillis) {}

    public void animateY(int durationMillis) {}

    public void animateY(int durationMillis, Easing.EasingOption easing) {}

    public void animateXY(int durationMillisX, int durationMillisY) {}

    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingOption easingX, Easing.EasingOption easingY) {}

    public void setDragDecelerationFrictionCoef(float newValue) {}

    public void setExtraOffsets(float left, float top, float right, float bottom) {}
}
