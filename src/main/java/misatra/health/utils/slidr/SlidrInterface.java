/*
 * Handle that Slidr.attach and replace return; lock and unlock reach the slider panel.
 */
package misatra.health.utils.slidr;

import android.view.View;

public interface SlidrInterface {
    void lock();

    void unlock();

    void addViewToPanel(View view);

    void removeViewToPanel(View view);
}
