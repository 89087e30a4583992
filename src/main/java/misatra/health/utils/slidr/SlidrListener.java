package misatra.health.utils.slidr;

/**
 * Optional Slidr callbacks. onSlideClosed runs before the activity finishes or the back stack
 * pops.
 */
public interface SlidrListener {
    /**
     * Called when a slide state changes.
     *
     * @param state new slide state
     */
    void onSlideStateChanged(int state);

    /**
     * Called when a slide closes.
     */
    void onSlideClosed();

    /**
     * Called when a slide opens.
     */
    void onSlideOpened();

    /**
     * Called when the user is sliding the panel.
     *
     * @param percent Amount of slide completed
     */
    void onSlideChange(float percent);
}
