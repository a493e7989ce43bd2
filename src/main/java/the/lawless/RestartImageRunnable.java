/*
 * On the UI thread, hides the loading image and loads the "restartIm" bitmap into it at the video
 * size; when the game's currentLevel is 0 it also schedules RestartTask with a delay argument of
 * 3.
 */
package the.lawless;

import android.view.View;

class RestartImageRunnable implements Runnable {
    final HideRestartTask task;

    RestartImageRunnable(HideRestartTask hideRestartTask) {
        this.task = hideRestartTask;
    }

    @Override
    public void run() {
        task.game.loadingImage.setVisibility(View.GONE);
        task.game.loadingImage.setImageBitmap(
                task.game.game.loadBitmap("restartIm",
                        task.game.videoWidth,
                        task.game.videoHeight));
        if (task.game.game.currentLevel == 0) {
            task.game.scheduleSecondTask(new RestartTask(this), 3f);
        }
    }
}
