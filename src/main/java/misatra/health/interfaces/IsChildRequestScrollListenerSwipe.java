/*
 * Same boolean callback as the plain variant, with a swipe-disabled flag added.
 */
package misatra.health.interfaces;

public interface IsChildRequestScrollListenerSwipe {

    public boolean requestScroll(boolean lateralDrag, boolean swipeDisabled);

}
