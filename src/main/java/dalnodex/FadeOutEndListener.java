/*
 * Listener for the banner's fade-out; when the fade ends it reaches the popup through the
 * runnable's timer task and calls advanceQueue with its achievement item.
 */
package dalnodex;

import android.view.animation.Animation;

class FadeOutEndListener implements Animation.AnimationListener
{
	final FadeOutRunnable runnable;
	
	private final AchievementData item;
	
	FadeOutEndListener(FadeOutRunnable runnable, AchievementData item)
	{
		this.runnable = runnable;
		this.item = item;
	}
	
	@Override
	public void onAnimationEnd(Animation anim)
	{
		runnable.task.manager.advanceQueue(item);
	}

	@Override
	public void onAnimationRepeat(Animation anim)
	{
		// unused
	}

	@Override
	public void onAnimationStart(Animation anim)
	{
		// unused
	}
}
