package the.lawless;

/**
 * Runs on the UI thread.
 */
class EndGameRunnable implements Runnable {
	final EndGameTask task;
	
	EndGameRunnable(EndGameTask task) {
		this.task = task;
	}
	
    @Override
    public void run() {
        task.game.fadeInScore();
	}
}
