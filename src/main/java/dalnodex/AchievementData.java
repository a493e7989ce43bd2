package dalnodex;

/**
 * One achievement: the banner and the unlocked card show the unlocked text and image, a locked
 * card the locked ones.
 */
public class AchievementData
{
	public String id;
	public String title;
	public String unlockedDescription;
	public String unlockedImage;
	public String lockedDescription;
	public String lockedImage;
	public boolean unlocked;
	
	public AchievementData(String id, String title, String unlockedDescription, String unlockedImage)
	{
		this.id = id;
		this.title = title;
		this.unlockedDescription = unlockedDescription;
		this.unlockedImage = unlockedImage;
		lockedDescription = "Locked";
		lockedImage = "achievementlocked";
		unlocked = false;
	}
}
