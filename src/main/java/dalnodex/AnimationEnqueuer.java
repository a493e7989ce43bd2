/*
 * Runnable that adds one achievement to AchievementPopup's shared pending queue, creating the
 * shared popup from the game activity's base context on first use.
 */
package dalnodex;

class AnimationEnqueuer implements Runnable
{
	private final AchievementData item;
	
	AnimationEnqueuer(AchievementData item)
	{
		this.item = item;
	}
	
	@Override
	public void run()
	{
		if (AchievementPopup.current == null)
			AchievementPopup.current = new AchievementPopup(GameManager.getInstance().activity.getBaseContext());
		
		AchievementPopup.pendingQueue.add(item);

		// A size of one means nothing was queued before this item, so it is shown now; otherwise
		// display is left for later.
		if (AchievementPopup.pendingQueue.size() == 1)
		{
			// first one in
			AchievementPopup.current.display(item);
		}
	}
}
