/*
 * Runs on the UI thread and hands the held animation to the task's layout with end code 1, which
 * releases held center and side fade-ins.
 */
package dalnodex;

import android.view.animation.Animation;

class PendingAnimationRunnable implements Runnable {

    final PendingAnimationTask task;
    private final Animation animation;

    PendingAnimationRunnable(PendingAnimationTask task, Animation animation) {
        this.task = task;
        this.animation = animation;
    }

    @Override
    public void run() {
        task.layout.handleAnimationEnd(animation, 1);
    }
}
