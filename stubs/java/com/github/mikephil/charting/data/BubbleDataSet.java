/* Stand-in for MPAndroidChart's BubbleDataSet: the bubbles' entries and colours. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet;

import java.util.List;

public class BubbleDataSet extends DataSet<BubbleEntry> implements IBubbleDataSet {
    public BubbleDataSet(List<BubbleEntry> values, String label) { super(values, label); }
}
