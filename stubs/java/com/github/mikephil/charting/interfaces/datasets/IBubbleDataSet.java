/* Stand-in for MPAndroidChart's IBubbleDataSet: the type of a bubble chart's data sets. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BubbleEntry;

public interface IBubbleDataSet extends IDataSet<BubbleEntry> {
}
