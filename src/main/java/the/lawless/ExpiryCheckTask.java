package the.lawless;

import java.util.TimerTask;

class ExpiryCheckTask extends TimerTask {
	final ShootingRangeView game;
	
	ExpiryCheckTask(ShootingRangeView game) {
		this.game = game;
	}
	
    @Override
	public void run() {
        // Acts only when currentLevel.shots is zero or below; any positive value leaves the game
        // untouched.
        if (game.currentLevel.shots <= 0) {
            game.retryAfterMiss();
        }
	}
}
