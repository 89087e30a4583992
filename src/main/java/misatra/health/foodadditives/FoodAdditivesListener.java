/*
 * Callback that a load invokes with the sorted additive list once it is ready.
 */
package misatra.health.foodadditives;

import java.util.ArrayList;

public interface FoodAdditivesListener {
    void dataLoaded(ArrayList<FoodAdditive> data);
}
