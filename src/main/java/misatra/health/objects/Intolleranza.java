/*
 * Serializable entry that pairs a food string with an int intensity, or marks the food through
 * jollyForNoProblems.
 */
package misatra.health.objects;

import java.io.Serializable;

public class Intolleranza implements Serializable {

    String food;
    int intensity = 0;
    boolean jollyForNoProblems = false;

    /**
     * Sets jollyForNoProblems to true and leaves intensity at 0.
     */
    public Intolleranza(String food) {
        this.food = food;
        jollyForNoProblems = true;
    }

    /**
     * Keeps jollyForNoProblems false; none of the setters change that flag.
     */
    public Intolleranza(String food, int intensity) {
        this.food = food;
        this.intensity = intensity;
    }

    public boolean isJollyForNoProblems() {
        return jollyForNoProblems;
    }

    public String getFood() {
        return food;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setFood(String food) {
        this.food = food;
    }

    public int getIntensity() {
        return intensity;
    }
}
