/*
 * Timer task that calls showNoteMessage on the given view when it fires.
 */
package the.lawless;

import java.util.TimerTask;

class ScheduledTickTask extends TimerTask {
	final ShootingRangeView game;
	
	ScheduledTickTask(ShootingRangeView game) {
		this.game = game;
	}
	
    @Override
	public void run() {
        game.showNoteMessage();
	}
}
