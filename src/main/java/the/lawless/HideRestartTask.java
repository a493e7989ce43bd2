/*
 * Timer task that, when it fires, posts a RestartImageRunnable back to the activity's UI thread.
 */
package the.lawless;

import java.util.TimerTask;

class HideRestartTask extends TimerTask {
	final ShootingRangeView game;
	
	HideRestartTask(ShootingRangeView game) {
		this.game = game;
	}
	
    @Override
	public void run() {
        game.game.activity.runOnUiThread(new RestartImageRunnable(this));
	}
}
