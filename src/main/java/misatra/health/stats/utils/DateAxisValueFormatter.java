package misatra.health.stats.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Labels an x axis whose values are indexes into the given date labels; a value that is no index
 * of them gets no label.
 */
public class DateAxisValueFormatter implements IAxisValueFormatter {
    private final String[] labels;

    public DateAxisValueFormatter(String[] labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        return index >= 0 && index < labels.length && index == value ? labels[index] : "";
    }
}
