package the.lawless;

import java.util.ArrayList;
import java.util.TimerTask;

class PathAnimationTask extends TimerTask {
	final MainMenuScreen game;
	
	// Data
	private final float startX;
	private final ArrayList xPositions;
	private final ArrayList yPositions;
	private final float x1;
	private final float y1;
	private final float x2;
	private final float y2;
	private final float x3;
	private final float y3;
	
	/**
	 * Arguments map in order: targetX/Y to x1/y1, toX/Y to x2/y2, fromX/Y to x3/y3. The lists are
	 * kept by reference, not copied.
	 */
	PathAnimationTask(MainMenuScreen mainMenuScreen, float centerX, ArrayList xArray, ArrayList yArray, float targetX, float targetY, float toX, float toY, float fromX, float fromY) {
		this.game = mainMenuScreen;
		this.startX = centerX;
		this.xPositions = xArray;
		this.yPositions = yArray;
		this.x1 = targetX;
		this.y1 = targetY;
		this.x2 = toX;
		this.y2 = toY;
		this.x3 = fromX;
		this.y3 = fromY;
	}
	
    @Override
	public void run() {
        // Forwards the stored values to AnimateRunnable on the UI thread, since the timer thread
        // must not touch views.
        game.app.activity.runOnUiThread(new AnimateRunnable(this,
        		this.startX, this.xPositions, this.yPositions, x1, y1, x2, y2, x3, y3));
	}
}
