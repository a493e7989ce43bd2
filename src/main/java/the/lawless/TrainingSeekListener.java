/*
 * After a seek, resumes the video and schedules SeekResetTask after a 0.1 delay; outside hardcore
 * mode it also posts the tap-hint layout, every time for Training_1 and for Training_3 only on odd
 * attempts.
 */
package the.lawless;

import android.media.MediaPlayer;

class TrainingSeekListener implements MediaPlayer.OnSeekCompleteListener {
	final ShootingRangeView game;
	
	TrainingSeekListener(ShootingRangeView game) {
		this.game = game;
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
        game.videoView.resume();
        
        game.scheduleTask(new SeekResetTask(this), .1f); // wait a little before putting in play mode
        
        // For Training_3, attemptCount values of 1, 3 and 5 show the hint, while 0, 2 and 4 do
        // not.
        if (game.currentLevel.name.equals("Training_1") || (game.currentLevel.name.equals("Training_3") && game.attemptCount % 2 == 1)) {
            // Start animation after performing adjustment
            if (!game.game.hardcoreMode) {
                game.game.activity.runOnUiThread(new LayoutAdjustRunnable(this));
            }
        }
	}
}
