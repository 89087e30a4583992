/*
 * Callback contract: implementers receive a Bundle of results through processFinish when the
 * caller reports completion.
 */
package misatra.health.interfaces;

import android.os.Bundle;

public interface AsyncResponse {
    void processFinish(Bundle output);
}
