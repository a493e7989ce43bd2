/*
 * Timer task that posts an EndGameRunnable to the activity's UI thread when it fires.
 */
package the.lawless;

import java.util.TimerTask;

class EndGameTask  extends TimerTask {
	final ShootingRangeView game;
	
	EndGameTask(ShootingRangeView game) {
		this.game = game;
	}
	
    @Override
	public void run() {
        game.game.activity.runOnUiThread(new EndGameRunnable(this));
	}
}
