/*
 * Notion subtype that adds a category, a subcategory, an integer danger level and an
 * alternative-names string. The constants name the danger levels 0 to 3, but the constructor
 * stores danger without checking it against them.
 */
package misatra.health.objects;

import java.util.ArrayList;

public class NotionBad extends Notion {

    public static final int DANGER_NEUTRAL_GRAY = 0;
    public static final int DANGER_BIG_RED = 1;
    public static final int DANGER_MEDIUM_YELLOW = 2;
    public static final int DANGER_SMALL_GREEN = 3;
    private String category;
    private String subcategory;
    private int danger;
    private ArrayList<String> parts;
    private String nomialternativi;

    public NotionBad(String title, String id, String category, String subcategory, int danger, String nomialt) {
        super(title, id);
        this.category = category;
        this.subcategory = subcategory;
        this.danger = danger;
        nomialternativi = nomialt;

    }

    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subcategory;
    }

    public int getDanger() {
        return danger;
    }

    public String getNomialternativi() {
        return nomialternativi;
    }
}
