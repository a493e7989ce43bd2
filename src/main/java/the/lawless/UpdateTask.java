/*
 * Timer task that calls finishShot on the given view each time it fires.
 */
package the.lawless;

import java.util.TimerTask;

class UpdateTask extends TimerTask {
	final ShootingRangeView game;
	
	UpdateTask(ShootingRangeView game) {
		this.game = game;
	}
	
    @Override
	public void run() {
        game.finishShot();
	}
}
