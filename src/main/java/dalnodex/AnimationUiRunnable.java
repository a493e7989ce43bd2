/*
 * Runs on the UI thread after the timer task fires, reporting the animation's end to that task's
 * panel with fixed type 5.
 */
package dalnodex;

import android.view.animation.Animation;

/**
 * Handles animation.
 *
 */

class AnimationUiRunnable implements Runnable {
    private final Animation animation;
    final AnimationTimerTask owner;

    AnimationUiRunnable(AnimationTimerTask owner, Animation animation) {
        this.owner = owner;
        this.animation = animation;
    }

    @Override
    public void run() {
        owner.owner.handleAnimationEnd(animation, 5);
    }
}
