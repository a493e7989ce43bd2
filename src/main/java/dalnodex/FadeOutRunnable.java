/*
 * UI-thread step of hiding an achievement: fades the popup's banner from opaque to transparent
 * over 500 ms, then FadeOutEndListener calls advanceQueue.
 */
package dalnodex;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class FadeOutRunnable implements Runnable
{
	final FadeOutTimerTask task;
	
	private final AchievementData item;
	
	FadeOutRunnable(FadeOutTimerTask task, AchievementData item)
	{
		this.task = task;
		this.item = item;
	}
	
	@Override
	public void run()
	{
		Animation fadeAnim = new AlphaAnimation(1f, 0f);
		fadeAnim.setDuration(500L);
		// Fill-after holds the banner at zero alpha when the fade ends instead of snapping back to
		// opaque.
		fadeAnim.setFillAfter(true);
		fadeAnim.setAnimationListener(new FadeOutEndListener(this, item));
		task.manager.banner.startAnimation(fadeAnim);
	}
}
