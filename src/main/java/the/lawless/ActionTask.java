/*
 * Timer task that calls startCurrentRun on the given view from the timer's thread.
 */
package the.lawless;

import java.util.TimerTask;

class ActionTask extends TimerTask {
	final ShootingRangeView game;
	
	ActionTask(ShootingRangeView game) {
		this.game = game;
	}
	
    @Override
	public void run() {
        game.startCurrentRun();
	}
}
