/*
 * Callback that delivers a start and an end time as separate hour and minute integers.
 */
package misatra.health.interfaces;

public interface OnTimeRangeSelectedListener {
    void onRangeSelected(int hourStart, int minuteStart, int hourEnd, int minuteEnd);
}
