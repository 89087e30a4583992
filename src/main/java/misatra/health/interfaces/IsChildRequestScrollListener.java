/*
 * Single-method callback that returns a boolean decision from a lateral-drag flag.
 */
package misatra.health.interfaces;

public interface IsChildRequestScrollListener {
    public boolean requestScroll(boolean lateralDrag);
}
