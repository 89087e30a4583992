package misatra.health.calendar.domain;

import java.io.Serializable;

/**
 * One coloured mark on the calendar at a point in time. data is the CalendarEvent of a diary
 * event, or null for a period day. Serializable because lists of events travel in Bundles, so
 * data must be Serializable too.
 */
public class Event implements Serializable {
    private final int color;
    private final long timeInMillis;
    private final Object data;

    public Event(int color, long timeInMillis, Object data) {
        this.color = color;
        this.timeInMillis = timeInMillis;
        this.data = data;
    }

    public int getColor() {
        return color;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public Object getData() {
        return data;
    }
}
