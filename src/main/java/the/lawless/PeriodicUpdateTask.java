/*
 * Timer task that calls finishShot on the given view when it fires.
 */
package the.lawless;

import java.util.TimerTask;

class PeriodicUpdateTask extends TimerTask {
	final ShootingRangeView game;
	
	PeriodicUpdateTask(ShootingRangeView game) {
		this.game = game;
	}
	
    @Override
	public void run() {
        game.finishShot();
	}
}
