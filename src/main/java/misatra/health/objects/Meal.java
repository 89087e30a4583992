/*
 * Serializable meal with an id, a date and notes, which builds its own list of MealComponent
 * entries. addMealComponent creates each component and copies the meal's date and notes into it.
 * Components read back through getMeal_components therefore already carry that context.
 */
package misatra.health.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class Meal implements Serializable {
    String id;
    ArrayList<MealComponent> mealComponents;
    String date;
    String notes;

    public Meal(String id, String date, String notes) {
        mealComponents  = new ArrayList<>();
        this.id = id;
        this.date = date;
        this.notes = notes;
    }

    /**
     * Each call adds a new component, including duplicates, carrying this meal's date and notes;
     * nothing checks that component_meal_id matches this meal's id.
     */
    public void addMealComponent(String compontent_id, String component_photo, String component_what,
                                 String component_quantity, String component_notes, String component_meal_id) {
        MealComponent component = new MealComponent(compontent_id, component_photo, component_what,
                component_quantity, component_notes, component_meal_id);
        // Date and notes are copied when the component is added, so a component read on its own
        // still carries its meal's date and notes.
        component.setMeal_date(date);
        component.setMeal_notes(notes);
        mealComponents.add(component);
    }


    public String getId() {
        return id;
    }

    /**
     * Returns the live list, so components the caller adds directly skip the date and notes
     * copying.
     */
    public ArrayList<MealComponent> getMeal_components() {
        return mealComponents;
    }

    public String getDate() {
        return date;
    }

    public String getNotes() {
        return notes;
    }
}
