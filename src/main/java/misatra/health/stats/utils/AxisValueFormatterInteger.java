/*
 * Labels axis values by an int cast, which truncates toward zero: 2.9 shows as 2 and -2.9 as -2.
 */
package misatra.health.stats.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Labels an axis with whole numbers. */
public class AxisValueFormatterInteger implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return String.valueOf((int) value);
    }
}
