package dalnodex;

import android.view.animation.Animation;

import java.util.TimerTask;

/**
 * Timer task that runs a {@link PendingAnimationRunnable} for the given animation on the UI thread.
 */
class PendingAnimationTask extends TimerTask {

    final SlidingPanelView layout;
    private final Animation animation;

    PendingAnimationTask(SlidingPanelView layout, Animation animation) {
        this.layout = layout;
        this.animation = animation;
    }

    /**
     * The Timer calls this on its own background thread, while handleAnimationEnd changes views.
     * The work is therefore posted to the UI thread.
     */
    @Override
    public void run() {
        layout.app.activity.runOnUiThread(new PendingAnimationRunnable(this, animation));
    }
}
