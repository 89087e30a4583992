/* Stand-in for MPAndroidChart's IRadarDataSet: the type of a radar chart's data sets. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

public interface IRadarDataSet extends IDataSet<RadarEntry> {
}
