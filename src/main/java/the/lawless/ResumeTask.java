/*
 * Timer task that posts a ResumeRunnable to the activity's UI thread, finishing the pause that
 * PauseRunnable began.
 */
package the.lawless;

import java.util.TimerTask;

class ResumeTask extends TimerTask {
    final PauseRunnable task;

    ResumeTask(PauseRunnable pauseRunnable) {
        this.task = pauseRunnable;
    }

    @Override
    public void run() {
        task.game.game.activity.runOnUiThread(new ResumeRunnable(this));
    }
}
