/*
 * Shows the bonus panel with only its clear-bonus part visible, then fades the whole panel from
 * opaque to transparent over three seconds.
 */
package the.lawless;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeOutRunnable implements Runnable {
	final ShootingRangeView game;
	
 	FadeOutRunnable(ShootingRangeView shootingRangeView) {
 		this.game = shootingRangeView;
 	}
 	
    @Override
    public void run() {
    	game.clearBonusPanel.setVisibility(View.VISIBLE);
    	game.bonusPopupImage.setVisibility(View.GONE);
    	game.bonusValueText.setVisibility(View.GONE);
        
        // Show panel
        game.bonusPanel.setVisibility(View.VISIBLE);
        Animation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(3000);
        // Fill-after holds the panel at zero alpha once the fade ends, while its visibility stays
        // VISIBLE.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        game.bonusPanel.startAnimation(alphaAnimation);
    }
}
