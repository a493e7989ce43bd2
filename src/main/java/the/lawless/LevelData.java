package the.lawless;

/**
 * One segment of a level as read by ShootingRangeView.parseLevel from "level_<name>". Times are
 * video positions in seconds. The constructor sets strings to "" (overlayVideoPath to null, as
 * no overlay), numbers to zero, flags to false and targets to an empty array.
 */
public class LevelData
{
	final ShootingRangeView gameView;

	public String name;
	public float startTime;
	public float endTime;
	public String overlayVideoPath;
	public String imageName;
	public float velocityX;
	public float velocityY;
	public int shotLimit;
	public ShotState[] targets;
	public int shots;
	public int initialShots;
	public boolean endsOnFinish;
	public boolean finishOnHit;
	public boolean finishOnMiss;
	public float delayAfter;
	public String noteText;
	public String nextLevelName;

	public LevelData(ShootingRangeView gameView)
	{
		this.gameView = gameView;
		name = "";
		startTime = 0;
		endTime = 0;
		overlayVideoPath = null;
		imageName = "";
		velocityX = 0;
		velocityY = 0;
		shotLimit = 0;
		targets = new ShotState[0];
		shots = 0;
		initialShots = 0;
		endsOnFinish = false;
		finishOnHit = false;
		finishOnMiss = false;
		delayAfter = 0;
		noteText = "";
		nextLevelName = "";
	}
}
