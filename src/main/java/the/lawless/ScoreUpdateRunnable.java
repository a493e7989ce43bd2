/*
 * Writes the level score into the score text as "Score: N" and then pulses that text.
 */
package the.lawless;

class ScoreUpdateRunnable implements Runnable {
	final ShootingRangeView game;
	
	ScoreUpdateRunnable(ShootingRangeView shootingRangeView) {
		this.game = shootingRangeView;
	}
	
	@Override
	public void run() {
        game.scoreText.setText("Score: " + game.levelScore);
        game.pulseScoreText();
    }
}
