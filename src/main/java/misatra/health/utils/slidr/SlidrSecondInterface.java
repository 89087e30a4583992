/*
 * A two-method contract that takes a View to insert or delete.
 */
package misatra.health.utils.slidr;

import android.view.View;

public interface SlidrSecondInterface {
    void insertView(View view);
    void deleteView(View view);
}
