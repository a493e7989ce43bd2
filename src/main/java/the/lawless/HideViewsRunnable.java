/*
 * Hides the marker icons while counting up to scoreTexts.length, so markerIcons must be at least
 * that long.
 */
package the.lawless;

import android.view.View;

class HideViewsRunnable implements Runnable {
	final ShootingRangeView game;
	
	HideViewsRunnable(ShootingRangeView shootingRangeView) {
		this.game = shootingRangeView;
	}
	
	@Override
	public void run() {
        for (int i=0; i<game.scoreTexts.length; i++) {
        	game.markerIcons[i].setVisibility(View.GONE);
        }
    }
}
