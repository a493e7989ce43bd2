/*
 * Timer task that calls showFailure on the game reached through its RestartImageRunnable.
 */
package the.lawless;

import java.util.TimerTask;

class RestartTask extends TimerTask {
    final RestartImageRunnable task;

    RestartTask(RestartImageRunnable restartImageRunnable) {
        this.task = restartImageRunnable;
    }

    @Override
    public void run() {
        task.task.game.showFailure();
    }
}
