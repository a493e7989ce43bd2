/*
 * Fills the bonus panel with the score and a "+" bonus, shows the clear-bonus part only when
 * bronzeEarned is set, and fades the panel out over three seconds with the same animation that
 * FadeOutRunnable uses.
 */
package the.lawless;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class ShowScoreRunnable implements Runnable {
	final ShootingRangeView game;
	private final int bonus;
	private final int score;
	
	/**
	 * The score argument comes before the bonus, so (view, 1200, 50) shows 1200 and +50.
	 */
	ShowScoreRunnable(ShootingRangeView view, int newScore, int newBonus) {
		this.score = newScore;
		this.game = view;
		this.bonus = newBonus;
	}
	
    @Override
    public void run() {
        // Set bonus values
        game.bonusValueText.setText("" + score);
        game.hcBonusText.setText("+" + bonus);
        
        if (game.bronzeEarned) {
        	game.clearBonusPanel.setVisibility(View.VISIBLE);
        } else {
        	game.clearBonusPanel.setVisibility(View.GONE);
        }
        
        
        // Show panel
        game.bonusPanel.setVisibility(View.VISIBLE);
        Animation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        game.bonusPanel.startAnimation(alphaAnimation);
    }
}
