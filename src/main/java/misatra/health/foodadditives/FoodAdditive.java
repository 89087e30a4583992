/*
 * Holds one food additive as a Serializable value: id, name, category and subcategory, an optional
 * data text, alternative names set after construction, and an integer danger level parsed from
 * text.
 */
package misatra.health.foodadditives;

import java.io.Serializable;

public class FoodAdditive implements Serializable {

    int id;
    String name;
    /**
     * Not set by the constructor, so it is null until setAlternativeNames runs; the activity
     * lowercases it right after loading, so it must be set first.
     */
    String alternativeNames;
    /**
     * The activity passes null here when building the quick list; setData can replace it.
     */
    String data;
    int danger;
    String category;
    String subcategory;

    public FoodAdditive(int id, String name, String data, String danger, String category, String subcategory) {
        this.id = id;
        this.name = name;
        this.data = data;
        // A missing or unreadable level stays 0, which the lists show as unknown (gray); a
        // decimal one keeps its whole part.
        try {
            this.danger = (int) Double.parseDouble(danger);
        } catch (NumberFormatException e) {
            this.danger = 0;
        }
        this.category = category;
        this.subcategory = subcategory;
    }

    public int get_id() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDanger() {
        return danger;
    }

    public String getData() {
        return data;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public String getCategory() {
        return category;
    }

    public void setAlternativeNames(String names) {
        alternativeNames = names;
    }

    public String getAlternativeNames() {
        return alternativeNames;
    }

    public void setData(String data) {
        this.data = data;
    }
}
