/*
 * Serializable event with a type, a name, a projection array and a period color, plus chip
 * projections that are set later.
 */
package misatra.health.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class CalendarEvent implements Serializable {
    private int eventType;
    private String eventName;
    private String[] projection;
    private ArrayList<String[]> projection_chips;
    /**
     * -1 means no period color, and the field stays -1 unless a different value is passed to the
     * constructor or set later.
     */
    private int periodColor = -1;

    public CalendarEvent(int eventType, String eventName, String[] projection, int periodColor){
        this.eventType = eventType;
        this.projection = projection;
        this.eventName = eventName;
        // Passing -1 skips the setter and keeps the default, so both paths leave the field at -1.
        if(periodColor!=-1){
            setPeriodColor(periodColor);
        }
    }

    public String getEventName() {
        return eventName;
    }

    public int getEventType() {
        return eventType;
    }

    public String[] getProjection() {
        return projection;
    }

    /**
     * Null until setProjection_chips is called.
     */
    public ArrayList<String[]> getProjection_chips() {
        return projection_chips;
    }

    public void setProjection_chips(ArrayList<String[]> projection_chips) {
        this.projection_chips = projection_chips;
    }

    public int getPeriodColor() {
        return periodColor;
    }

    public void setPeriodColor(int periodColor) {
        this.periodColor = periodColor;
    }

}
