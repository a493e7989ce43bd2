/*
 * Calls updateScroll on the game of the UiPostTask that posted this runnable to the UI thread.
 */
package the.lawless;

class ViewRefreshRunnable implements Runnable {
    final UiPostTask task;

    ViewRefreshRunnable(UiPostTask uiPostTask) {
        this.task = uiPostTask;
    }

    @Override
    public void run() {
        this.task.game.updateScroll();
    }
}
