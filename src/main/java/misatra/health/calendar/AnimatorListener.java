package misatra.health.calendar;

import android.animation.Animator;

/**
 * Animator.AnimatorListener with empty methods: extend it and override only the callbacks needed.
 */
public class AnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
