/*
 * Listener tied to one achievement item; when the animation it is attached to ends, it hands that
 * item to AchievementPopup.scheduleHide. Repeat and start events are ignored.
 */
package dalnodex;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener
{
	final AchievementPopup manager;
	
	private final AchievementData item;
	
	AnimationEndListener(AchievementPopup manager, AchievementData item)
	{
		this.manager = manager;
		this.item = item;
	}
	
	@Override
	public void onAnimationEnd(Animation anim)
	{
		manager.scheduleHide(item);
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
