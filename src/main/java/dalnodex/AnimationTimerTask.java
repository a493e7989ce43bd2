/*
 * Runs on the Timer's background thread, then moves to the activity's UI thread, where an
 * AnimationUiRunnable reports the animation's end.
 */
package dalnodex;

import android.view.animation.Animation;

import java.util.TimerTask;

/**
 * Handles animation.
 *
 */

class AnimationTimerTask extends TimerTask {
    private final Animation animation;
    final SlidingPanelView owner;

    AnimationTimerTask(SlidingPanelView owner, Animation animation) {
        this.owner = owner;
        this.animation = animation;
    }

    @Override
    public void run() {
        owner.app.activity.runOnUiThread(new AnimationUiRunnable(this, animation));
    }
}
