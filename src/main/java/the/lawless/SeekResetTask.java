/*
 * Timer task that calls startTimedRun(false) on the game of the TrainingSeekListener that
 * scheduled it.
 */
package the.lawless;

import java.util.TimerTask;

class SeekResetTask extends TimerTask {
	final TrainingSeekListener listener;
	
	SeekResetTask(TrainingSeekListener seekListener) {
		this.listener = seekListener;
	}
	
    @Override
    public void run() {
        listener.game.startTimedRun(false);
    }
}
