/*
 * Serializable part of a meal: id, photo reference, description, quantity, notes and owning meal
 * id, all strings fixed at construction. Meal date and notes are not constructor arguments. They
 * stay null until setMeal_date and setMeal_notes are called, which Meal.addMealComponent does
 * right after it builds each component.
 */
package misatra.health.objects;

import java.io.Serializable;

public class MealComponent implements Serializable {
    String componentId;
    String componentPhoto;
    String componentWhat;
    String componentQuantity;
    String componentNotes;
    String componentMealId;
    String mealDate;
    String mealNotes;

    public MealComponent(String compontent_id, String component_photo, String component_what,
                         String component_quantity, String component_notes, String component_meal_id) {
        this.componentId = compontent_id;
        this.componentPhoto = component_photo;
        this.componentWhat = component_what;
        this.componentQuantity = component_quantity;
        this.componentNotes = component_notes;
        this.componentMealId = component_meal_id;
    }


    public String getCompontent_id() {
        return componentId;
    }

    public String getComponent_photo() {
        return componentPhoto;
    }

    public String getComponent_what() {
        return componentWhat;
    }

    public String getComponent_quantity() {
        return componentQuantity;
    }

    public String getComponent_notes() {
        return componentNotes;
    }

    public String getComponent_meal_id() {
        return componentMealId;
    }

    public String getMeal_date() {
        return mealDate;
    }

    public String getMeal_notes() {
        return mealNotes;
    }

    /**
     * The only way to fill mealDate; a component built outside Meal keeps it null unless this is
     * called.
     */
    public void setMeal_date(String date){
        mealDate = date;
    }

    public void setMeal_notes(String notes) {
        mealNotes = notes;
    }
}
