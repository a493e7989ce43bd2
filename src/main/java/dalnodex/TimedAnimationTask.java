package dalnodex;

import android.view.animation.Animation;

import java.util.TimerTask;

/**
 * Timer task that runs an {@link AnimationRunnable} for the given animation on the UI thread.
 */
class TimedAnimationTask extends TimerTask {

    final SlidingPanelView layout;
    private final Animation animation;

    TimedAnimationTask(SlidingPanelView layout, Animation animation) {
        this.layout = layout;
        this.animation = animation;
    }

    /**
     * The Timer calls this on its own background thread, so the runnable is posted to the UI
     * thread instead of being run here.
     */
    @Override
    public void run() {
        layout.app.activity.runOnUiThread(new AnimationRunnable(this, animation));
    }
}
