/*
 * Implements every SlidrListener callback as an empty method, so a subclass overrides only the
 * callbacks it needs.
 */
package misatra.health.utils.slidr;

public class SlidrListenerAdapter implements SlidrListener {
    @Override
    public void onSlideStateChanged(int state) {

    }

    @Override
    public void onSlideClosed() {

    }

    @Override
    public void onSlideOpened() {

    }

    @Override
    public void onSlideChange(float percent) {

    }
}
