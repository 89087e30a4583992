/*
 * Contract for objects that expose a setter and a getter for a NeedExpandListener.
 */
package misatra.health.interfaces;

public interface SupportNeedExpendListener {
    void setNeedExpendListener(NeedExpandListener listener);

    NeedExpandListener getNeedExpendListener();
}
