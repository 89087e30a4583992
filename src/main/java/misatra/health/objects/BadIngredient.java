/*
 * Serializable record for an ingredient: a numeric danger level parsed from text, a category and
 * subcategory, and alternative names that are set after construction.
 */
package misatra.health.objects;

import java.io.Serializable;

public class BadIngredient implements Serializable {
    int id;
    String name;
    String data;
    int danger;
    String category;
    String subcategory;
    String alternativeNames;

    public BadIngredient(int id, String name, String data, String danger, String category, String subcategory) {
        this.id = id;
        this.name = name;
        this.data = data;
        // Integer.parseInt turns "2" into 2, and throws NumberFormatException for null or
        // non-numeric text, which makes construction fail.
        this.danger = Integer.parseInt(danger);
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

    /**
     * alternativeNames stays null until this is called.
     */
    public void setAlternativeNames(String names){
        alternativeNames = names;
    }

    public String getAlternativeNames() {
        return alternativeNames;
    }
}
