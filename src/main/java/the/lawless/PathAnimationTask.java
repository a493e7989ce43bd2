/*
 * Timer task that holds the leaderboard panel animation arguments and, when it fires, posts an
 * AnimateRunnable built from the same values to the activity's UI thread, so the animation work
 * happens there and not on the timer thread.
 */
package the.lawless;

import java.util.ArrayList;
import java.util.TimerTask;

class PathAnimationTask extends TimerTask {
	final MainMenuScreen game;
	
	// Data
	private final float animTime;
	private final ArrayList change0;
	private final ArrayList change1;
	private final float width;
	private final float height;
	private final float offsetX;
	private final float offsetY;
	private final float dX;
	private final float dY;
	
	/**
	 * The arguments are those of MainMenuScreen.animateLeaderboardPanels, in its order. The lists
	 * are kept by reference, not copied.
	 */
	PathAnimationTask(MainMenuScreen mainMenuScreen, float animTime, ArrayList change0, ArrayList change1, float width, float height, float offsetX, float offsetY, float dX, float dY) {
		this.game = mainMenuScreen;
		this.animTime = animTime;
		this.change0 = change0;
		this.change1 = change1;
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.dX = dX;
		this.dY = dY;
	}
	
    @Override
	public void run() {
        // The task itself is handed over along with every stored value, in the constructor's
        // order.
        game.app.activity.runOnUiThread(new AnimateRunnable(this,
        		this.animTime, this.change0, this.change1, width, height, offsetX, offsetY, dX, dY));
	}
}
