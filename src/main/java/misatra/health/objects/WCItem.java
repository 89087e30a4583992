/*
 * Serializable record that holds the date and time strings data and orario, the int codes color,
 * forma, consistenza and odore, the boolean galleggia and the float urgenza. The constructor sets
 * every field once, and the class has no getters.
 */
package misatra.health.objects;

import java.io.Serializable;

public class WCItem implements Serializable {
    private String data;
    private String orario;
    private int color;
    private int forma;
    private int consistenza;
    private int odore;
    private boolean galleggia;
    private float urgenza;

    public WCItem(String data, String orario, int color, int forma, int consistenza, int odore, boolean galleggia, float urgenza) {
        this.data = data;
        this.orario = orario;
        this.color = color;
        this.forma = forma;
        this.consistenza = consistenza;
        this.odore = odore;
        this.galleggia = galleggia;
        this.urgenza = urgenza;

    }
}
