/*
 * Timer task that posts a ViewRefreshRunnable to the activity's UI thread when it fires.
 */
package the.lawless;

import java.util.TimerTask;

class UiPostTask extends TimerTask {
	final ShootingRangeView game;
	
	UiPostTask(ShootingRangeView game) {
		this.game = game;
	}
	
    @Override
	public void run() {
        game.game.activity.runOnUiThread(new ViewRefreshRunnable(this));
	}
}
