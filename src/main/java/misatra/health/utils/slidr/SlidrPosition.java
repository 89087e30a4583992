/*
 * Six plain constants naming four sides and two axes, with no fields or methods.
 */
package misatra.health.utils.slidr;

public enum SlidrPosition {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM,
    VERTICAL,
    HORIZONTAL
}
