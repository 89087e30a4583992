/*
 * Serializable pair of a Date and an int color, both fixed at construction.
 */
package misatra.health.objects;

import java.io.Serializable;
import java.util.Date;

public class CalendarDay implements Serializable {
    Date date;
    int color;

    public CalendarDay(Date date, int periodColor){
        this.date = date;
        this.color = periodColor;
    }

    public int getColorr(){
        return color;
    }

    public Date getDate() {
        return date;
    }
}
