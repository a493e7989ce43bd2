/*
 * Timer task that posts a FadeOutRunnable for its item to the game activity's UI thread, where the
 * banner's view animation can be started.
 */
package dalnodex;

import java.util.TimerTask;

class FadeOutTimerTask extends TimerTask
{
	final AchievementPopup manager;
	
	private final AchievementData item;
	
	FadeOutTimerTask(AchievementPopup manager, AchievementData item)
	{
		this.manager = manager;
		this.item = item;
	}
	
	@Override
	public void run()
	{
		GameManager.getInstance().activity.runOnUiThread(new FadeOutRunnable(this, item));
	}
}
