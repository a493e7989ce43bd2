/*
 * When run, reports the stored animation's end to the owning task's layout with the fixed type 3.
 */
package dalnodex;

import android.view.animation.Animation;

/**
 * Handles animation.
 *
 */

class AnimationRunnable implements Runnable {
    private final Animation animation;
    final TimedAnimationTask owner;

    AnimationRunnable(TimedAnimationTask owner, Animation animation) {
        this.owner = owner;
        this.animation = animation;
    }

    @Override
    public void run() {
        owner.layout.handleAnimationEnd(animation, 3);
    }
}
