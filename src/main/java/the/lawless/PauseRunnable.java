/*
 * Pauses the video and shows the loading image, then starts a new Timer whose ResumeTask fires 100
 * ms later to rebuild the video.
 */
package the.lawless;

import android.view.View;

import java.util.Timer;

class PauseRunnable implements Runnable {
	final ShootingRangeView game;
	
	PauseRunnable(ShootingRangeView shootingRangeView) {
		this.game = shootingRangeView;
	}
	
    @Override
    public void run() {
        game.videoView.pause();
        game.loadingImage.setVisibility(View.VISIBLE);
        
        // Wait then resume
        Timer timer = new Timer();
        timer.schedule(new ResumeTask(this), 100);
    }
}
