/*
 * Single no-argument callback, invoked by whoever holds a registered listener.
 */
package misatra.health.interfaces;

public interface NeedExpandListener {
    void needExpand();
}
