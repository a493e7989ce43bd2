package the.lawless;

/**
 * Runs on the UI thread; the field named game holds the EndGameTask, not the view.
 */
class EndGameRunnable implements Runnable {
	final EndGameTask game;
	
	EndGameRunnable(EndGameTask game) {
		this.game = game;
	}
	
    @Override
    public void run() {
        game.game.fadeInScore();
	}
}
