package the.lawless;

import java.util.TimerTask;

class TimeoutCheckTask extends TimerTask {
	final ShootingRangeView game;
	
	TimeoutCheckTask(ShootingRangeView game) {
		this.game = game;
	}
	
    @Override
	public void run() {
        // Retries only when currentLevel.shots has reached zero or below; otherwise it does
        // nothing.
        if (game.currentLevel.shots <= 0) {
            game.retryAfterMiss();
        }
	}
}
