/*
 * Formats chart entry values by an int cast, which truncates toward zero rather than rounding: 3.7
 * shows as 3 and -0.5 as 0.
 */
package misatra.health.stats.utils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Shows chart values as whole numbers. */
public class ValueFormatterInteger implements IValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return String.valueOf((int) value);
    }
}
