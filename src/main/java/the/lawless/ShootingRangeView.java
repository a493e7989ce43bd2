/*
 * Runs a video-driven shooting game inside a RelativeLayout: a level is a chain of timed segments
 * parsed from text assets, and each tap is scored by sampling a colour hit map scaled to the
 * on-screen video. startLevel calls setupLevel, which builds the overlay widgets on first load and
 * resets state. It then calls parseLevel to fill nextLevel and starts the video. When layoutVideo
 * receives the MediaPlayer, loadNextLevel makes nextLevel the currentLevel and parses the segment
 * after it. onTouchEvent scores each tap, and finishShot either advances through advanceLevel or
 * counts a failed attempt. Shared timers, flags and score counters tie these steps to pause, retry
 * and onCompletion.
 */
package the.lawless;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers as the MediaPlayer completion listener, so onCompletion decides between the retry
 * menu, an ending video and the game-over path whenever playback ends.
 */
public class ShootingRangeView extends RelativeLayout implements MediaPlayer.OnCompletionListener{	

	/**
	 * Receives closeVideo, startScoreCount and refreshStoryPanels from showGameOver, the only
	 * place the shown code calls it.
	 */
	public MainMenuScreen listener;
	/**
	 * Replaced by a fresh VideoPlayerView in restartVideo, showVideoOverlay, startLevel,
	 * retryLevel and showGameOver, and always inserted at child index 0 so every overlay widget
	 * draws above it.
	 */
	VideoPlayerView videoView;

	public RelativeLayout parentLayout;

	public ImageView loadingImage,
		bonusPopupImage,
		tapIndicator;

	/**
	 * videoWidth and videoHeight hold the laid-out video size in pixels, and offsetX and offsetY
	 * hold its left and top margins; all four are set in layoutVideo and used by pixelColorAt to
	 * map screen taps onto the hit map.
	 */
	public int videoWidth,
		videoHeight,
		offsetX,
		offsetY;

	public TextView scoreText,
		bonusValueText,
		hcBonusText;

	public RelativeLayout hcBonusPanel,
		clearBonusPanel,
		pauseMenu;

	RelativeLayout bonusPanel;

	/**
	 * Built up by parseLevel: 200 per shotLimit shot, doubled in hardcore mode, or 200 per target
	 * when shotLimit is not positive. For example shotLimit 3 adds 600, or 1200 in hardcore.
	 * setupLevel resets it to 0.
	 */
	public int bonusPoints;

	/**
	 * scrollX, scrollY and their boss counterparts keep the fractional pixels not yet applied by
	 * updateScroll. scaleX and scaleY map a 1024x768 reference frame onto the video, and the
	 * inverse values map back. pausePosition is a video position compared against segment times in
	 * seconds.
	 */
	public float scrollX,
		scrollY,
		bossScrollX,
		bossScrollY,
		scaleX,
		scaleY,
		inverseScaleX,
		inverseScaleY,
		pausePosition;

	/**
	 * shotsFired counts taps in the current segment, remainingShots starts at currentLevel.shots
	 * and drops on each failed attempt, and attemptCount counts failures since resetLevel.
	 */
	public int shotsFired,
		remainingShots,
		attemptCount;

	/**
	 * Six entries each, created together in setupLevel; scoreTexts[i] moves with markerIcons[i] in
	 * updateScroll, and bulletIcons[i] is emptied when shot i is fired.
	 */
	public TextView[] scoreTexts;

	public ImageView[] bulletIcons,
		markerIcons;

	public ImageButton[] menuButtons;

	/**
	 * loadNextLevel shifts these three along: currentLevel becomes previousLevel, nextLevel
	 * becomes currentLevel, and parseLevel refills nextLevel.
	 */
	public LevelData currentLevel,
		nextLevel,
		previousLevel;

	/**
	 * Wall-clock moment that matches currentLevel.startTime in the video; onTouchEvent measures
	 * elapsed shooting time from it, and resumeAfterPause backdates it after a pause.
	 */
	public Date startTime;
	/**
	 * delayTimer and secondDelayTimer each carry at most one pending task, because scheduleTask
	 * and scheduleSecondTask cancel the old timer before creating a new one.
	 */
	public Timer delayTimer;
	public Timer secondDelayTimer;

	/**
	 * levelRunning is true between starting a timed run and finishShot, showRestart marks a failed
	 * attempt awaiting restart, endPending makes resumeTimedRun seek to 0, and videoRestarting
	 * makes it return to pausePosition.
	 */
	public boolean firstRun,
		levelWon,
		showRestart,
		endPending,
		inputLocked,
		paused,
		firstLoad,
		videoPending,
		levelRunning,
		failed,
		skipRetry,
		playingLevel,
		firstTry,

		allBullseyes,
		allGoodShots,
		allAbove80,
		allAbove90,
		noLowShots,
		allAbove85,
		randy5Flag,
		bronzeEarned,

		firstHit,
		videoRestarting;

	/**
	 * Holds the view itself and is set in the constructor.
	 */
	public ShootingRangeView self;
    
    public int goodShotCount;
    public int bill6Count;
    public int frameRate;
    /**
     * 0 when idle and 1 while onTouchEvent scores a tap. A finishShot call arriving meanwhile only
     * sets it to 2, and onTouchEvent then runs finishShot itself once the tap is done.
     */
    public int tapState;
    public Timer frameTimer;
    /**
     * The first target marked since resetLevel set firstHit; grantAchievements reads its score for
     * chapters 0 and 3.
     */
    public ShotState firstHitTarget;
    /**
     * Sum of (int)(accuracy * 100) over the scored hits since resetLevel; for example, accuracies
     * of 0.75 and 0.5 give 125.
     */
    public int accuracySum;
    /**
     * hitScore sums the raw alpha-based points, and shotScore sums those points weighted by
     * accuracy.
     */
    public int hitScore;
    public int shotScore;
    /**
     * Next scoreTexts slot to use, cycling 0 to 5 on every shot in shot-limited segments.
     */
    public int textIndex;

    /**
     * Running total for the whole level; finishShot adds each cleared segment's hitScore and
     * shotScore to it.
     */
    public int levelScore;

	public String videoPath;
	public GameState game;
	public String levelName;

	/**
	 * Creates no child widgets; setupLevel builds them on first load, so startLevel or
	 * showVideoOverlay must run before any method that touches scoreText, tapIndicator, bonusPanel
	 * or the icon arrays. A frameRate of 24 gives a 41 ms frame loop.
	 */
	public ShootingRangeView(Context c, MainMenuScreen listener) {
		super(c);
		setClipChildren(false);
		self = this;
		paused = false;
		remainingShots = 0;
		this.listener = listener;
		frameRate = 24;
		firstRun = true;
		inputLocked = false;
		game = GameState.getInstance2();
		// Sets FLAG_LAYOUT_NO_LIMITS on the activity window, which lets the window extend beyond
		// the screen decorations.
		game.activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		levelWon = false;
		firstLoad = true;
		videoRestarting = false;
		tapState = 0;
	}
	
	/**
	 * Goes through showTargetMessage, so it shows nothing in hardcore mode or once this text is
	 * already in seenTutorials.
	 */
	public void showFailure(){
		showTargetMessage("You have failed to shoot all the targets. Mark the targets that flash yellow by tapping them on the screen.");
	}
	
	/**
	 * Clearing failed afterwards means the next tap in onTouchEvent is treated as a shot attempt
	 * again rather than as a dismissal.
	 */
	public void hidePauseMenu(){
		pauseMenu.setVisibility(View.GONE);
		continueLevel();
		failed = false;
	}
	
	/**
	 * When not paused this opens the centred three-button menu and pauses. When paused with
	 * pauseMenu visible it resumes. When paused any other way it ends the session through
	 * showGameOver.
	 */
	public void handleMenuTap(){
		if (!paused){
			layoutButtons(true);
			pauseGame();
			videoView.pause();
		}else if (paused && pauseMenu != null && pauseMenu.getVisibility() == View.VISIBLE){
			hidePauseMenu();
		}else if (paused){
			showGameOver();
		}
	}
	
	/**
	 * Does nothing when already paused; pausing the game and the video together keeps the timers
	 * and playback in step.
	 */
	public void pauseAndShowMenu(){
		if (!paused){
			layoutButtons(true);
			pauseGame();
			videoView.pause();
		}
	}
	
	public void pauseOnSwitch(){
		if (!paused){
			layoutButtons(true);
			pauseGame();
			videoView.pause();
		}
	}
	
	/**
	 * Loads the bitmap at the current videoWidth and videoHeight, so it only matches the video
	 * once layoutVideo has set them.
	 */
	public void showLoadingFrame(){		
		loadingImage.setImageBitmap(game.loadBitmap("loading", videoWidth, videoHeight));
	}
	
	/**
	 * Saves the playback position before stop discards the player. Setting videoRestarting makes
	 * resumeTimedRun, reached through layoutVideo's same-path branch, seek back to pausePosition
	 * instead of a segment boundary.
	 */
	public void restartVideo(){		
		showLoadingFrame();
		videoRestarting = true; 
		pausePosition = videoView.getCurrentPosition();
		videoView.stop();
		removeView(videoView);
		videoView = null;
		createVideoView();
		videoView.play(videoPath);
	}
	
	/**
	 * The all* flags start true and are cleared by awardAchievements when any target fails their
	 * test. randy5Flag, bronzeEarned and the counters start false or 0, so achievement state lasts
	 * for the whole level until startLevel calls this again.
	 */
	public void resetAchievementFlags(){
		firstTry = true;		
		bronzeEarned = false;		
		allBullseyes = true;
		allGoodShots = true;
		allAbove80 = true;
		allAbove90 = true;
		noLowShots = true;
		allAbove85 = true;		
		randy5Flag = false;
		goodShotCount = 0;
		bill6Count = 0;
	}

	/**
	 * Runs once from finishLevel, choosing checks by the chapter index game.currentLevel; the
	 * local int shadows the LevelData field of the same name. It uses flags built up by
	 * awardAchievements across every segment, so its result depends on every cleared segment of
	 * the level.
	 */
	public void grantAchievements(){
		int currentLevel = game.currentLevel;
		boolean hardcoreMode = game.hardcoreMode;
		
		if (bronzeEarned)
			unlockAchievement("bronze");
				
		if (currentLevel == 0){
			if (!hardcoreMode && isSameValue(100, firstHitTarget.score))
				unlockAchievement("silver");
			if (!hardcoreMode && allAbove80)
				unlockAchievement("gold");
			if (hardcoreMode && allBullseyes)
				unlockAchievement("hardcoresilver");
			if (hardcoreMode && allBullseyes && allAbove90)
				unlockAchievement("hardcoregold");
		}else if (currentLevel == 1){
			if (!hardcoreMode && allGoodShots)
				unlockAchievement("gold");		
			if (hardcoreMode && allBullseyes)
				unlockAchievement("hardcoregold");
			if (!hardcoreMode && noLowShots)
				unlockAchievement("special3");
		}else if (currentLevel == 2){
			if (!hardcoreMode && allGoodShots)
				unlockAchievement("gold");
			if (hardcoreMode && allBullseyes)
				unlockAchievement("hardcoregold");
		}else if (currentLevel == 3){
			if (!hardcoreMode && (isSameValue(100, firstHitTarget.score)
					|| isSameValue(80, firstHitTarget.score)
					|| isSameValue(85, firstHitTarget.score)))
				unlockAchievement("silver");
			if (!hardcoreMode && allAbove85)
				unlockAchievement("gold");
			if (hardcoreMode && allBullseyes)
				unlockAchievement("hardcoregold");			
		}else if (currentLevel == 4){
			if (!hardcoreMode && goodShotCount >= 5)
				unlockAchievement("silver");
			if (!hardcoreMode && allGoodShots)
				unlockAchievement("gold");
			if (hardcoreMode && allBullseyes)
				unlockAchievement("hardcoregold");
		}
	}

	/**
	 * Maps a screen point into the hit map. Example: tap (300,200), offsetX 0, offsetY 84, inc
	 * (10,0), inverseScaleX 0.8 gives newX (300+10)*0.8 = 248 and newY (200-84)*0.8 = 92.8, so
	 * pixel (248,92) is read. The bitmap is fetched by its cache key on every call.
	 */
	public int pixelColorAt(float x, float y, float incX, float incY){
		Bitmap bmp = game.loadBitmapDefault("hitbo");
		
		float newX = x - offsetX + incX;
		float newY = y - offsetY + incY ;
		
		newX *= inverseScaleX;
		newY *= inverseScaleX;		//X same as Y
		
		// Points outside the bitmap, including negative ones after the offset, return the
		// transparent colour, whose RGB matches no target unless a target colour is near it.
		if (newX >= bmp.getWidth() || newY >= bmp.getHeight() || newX < 0 || newY < 0)
			return game.getColorValue(R.color.transparent);
		
		return bmp.getPixel((int) newX, (int) newY);
	}
	
	/**
	 * Only shot-limited segments scroll. Velocity times scale is added to scrollX and scrollY each
	 * call, whole pixels are applied to the placed markers, and the fraction is kept. Example:
	 * velocityX 0.3 and scaleX 1.25 add 0.375 per call, so the third call reaches 1.125, moves
	 * markers by 1 pixel and keeps 0.125.
	 */
	public void updateScroll(){
		if (currentLevel == null || currentLevel.shotLimit <= 0)
			return;
		scrollX += currentLevel.velocityX * scaleX;
		scrollY += currentLevel.velocityY * scaleY;
		
		// In this chapter-4 segment a second scroll channel drifts up 0.5 * scaleY per call and
		// ignores the level velocity.
		if (game.currentLevel == 4 && currentLevel.name.equals("Bill_Steiner")){
			bossScrollX += 0 * scaleX;
			bossScrollY += -0.5 * scaleY;						
		}

		for (int i = 0; i < markerIcons.length; i++){
			// Only slots below shotsFired hold a placed marker; the rest stay where they are.
			if (i < shotsFired){
				LayoutParams params = (LayoutParams) markerIcons[i].getLayoutParams();
				LayoutParams scoreTextParams = (LayoutParams) scoreTexts[i].getLayoutParams();
				
				float moveY = scrollY;
				float moveX = scrollX;
				
				// Markers placed right of 48% of the screen width follow the boss channel,
				// matching the same split in onTouchEvent's hit offset.
				if (game.currentLevel == 4 && currentLevel.name.equals("Bill_Steiner")){
					if (params.leftMargin > game.getScreenRect().width()*0.48){
						moveY = bossScrollY;
						moveX = bossScrollX;
					}
				}

				// The int cast truncates toward zero, so only magnitudes of at least 1 move
				// anything; a value of -0.7 waits for more to build up.
				if (moveY >= 1){
					params.topMargin += (int) moveY;
					scoreTextParams.topMargin += (int) moveY;
				}else if (moveY <= -1){
					params.topMargin += (int) moveY;
					scoreTextParams.topMargin += (int) moveY;
				}
				
				if (moveX >= 1){
					params.leftMargin += (int) moveX;
					scoreTextParams.leftMargin += (int) moveX;
				}else if (moveX <= -1){
					params.leftMargin += (int) moveX;
					scoreTextParams.leftMargin += (int) moveX;
				}
				
				markerIcons[i].setLayoutParams(params);
				scoreTexts[i].setLayoutParams(scoreTextParams);
			}
		}
		
		// Subtracting the truncated part keeps the sign of the leftover fraction; for example,
		// -2.4 minus (int)-2.4, which is -2, leaves -0.4.
		if (scrollY >= 1){
			scrollY -= (int) scrollY;
		}else if (scrollY <= -1){
			scrollY -= (int) scrollY;
		}

		if (scrollX >= 1){
			scrollX -= (int) scrollX;
		}else if (scrollX <= -1){
			scrollX -= (int) scrollX;
		}	

		if (bossScrollY >= 1){
			bossScrollY -= (int) bossScrollY;		
		}else if (bossScrollY <= -1){
			bossScrollY -= (int) bossScrollY;
		}

		if (bossScrollX >= 1){
			bossScrollX -= (int) bossScrollX;			
		}else if (bossScrollX <= -1){
			bossScrollX -= (int) bossScrollX;
		}		
	}
	
	public void onShotHit(int dScore, int dScore2){
		
	}
	
	/**
	 * Fits the video to the screen width and centres it vertically. Example: screen 1280x800 and
	 * video 640x480 give height 1280/640*480 = 960 and topMargin 400-480 = -80, so the top and
	 * bottom are cropped. Before Honeycomb it fits the height instead: width 800/480*640 = 1066
	 * and leftMargin (1280-1066)/2 = 107.
	 */
	public void layoutVideo(MediaPlayer mp){
		int vw = mp.getVideoWidth(); 
 
		Rect screenRect = game.getScreenRect();

		int screenWidth = screenRect.width();
		int heightMultiplier = (int) ((float) screenRect.width() / (float) vw * (float) mp.getVideoHeight());
		LayoutParams params = (LayoutParams) videoView.getLayoutParams();
 
		int topMargin = (int) ((float) screenRect.height() / 2d - (float) heightMultiplier / 2d);
		int leftMargin = 0;
		
		if (game.getApiLevel() < Build.VERSION_CODES.HONEYCOMB){
			 heightMultiplier = screenRect.height();
			 screenWidth = (int) ((float) screenRect.height() / (float) mp.getVideoHeight() * (float) mp.getVideoWidth());
			 topMargin = 0;
			 leftMargin = (int) ((float) screenRect.width() / 2d - (float) screenWidth / 2d);
		}
				
		params.width =  screenWidth;
		params.height = heightMultiplier;
		params.topMargin = topMargin;
		params.bottomMargin = topMargin;
		params.leftMargin = leftMargin;
		
		videoWidth = params.width;
		videoHeight = params.height;

		// Level data uses a 1024x768 reference frame, so a 1280-wide video gives scaleX 1.25 and
		// inverseScaleX 0.8.
		scaleX = (float) videoWidth / 1024f;
		scaleY = (float) videoHeight / 768f;
		
		inverseScaleX = 1024f / (float) videoWidth;
		inverseScaleY = 768f / (float) videoHeight;

		offsetY = topMargin;
		offsetX = leftMargin;
		
		videoView.setLayoutParams(params);
		// The loading image receives the same params object, so it covers exactly the video
		// rectangle.
		loadingImage.setLayoutParams(params);
		
		setClickable(true);

		// There are three cases. On a new or pending video, it hides the loading frame, promotes
		// the parsed segment when a level is being played, and resumes unless paused. On the same
		// path, for example after restartVideo, it seeks through resumeTimedRun. Otherwise it
		// resumes and schedules RestartTimerTask after 500 ms.
		if (firstRun || videoPending){			
			loadingImage.setVisibility(View.GONE);

			firstRun = false;
			videoPending = false;
			
			if (playingLevel)
				loadNextLevel();

			if (!paused)
				videoView.resume();
			
			// Uses a new Timer that is held in no field, so stopAllTimers does not cancel this
			// 5300 ms EndGameTask.
			if (!game.hardcoreMode && playingLevel){
				for (ImageView bullet : bulletIcons){
					bullet.setVisibility(View.GONE);
				}
				new Timer().schedule(new EndGameTask(this), 5300);
			}
		}else if (videoView.currentPath.equals(videoPath)){
			resumeTimedRun();
		}else if (!paused){
			videoView.resume();
			
			Timer timer = new Timer();
			timer.schedule(new RestartTimerTask(this), 500);
		}
	}

	/**
	 * The order matters. setupLevel creates the widgets and resets state before
	 * resetAchievementFlags, and parseLevel sets videoPath before play. nextLevel only becomes
	 * currentLevel later, when layoutVideo calls loadNextLevel.
	 */
	public void startLevel(String name){
		playingLevel = true;
		endPending = false;
		setupLevel(name);

		resetAchievementFlags();

		if (game.hardcoreMode)
			hcBonusPanel.setVisibility(View.VISIBLE);
		else
			hcBonusPanel.setVisibility(View.GONE);

		clearBonusPanel.setVisibility(View.GONE);
		
		if (game.hardcoreMode)
			scoreText.setVisibility(View.GONE);
		else
			scoreText.setVisibility(View.GONE);
		
		// Setting firstLoad false limits widget construction in setupLevel to the first call.
		firstLoad = false;
		levelScore = 0;
		hitScore = 0;
		shotScore = 0;
		showRestart = false;
		
		// videoView is null after showGameOver or a hardcore retry; firstRun makes layoutVideo
		// take its first-load branch for the new player.
		if (videoView == null){
			videoView = new VideoPlayerView(getContext(), this);
			addView(videoView, 0);
			videoView.initHolder();
			firstRun = true;
		}
	
		videoPending = true;
		parseLevel(levelName);
		shotsFired = 0;
		levelRunning = false;
		
		videoView.play(videoPath);
		
		startFrameLoop();
	}	

	/**
	 * Plays a standalone video outside level play and records its path in seenTutorials, so
	 * onCompletion will not queue it again. With gameOver true it discards the current player
	 * instead of calling setupLevel, and endPending makes any resumeTimedRun seek to 0.
	 */
	public void showVideoOverlay(String path, boolean gameOver){	
		playingLevel = false;
		endPending = true;
		game.seenTutorials.put(path, "");
		
		if (!gameOver)
			setupLevel(path);
		else{
			loadingImage.setImageBitmap(null);
			videoView.stop();
			removeView(videoView);
			videoView = null;	
		}
		
		firstLoad = false;
		levelScore = 0;
		hitScore = 0;
		shotScore = 0;
		showRestart = false;
		
		// Assumes setupLevel has already built the six-slot arrays; each slot is hidden and its
		// bullet reset to the full image.
		for (int i = 0; i < scoreTexts.length; i++){
			scoreTexts[i].setVisibility(View.GONE);
			markerIcons[i].setVisibility(View.GONE);
			bulletIcons[i].setVisibility(View.GONE);
			bulletIcons[i].setImageBitmap(game.loadBitmap("bulletfull", 20, 45));
		}
		
		scoreText.setVisibility(View.GONE);
		
		if (videoView == null){
			videoView = new VideoPlayerView(getContext(), this);
			addView(videoView, 0);
			videoView.initHolder();
			firstRun = true;
		}
		
		videoPending = true;		
		videoPath = path;
		videoView.play(videoPath);
	}
	
	/**
	 * Clamps negative delays to 0 and converts seconds to milliseconds by truncation, so 1.2345 s
	 * becomes 1234 ms. It shares the object lock with cancelDelayTimer.
	 */
	public synchronized void scheduleTask(TimerTask timerTask, float delaySeconds){		
		cancelDelayTimer();
		
		if (delaySeconds < 0)
			delaySeconds = 0;		
		
		delayTimer = new Timer();
		delayTimer.schedule(timerTask, (int)(delaySeconds * 1000));			
	}

	/**
	 * The delay is the time left until the segment end; for example, endTime 42.5 at position 40
	 * schedules the task 2.5 s ahead. Shot-limited segments use PeriodicUpdateTask and the others
	 * use TimeoutCheckTask.
	 */
	public void startTimedRun(boolean setTime){		
		levelRunning = true;
		if (setTime)
			startTime = new Date();		
		
		if (currentLevel.shotLimit > 0)
			scheduleTask(new PeriodicUpdateTask(this), currentLevel.endTime - videoView.getCurrentPosition());
		else		
			scheduleTask(new TimeoutCheckTask(this), currentLevel.endTime - videoView.getCurrentPosition());
	}	

	/**
	 * Does not pause the video itself; every caller pauses videoView as well. The cast assumes any
	 * animation on tapIndicator is a PausableTranslateAnimation.
	 */
	public void pauseGame(){
		this.paused = true;
        if (tapIndicator.getAnimation() != null)
            ((PausableTranslateAnimation) tapIndicator.getAnimation()).pauseAnimation();
        stopAllTimers();
	}

	/**
	 * onTouchEvent passes the raw points and then the accuracy-weighted points, so score here is
	 * the weighted value. For example, 95 raw points at accuracy 0.9 give 85, which clears
	 * allAbove90.
	 */
	public void checkMissedShot(int accPercent, int score){
		if (score < 90){
			allAbove90 = false;
		}
	}

	/**
	 * Resets per-level flags and scroll state on every call. The widget-building block runs only
	 * while firstLoad is true, and the loading, popup and value widgets it creates are then
	 * refreshed at the end.
	 */
	public void setupLevel(String name){

		this.levelName = name;
		this.paused = false;
		this.videoRestarting = false;
		this.tapState = 0;
		this.remainingShots = 0;
		this.bonusPoints = 0;
		this.inputLocked = false;
		this.levelWon = false;

		this.scrollX = 0;
		this.scrollY = 0;

		this.bossScrollX = 0;
		this.bossScrollY = 0;
		
		failed = false;

		// Placeholders make previousLevel and currentLevel non-null before the first loadNextLevel
		// shifts real segments into them.
		previousLevel = new LevelData(this);
		currentLevel = new LevelData(this);

		Rect screenRect = game.getScreenRect();

		// The cast throws ClassCastException if the view is attached to a parent that is not a
		// RelativeLayout.
		parentLayout = (RelativeLayout) getParent();

		firstTry = true;
		bronzeEarned = false;
		
		// Children are added in drawing order, so later ones draw above earlier ones, and the
		// video later goes in at index 0 beneath them all.
		if (firstLoad){			
			game.clearBitmapCache();
			loadingImage = new ImageView(getContext());            
			loadingImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			loadingImage.setImageBitmap(game.loadBitmapDefault("loading"));
			loadingImage.setBackgroundColor(game.getColorValue(R.color.black));
			addView(loadingImage);

			// addView without params gives the child default RelativeLayout.LayoutParams, which
			// makes the cast valid and the margins usable.
			RelativeLayout.LayoutParams params = (LayoutParams) loadingImage.getLayoutParams();
			params.leftMargin = 0;
			params.topMargin = 0;
			params.width = game.getScreenRect().width();
			params.height = game.getScreenRect().height();

			loadingImage.setLayoutParams(params);

			createMenuButtons();

			ImageView pauseButton = new ImageView(getContext());            
			pauseButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			pauseButton.setImageBitmap(game.loadBitmapDefault("pause_button"));
			pauseButton.setBackgroundColor(game.getColorValue(R.color.transparent));
			addView(pauseButton);

			RelativeLayout.LayoutParams pauseButtonParams = (LayoutParams) pauseButton.getLayoutParams();
			// Sits 50 px from the right edge and 5 px from the top, inside the 75-pixel corner
			// that onTouchEvent treats as the pause button.
			pauseButtonParams.leftMargin = screenRect.width() - 50;
			pauseButtonParams.topMargin = 5;
			pauseButton.setLayoutParams(pauseButtonParams);

			//score indicator
			
			scoreText = new TextView(getContext());
			scoreText.setText("Score: 0");
			scoreText.setTextColor(game.getColorValue(R.color.scoreColor));
			scoreText.setTextSize(30);
			
			// Text size is in scaled pixels: 30 on tablets and 25 elsewhere.
			if (!game.tablet)
				scoreText.setTextSize(25);
			
			scoreText.setTypeface(game.font);
			scoreText.setShadowLayer(2, 2, 2, game.getColorValue(R.color.black));
			addView(scoreText);

			RelativeLayout.LayoutParams scoreTextParams = (LayoutParams) scoreText.getLayoutParams();
			scoreTextParams.leftMargin = 200;
			scoreText.setLayoutParams(scoreTextParams);

			tapIndicator = new ImageView(getContext());            
			tapIndicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
			tapIndicator.setImageBitmap(game.loadBitmapDefault("tapindicator"));
			tapIndicator.setBackgroundColor(game.getColorValue(R.color.transparent));
			tapIndicator.setVisibility(View.GONE);
			addView(tapIndicator);

			LayoutParams tapIndicatorParams = (LayoutParams) tapIndicator.getLayoutParams();
			// One fifth of the screen in each direction, placed 60% across and 33% down the free
			// space. On a 1280x800 screen that is 256x160 at left 614 and top 211.
			tapIndicatorParams.width = (int) (screenRect.width() / 5f);
			tapIndicatorParams.height = (int) (screenRect.height() / 5f);
			tapIndicatorParams.leftMargin = (int) ((screenRect.width()-tapIndicatorParams.width) * 0.6f);
			tapIndicatorParams.topMargin = (int) ((screenRect.height()-tapIndicatorParams.height) * 0.33f);
			tapIndicator.setLayoutParams(tapIndicatorParams);

			// Six slots per array, so onTouchEvent's bulletIcons[shotsFired] and
			// markerIcons[shotsFired] require shotLimit to be at most 6.
			scoreTexts = new TextView[6];
			bulletIcons = new ImageView[6];
			markerIcons = new ImageView[6];

			for (int i = 0; i < 6; i++){
				TextView text1 = new TextView(getContext());
				text1.setText("");
				text1.setTextColor(game.getColorValue(R.color.white));
				text1.setTextSize(20);
				text1.setTypeface(game.font);
				text1.setVisibility(View.GONE);
				
				scoreTexts[i] = text1;
				addView(scoreTexts[i]);

				bulletIcons[i] = new ImageView(getContext());
				bulletIcons[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
				bulletIcons[i].setImageBitmap(game.loadBitmap("bulletfull", 20, 45));
				bulletIcons[i].setBackgroundColor(game.getColorValue(R.color.transparent));
				bulletIcons[i].setVisibility(View.GONE);
				addView(bulletIcons[i]);

				markerIcons[i] = new ImageView(getContext());
				markerIcons[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
				markerIcons[i].setImageBitmap(game.loadBitmap("bulletmarker", 40, 40));
				markerIcons[i].setBackgroundColor(game.getColorValue(R.color.transparent));
				markerIcons[i].setVisibility(View.GONE);
				addView(markerIcons[i]);
			}
			
			// The panel is 44% of the screen height and its popup image 40% of that, with the
			// width following the image's aspect ratio. Example: 800 tall gives 352 and 140.8; a
			// 400x100 image then scales by 1.408 to a width of 563, centred at left 358 and top
			// 560.
			bonusPanel = new RelativeLayout(getContext());
			bonusPanel.setVisibility(View.GONE);
			addView(bonusPanel);

			LayoutParams bonusPanelParams = (LayoutParams) bonusPanel.getLayoutParams();
			bonusPanelParams.height = (int) ((float) screenRect.height() * 0.44f);
			float popHeight = (float) bonusPanelParams.height * 0.4f;
			
			Rect rect = game.getImageBounds(R.drawable.timebonuspopup);			
			float scale = popHeight / rect.height();

			bonusPanelParams.width = (int) (rect.width() * scale);
			bonusPanelParams.leftMargin = (int) ((float) (screenRect.width() - bonusPanelParams.width) * .5f);
			bonusPanelParams.topMargin = (int) ((float) screenRect.height() * .7f);			
			bonusPanel.setLayoutParams(bonusPanelParams);

			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			imageView.setImageBitmap(game.loadBitmap("timebonuspopup", bonusPanelParams.width, (int) popHeight));
			imageView.setBackgroundColor(game.getColorValue(R.color.transparent));			
			bonusPanel.addView(imageView);
			bonusPopupImage = imageView;

			LayoutParams bonusPopupParams = (LayoutParams) imageView.getLayoutParams();
			bonusPopupParams.width = bonusPanelParams.width;
			bonusPopupParams.height = (int) popHeight;
			imageView.setLayoutParams(bonusPopupParams);

			bonusValueText = new TextView(getContext());
			bonusValueText.setText("235");
			bonusValueText.setTextColor(game.getColorValue(R.color.black));
			bonusValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) bonusPopupParams.height * .4f);
			bonusValueText.setTypeface(game.font);	
			bonusValueText.setGravity(Gravity.CENTER_HORIZONTAL);

            bonusPanel.addView(bonusValueText);

            LayoutParams bonusValueParams = (LayoutParams) bonusValueText.getLayoutParams();
            // The value text fills the right half of the popup, with a pixel text size of 40% of
            // the popup height.
            bonusValueParams.width = (int) ((float) bonusPopupParams.width * .5f);
            bonusValueParams.height = (int) popHeight;
            bonusValueParams.leftMargin = (int) ((float) bonusPopupParams.width * .5f);
            bonusValueParams.topMargin = (int) (bonusPopupParams.height * .17f);
            bonusValueText.setLayoutParams(bonusValueParams);
                        
            clearBonusPanel = new RelativeLayout(getContext());
            bonusPanel.addView(clearBonusPanel);
            
            // The clear-bonus image takes 33% of the panel height, is centred horizontally and
            // starts 30% down.
            float clearHeight = bonusPanelParams.height * 0.33f;
            Rect clearRect = game.getImageBounds(R.drawable.clearbonus);			
			float clearScale = clearHeight / clearRect.height();
			
			float clearWidth = (int) (clearRect.width() * clearScale);
			float clearMargin = (bonusPanelParams.width - clearWidth) * .5f;
            
            LayoutParams clearParams = (LayoutParams) clearBonusPanel.getLayoutParams();
            clearParams.width = (int) clearWidth;
            clearParams.height = (int) clearHeight;
            clearParams.leftMargin = (int) clearMargin;
            clearParams.topMargin = (int) ((float) bonusPanelParams.height * .3f);
            clearBonusPanel.setLayoutParams(clearParams);
                        
            ImageView clView = new ImageView(getContext());
            clView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            clView.setImageBitmap(game.loadBitmap("clearbonus", clearParams.width, clearParams.height));
            clView.setBackgroundColor(game.getColorValue(R.color.transparent));
            clearBonusPanel.addView(clView);            
            
            //hc bonus
            
            hcBonusPanel = new RelativeLayout(getContext());
            hcBonusPanel.setVisibility(View.GONE);
            bonusPanel.addView(hcBonusPanel);
            
            // Sets leftMargin to the panel width minus 1.1 times the image width, placing the
            // image against the right side with a gap of a tenth of its width. Example: panel 563
            // and image 200 give a margin of 343.
            float hcBonusHeight = bonusPanelParams.height * 0.3f;
			float spread = 1.1f;
            
            Rect hcRect = game.getImageBounds(R.drawable.hcbonuspopup);			
			float hcScale = hcBonusHeight / hcRect.height();
			
			float hcWidth = (int) (hcRect.width() * hcScale);
			float hcMargin = (bonusPanelParams.width - hcWidth * spread);
            
            LayoutParams hcParams = (LayoutParams) hcBonusPanel.getLayoutParams();
            hcParams.width = (int) hcWidth;
            hcParams.height = (int) hcBonusHeight;
            hcParams.leftMargin = (int) hcMargin;
            hcParams.topMargin = (int) ((float) bonusPanelParams.height * .2f);
            hcBonusPanel.setLayoutParams(hcParams);
			
			ImageView hcRectView = new ImageView(getContext());
			hcRectView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			hcRectView.setImageBitmap(game.loadBitmap("hcbonuspopup", hcParams.width, hcParams.height));
			hcRectView.setBackgroundColor(game.getColorValue(R.color.transparent));			
			hcBonusPanel.addView(hcRectView);

			LayoutParams hcImageParams = (LayoutParams) hcRectView.getLayoutParams();
			hcImageParams.width = hcParams.width;
			hcImageParams.height = hcImageParams.height;
			hcRectView.setLayoutParams(hcImageParams);

			hcBonusText = new TextView(getContext());
			hcBonusText.setText("+435");
			hcBonusText.setTextColor(game.getColorValue(R.color.bloodred));
			hcBonusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bonusPopupParams.height * .33f);
			hcBonusText.setTypeface(game.font);	
			hcBonusText.setGravity(Gravity.CENTER_HORIZONTAL);
			hcBonusPanel.addView(hcBonusText);

			LayoutParams hcTextParams = (LayoutParams) hcBonusText.getLayoutParams();
			hcTextParams.width = hcParams.width;
			hcTextParams.height = hcParams.height;			
			hcTextParams.topMargin = (int) (hcParams.height * .18f);
			hcBonusText.setLayoutParams(hcTextParams);						
			
			game.spinView(hcBonusText, -5.5f);
		}

		// Runs on every call, not only the first, so the loading frame and bonus popup are
		// restored for each new level.
		loadingImage.setImageBitmap(game.loadBitmapDefault("loading"));
		bonusPopupImage.setVisibility(View.VISIBLE);
		bonusValueText.setVisibility(View.VISIBLE);
	}

	/**
	 * A second independent slot lets resumeAfterPause keep one task here and another in delayTimer
	 * at the same time.
	 */
	public synchronized void scheduleSecondTask(TimerTask timerTask, float delaySeconds){
		cancelSecondTimer();
		
		if (delaySeconds < 0)
			delaySeconds = 0;
		
		secondDelayTimer = new Timer();
		secondDelayTimer.schedule(timerTask, (int) (delaySeconds * 1000));			
	}

	/**
	 * Passing false keeps the frame loop running, as onTouchEvent does when a hit or miss ends a
	 * segment early.
	 */
	public void stopTimers(boolean stopFrames){
		cancelDelayTimer();
		cancelSecondTimer();
		
		if (stopFrames)
			stopFrameLoop();
	}	
	
	/**
	 * Only clears the flag; continueLevel resumes the video, the timers and the tap indicator.
	 */
	public void resumeGame(){
		this.paused = false;
	}	

	/**
	 * Reads one segment from a space-separated text asset and stores it in nextLevel. Fields are
	 * picked by token position: start time and optional video, end time and optional overlay,
	 * image name, velocities, shotLimit, target count, one colour line per target, then shots,
	 * three 0/1 switches, delay with note, and the next segment name. Short lines or missing lines
	 * throw index exceptions, and bad numbers throw NumberFormatException.
	 */
	public void parseLevel(String name)	{
		// The asset name is lowercased here, but the overlay path below uses the name exactly as
		// given.
		String input = game.readAsset("level_" + name.toLowerCase());
		LevelData data = new LevelData(this);
		data.name = name;
		String[] parts = input.split("\n");

		String firstLine = parts[0];
		String[] firstLineParts = firstLine.split(" ");
		data.startTime = Float.parseFloat(firstLineParts[2]);

		// When there is no fourth token, or it is "nil", the previous videoPath stays in effect.
		if (firstLineParts.length > 3 && !firstLineParts[3].equals("nil"))
			videoPath = game.getCurrentLevel().assetPath + "/" + firstLineParts[3] + ".mp4";

		String secondLine = parts[1];
		String[] secondLineParts = secondLine.split(" ");
		data.endTime = Float.parseFloat(secondLineParts[2]);

		if (secondLineParts.length > 3 && !secondLineParts[3].equals("nil")){
			data.overlayVideoPath = game.getCurrentLevel().assetPath + "/level_" + name + "/" + secondLineParts[3] + ".mp4";
		}

		String thirdLine = parts[2];
		String[] thirdLineParts = thirdLine.split(" ");
		data.imageName = thirdLineParts[3];

		String fourthLine = parts[3];
		String[] fourthLineParts = fourthLine.split(" ");
		data.velocityX = Float.parseFloat(fourthLineParts[2]);
		data.velocityY = Float.parseFloat(fourthLineParts[3]);

		String firingRateLine = parts[4];
		String[] firingRateParts = firingRateLine.split(" ");
		data.shotLimit = Integer.parseInt(firingRateParts[3]);

		String numberTargetsLine = parts[5];
		String[] numberTargetParts = numberTargetsLine.split(" ");
		int targetCount = Integer.parseInt(numberTargetParts[5]);
		data.targets = new ShotState[targetCount];

		// Target lines follow directly from index 6, and their colour tokens are fractions that
		// onTouchEvent multiplies by 255.
		for (int i = 0; i < targetCount; i++){
			String targetLine = parts[6+i];
			String[] targetParts = targetLine.split(" ");
			ShotState target = new ShotState(this);
			target.red = Float.parseFloat(targetParts[3]);
			target.green = Float.parseFloat(targetParts[4]);
			target.blue = Float.parseFloat(targetParts[5]);

			data.targets[i] = target;
		}
		
		if (data.shotLimit > 0){
			bonusPoints += data.shotLimit * 200;

			if (game.hardcoreMode)
				bonusPoints += data.shotLimit * 200;
		}else
			bonusPoints += targetCount * 200;

		// count points past the targets; with 2 targets the shots line is at index 8, the three
		// switches at 9 to 11, the note at 12 and the next name at 13.
		int count = 6+targetCount;
		String levelDataLine = parts[count];
		String[] levelDataParts = levelDataLine.split(" ");
		data.shots = Integer.parseInt(levelDataParts[5]);
		data.initialShots = data.shots;

		levelDataLine = parts[++count];
		levelDataParts = levelDataLine.split(" ");

		if (Integer.parseInt(levelDataParts[2]) == 1)
			data.endsOnFinish = true;

		levelDataLine = parts[++count];
		levelDataParts = levelDataLine.split(" ");

		if (Integer.parseInt(levelDataParts[2]) == 1)
			data.finishOnHit = true;

		levelDataLine = parts[++count];
		levelDataParts = levelDataLine.split(" ");

		if (Integer.parseInt(levelDataParts[2]) == 1)
			data.finishOnMiss = true;

		levelDataLine = parts[++count];
		levelDataParts = levelDataLine.split(" ");

		data.delayAfter = Float.parseFloat(levelDataParts[4]); 

		//read note message
		data.noteText = "";

		// Rejoins the tokens from index 5 with single spaces and no trailing space. Empty tokens
		// from doubled spaces keep their spaces, and a literal backslash-n becomes a real line
		// break.
		for (int i = 5; i < levelDataParts.length; i++){
			String jointCharacter = " ";

			if (i == levelDataParts.length - 1){
				jointCharacter = ""; 
			}

			data.noteText = data.noteText + levelDataParts[i] + jointCharacter;
		}

		data.noteText = data.noteText.replace("\\n", "\n");

		levelDataLine = parts[++count];
		levelDataParts = levelDataLine.split(" ");

		data.nextLevelName = levelDataParts[2];
		this.nextLevel = data;
	}

	/**
	 * Buttons are a third of the display wide and 1.067 times that tall. Centred, all three sit
	 * side by side from x = 0. Otherwise button 0 is skipped, and buttons 1 and 2 end at the
	 * screen centre and start at it; for example, a width of 426 on a 1280 screen puts them at 214
	 * and 640.
	 */
	public void layoutButtons(boolean center){

		DisplayMetrics displayMetrics = new DisplayMetrics();
		game.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);	

		int i = 0;
		for (ImageButton button : menuButtons){

			if (i > 0 || center){
				// Removing before adding puts the button above other children and avoids adding a
				// view that already has a parent, which would throw.
				removeView(button);
				addView(button);	

				LayoutParams params = (LayoutParams) button.getLayoutParams();		
				params.width = displayMetrics.widthPixels / 3;
				params.height = (int) (params.width * 1.067);

				if (center)
					params.leftMargin = params.width * i;
				else
					params.leftMargin = (int) (game.getScreenRect().width() / 2d) - params.width * (2 - i);

				params.topMargin = (int)(((double) displayMetrics.heightPixels - (double) params.height) / 2d);				
				button.setLayoutParams(params);
			}

			i++;
		}		
	}

	public boolean isSameValue(int targetValue, int value){
		return value == targetValue;
	}

	/**
	 * Fades in over 1500 ms, and only the bullets for index below shotLimit appear, so a 3-shot
	 * segment shows icons 0 to 2.
	 */
	public void fadeInScore(){
		if (game.hardcoreMode)
			return;				
		
		Animation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(1500);
		anim.setFillAfter(false);
		anim.setInterpolator(new AccelerateInterpolator());

		scoreText.startAnimation(anim);
		scoreText.setVisibility(View.VISIBLE);

		int index = 0;
		for (ImageView imageView : bulletIcons){
			if (index < currentLevel.shotLimit && !game.hardcoreMode){
				Animation anim2 = new AlphaAnimation(0f, 1f);
				anim2.setDuration(1500);
				anim2.setFillAfter(false);
				anim2.setInterpolator(new AccelerateInterpolator());

				imageView.startAnimation(anim2);
				imageView.setVisibility(View.VISIBLE);
			}

			index++;
		}
	}
	
	/**
	 * Each text is shown at most once while it stays in seenTutorials, and "nil" means no message.
	 * Setting failed makes the next tap dismiss the popup through hidePauseMenu. The popup is
	 * posted with runOnUiThread, so callers need not be on the UI thread.
	 */
	public void showTargetMessage(String text){
		if (game.hardcoreMode)
			return;
		if (game.seenTutorials.containsKey(text) || text.equals("nil"))
			return;
		pauseGame();
		videoView.pause();
		failed = true;
		game.seenTutorials.put(text, "");
		game.activity.runOnUiThread(new MessagePopupRunnable(this, text));
	}
	
	/**
	 * Negative totals are clamped to 0 before achievements and scores are recorded; the last score
	 * is always stored, while the best score and star rating follow the rule below.
	 */
	public void finishLevel(){
		levelWon = true;
		if (levelScore<0) {levelScore=0;}
		grantAchievements();
				
		PlayerSettings ps = game.getCurrentLevel();
		ps.setLastScore(levelScore);
				
		game.requestScores(game.currentLevel, game.hardcoreMode, levelScore, new StatusCallback(this));	
		
		// The stored score is replaced only when isCompleted() is false or the new score beats
		// getBestScore().
		if (!ps.isCompleted() || ps.getBestScore() < levelScore){
			game.updateStarRating(game.currentLevel, levelScore, game.hardcoreMode);
			ps.setBestScore(levelScore);
		}
		
		// The flashing menu flags are set only on the first finished game, since finishedFirstGame
		// stays true after this.
		if (!game.finishedFirstGame){
			game.leaderboardsFlashing = true;
			game.achievementsFlashing = true;
			game.logInButtonFlashing = true;	
			game.modeButtonFlashing = true;
		}		
		
		game.finishedFirstGame = true;
		game.saveSettings();
	}
	
	/**
	 * Narrows the level-wide flags using every target of the cleared segment, then checks
	 * segment-specific achievements. Example: a target scoring 85 clears allBullseyes and
	 * noLowShots but keeps allAbove80, allGoodShots and allAbove85, and goodShotCount does not
	 * change.
	 */
	public void awardAchievements(String name){
		for (ShotState item : currentLevel.targets){
			
			int value = item.score;
			
			if (!isSameValue(100, value))
				allBullseyes = false;
			
			if (value < 80)
				allAbove80 = false;
			
			if (!isSameValue(100, value) && !isSameValue(80, value) && !isSameValue(85, value))
				allGoodShots = false;	
			
			// noLowShots survives only if every target in every cleared segment scored exactly 38
			// or 28.
			if (!isSameValue(38, value) && !isSameValue(28, value))
				noLowShots = false;
			
			if (!isSameValue(85, value))
				allAbove85 = false;			
			
			if (isSameValue(50, value) || isSameValue(60, value))
				goodShotCount++;
		}
		
		int currentLevel = game.currentLevel;
		boolean hardcoreMode = game.hardcoreMode;
		
		if (currentLevel == 0){
			if (!hardcoreMode && name.equals("Training_1") && allAbove90)
				unlockAchievement("special1");
			if (hardcoreMode && name.equals("Training_3") && allAbove90)
				unlockAchievement("hardcorespecial1");						
			if (hardcoreMode && name.equals("Training_5") && accuracySum > 80)
				unlockAchievement("hardcorebronze");	
			// Resets the hardcore failure counter that awardProgressAchievements raises for the
			// same segment, so only failures since the last clear count toward its threshold of
			// 10.
			if (hardcoreMode && name.equals("Training_2"))
				game.pendingCount = 0;
		}else if (currentLevel == 1){
			if (name.equals("John_Folsom")){
				// hitShot is the 0-based index of the shot that hit, so 0 means the first shot.
				if (this.currentLevel.targets[0].hitShot == 0){
					if (!hardcoreMode)
						unlockAchievement("special1");
					if (hardcoreMode && isSameValue(100, this.currentLevel.targets[0].score))
						unlockAchievement("hardcorespecial1");
				}
				if (!hardcoreMode && isSameValue(95, this.currentLevel.targets[0].score))
					unlockAchievement("silver");				
			}
			
			if (name.equals("John_Folsom2")){								
				if (!hardcoreMode && accuracySum > 90)
					unlockAchievement("special2");	
				// previousLevel is the segment cleared just before, because loadNextLevel shifts
				// segments along before this runs for the next one.
				if (hardcoreMode && isSameValue(95, this.currentLevel.targets[0].score) && isSameValue(95, this.previousLevel.targets[0].score))
					unlockAchievement("hardcoresilver");						
			}
			
			if (name.equals("John_Folsom3") && hardcoreMode && isSameValue(75, this.currentLevel.targets[0].score))		
				unlockAchievement("hardcorespecial2");

		}else if (currentLevel == 2){
			if (name.equals("Randy_Jackson1")){
				if (hardcoreMode && allAbove90)
					unlockAchievement("hardcorebronze");
			}else if (name.equals("Randy_Jackson2")){	
				if (hardcoreMode && this.currentLevel.targets[1].hitShot == 0)
					unlockAchievement("hardcorespecial3");
			}else if (name.equals("Randy_Jackson3")){
				if (!hardcoreMode && isSameValue(45, this.currentLevel.targets[0].score))
					unlockAchievement("special2");
			}else if (name.equals("Randy_Jackson5")){
				if (!hardcoreMode && !randy5Flag)
					unlockAchievement("special3");
				if (hardcoreMode && isSameValue(95, this.currentLevel.targets[0].score))
					unlockAchievement("hardcoresilver");
			}else if (name.equals("Randy_Jackson6")){
				Boolean s95 = false;
				Boolean n72 = false;
				Boolean n85 = false;
				Boolean n100 = false;

				// Each target counts toward the first value it equals; the achievement needs at
				// least one target each at 95, 100, 72 and 85.
				for (ShotState shot : this.currentLevel.targets){
					if (isSameValue(95, shot.score)){
						s95 = true;
					}else if (isSameValue(100, shot.score)){
						n100 = true;
					}else if (isSameValue(72, shot.score)){
						n72 = true;
					}else if (isSameValue(85, shot.score)){
						n85 = true;
					}
				}

				if (n100 && n85 && n72 && s95)
					unlockAchievement("hardcorespecial2");
			}else if (name.equals("Randy_Jackson7")){
				if (!hardcoreMode && this.currentLevel.targets[0].hits > 0)
					unlockAchievement("silver");
			}
		}else if (currentLevel == 3){
			if (!hardcoreMode){
				for (ShotState item : this.currentLevel.targets){
					if (isSameValue(15, item.score))
						unlockAchievement("special1");
				}

				// accuracySum is 0 when no hit in the segment added any accuracy, for example when
				// every hit came at accuracy 0.
				if (accuracySum == 0 && this.currentLevel.shotLimit > 0)
					unlockAchievement("special2");
			}else{
	    		if (name.equals("James_Quinn4") && allAbove90)
					unlockAchievement("hardcorebronze");
				if (name.equals("James_Quinn5") && accuracySum >= 100)
					unlockAchievement("hardcoresilver");
				if (name.equals("James_Quinn4") && hitScore < 0)
					unlockAchievement("hardcorespecial1");	
				if (name.equals("James_Quinn3") && isSameValue(72, this.currentLevel.targets[1].score))
					unlockAchievement("hardcorespecial3");
			}	
		}else if (currentLevel == 4){
			if (!hardcoreMode){
				if (name.equals("Bill_Steiner8") && (isSameValue(80, this.currentLevel.targets[0].score)
						|| isSameValue(85, this.currentLevel.targets[0].score)
						|| isSameValue(100, this.currentLevel.targets[0].score)))		
					unlockAchievement("special1");
				if (name.equals("Bill_Steiner6") && bill6Count == 1)
					unlockAchievement("special2");
				if (name.equals("Bill_Steiner7") && isSameValue(75, this.currentLevel.targets[1].score))
					unlockAchievement("special3");
			}else{		    		
				if (name.equals("Bill_Steiner2") && isSameValue(95, this.currentLevel.targets[0].score))
					unlockAchievement("hardcorebronze");
				if (name.equals("Bill_Steiner") && isSameValue(85, this.currentLevel.targets[4].score))
					unlockAchievement("hardcorespecial2");
			}
		}else
			if (name.equals("Gandhi")){	
				if (!hardcoreMode){
					int index = 0;
					// scores holds one entry per hit. The index check looks only at the last
					// entry, so [100, 90] unlocks silver on the first entry and special3 on the
					// last.
					for (Number item : (ArrayList<Number>) this.currentLevel.targets[0].scores){
						if (isSameValue(100, item.intValue()))
							unlockAchievement("silver");
						index++;
						if (index == this.currentLevel.targets[0].scores.size() && isSameValue(90, item.intValue()))
								unlockAchievement("special3");
					}				
					if (this.currentLevel.targets[0].hits >= 6)
						unlockAchievement("gold");		
					if (this.currentLevel.targets[0].hits == 1)
						unlockAchievement("special2");
				}else{		    		
					game.pendingIndex = 0;	

					if (this.currentLevel.targets[0].hits >= 3)
						unlockAchievement("hardcorebronze");	
					if (this.currentLevel.targets[0].hits == 5)
							unlockAchievement("hardcoregold");	
					if (this.currentLevel.targets[0].hits == 2)
						unlockAchievement("hardcorespecial2");

					// Counts exact 100s and 90s over all hits; each achievement needs exactly six
					// of one value.
					int rating100s = 0, rating90s = 0;

					for (Number item : (ArrayList<Number>) this.currentLevel.targets[0].scores){
						if (isSameValue(100, item.intValue()))
							rating100s++;
						if (isSameValue(90, item.intValue()))
							rating90s++;
					}	

					if (rating100s == 6)
						unlockAchievement("hardcoresilver");				
					if (rating90s == 6)
						unlockAchievement("hardcorespecial3");
	    		}
		}	
	}

	/**
	 * Requires nextLevel to be non-null. It shifts the segments, caches the hit map under a key
	 * used by pixelColorAt, and picks loss and restart images from the loading frame or from
	 * per-segment files. It then resets the attempt state, schedules ScheduleTask after 0.2 s
	 * unless paused, and parses the following segment.
	 */
	public void loadNextLevel(){
		previousLevel = currentLevel;		
		currentLevel = nextLevel;
		nextLevel = null;

		game.loadBitmapFull(game.getCurrentLevel().assetPath + "/level_" + currentLevel.name + "/" + currentLevel.imageName + ".png", 0, 0, true, "hitbo", true);
	
		// The shared loading image is used when there is no overlay video or when the chapter's
		// characterName is one particular name.
		if (currentLevel.overlayVideoPath == null || currentLevel.overlayVideoPath.equals("") || game.getCurrentLevel().characterName.equals("Gandhi")){
			game.loadBitmapWithOptions("loading", videoWidth, videoHeight, true, "loseIm");
			game.loadBitmapWithOptions("loading", videoWidth, videoHeight, false, "restartIm");			
		}else{
			game.loadBitmapFull(game.getCurrentLevel().assetPath + "/level_" + currentLevel.name + "/loss_" + currentLevel.name + ".jpg", videoWidth, videoHeight, true, "loseIm", true);
			game.loadBitmapFull(game.getCurrentLevel().assetPath + "/level_" + currentLevel.name + "/restart_" + currentLevel.name + ".jpg", videoWidth, videoHeight, true, "restartIm", true);
		}
		
		game.activity.runOnUiThread(new LoseImageRunnable(this));				

		remainingShots = currentLevel.shots;
		resetLevel();

		if (!paused)
            scheduleTask(new ScheduleTask(this), 0.2f);

		// "nil" ends the chain; a null nextLevel then makes advanceLevel finish the whole level
		// instead of loading again.
		if (!currentLevel.nextLevelName.equals("nil"))
			parseLevel(currentLevel.nextLevelName);
		else		
			nextLevel = null;
	}
	
	/**
	 * Runs on each failed attempt, from finishShot and retryAfterMiss, using the per-attempt
	 * counters before the next resetLevel.
	 */
	public void awardProgressAchievements(String name){
		int currentLevel = game.currentLevel;
		boolean hardcoreMode = game.hardcoreMode;
		
		if (currentLevel == 0){					
			if (!hardcoreMode && name.equals("Training_2") && shotsFired == 6 && hitScore == 0)
				unlockAchievement("special2");
			if (!hardcoreMode && name.equals("Training_1") && attemptCount >= 80)
				unlockAchievement("special3");
			if (hardcoreMode && name.equals("Training_5"))
				unlockAchievement("hardcorespecial2");
			if (hardcoreMode && name.equals("Training_2")){
				game.pendingCount++;
				if (game.pendingCount >= 10)
					unlockAchievement("hardcorespecial3");
			}
		}else if (currentLevel == 1){
			if (hardcoreMode && name.equals("John_Folsom2")){
				if (allBullseyes)
					unlockAchievement("hardcorespecial3");
			}
			if (hardcoreMode && name.equals("John_Folsom"))
				if (this.currentLevel.targets[0].hits == 2)
					unlockAchievement("hardcorebronze");
		}else if (currentLevel == 2){
			// Any failure on this segment sets the flag, and awardAchievements unlocks special3
			// there only while it is still false.
			if (name.equals("Randy_Jackson5"))
				randy5Flag = true;
			if (name.equals("Randy_Jackson7")){
				if (!hardcoreMode && this.currentLevel.targets[0].hits == 0)
					unlockAchievement("special1");
				if (hardcoreMode && shotsFired > 0)
					unlockAchievement("hardcorespecial1");
			}
		}else if (currentLevel == 3){
			if (!hardcoreMode && name.equals("James_Quinn6"))
				unlockAchievement("special3");
			if (hardcoreMode && name.equals("James_Quinn5")){
				for (ShotState target : this.currentLevel.targets){
					if (target.hits == 3)
						unlockAchievement("hardcorespecial2");
				}
			}

		}else if (currentLevel == 4){
			// Counts failures on this segment; awardAchievements unlocks special2 only when
			// exactly one has occurred.
			if (!hardcoreMode && name.equals("Bill_Steiner6")){
				bill6Count++;
			}
			if (hardcoreMode && name.equals("Bill_Steiner4")){
				if (this.currentLevel.targets[0].hits == 2){
					Boolean perfects = false, ninetyFives = false;
					for (Number item : (ArrayList<Number>) this.currentLevel.targets[0].scores){
						if (isSameValue(100, item.intValue()))
							perfects = true;
						else if (isSameValue(95, item.intValue()))
							ninetyFives = true;
					}
					if (perfects && ninetyFives)
						unlockAchievement("hardcoresilver");
				}
			}
			if (hardcoreMode && name.equals("Bill_Steiner7")){
				if (shotsFired >= 4){
					Boolean all0 = true;
					for (ShotState item : this.currentLevel.targets){
						if (item.hits > 0)
							all0 = false;
					}
					if (all0)
						unlockAchievement("hardcorespecial1");
				}
			}
			if (hardcoreMode && name.equals("Bill_Steiner3")){
				if (attemptCount >= 110)
					unlockAchievement("hardcorespecial3");
			}
		}else if (name.equals("Gandhi")){
			if (!hardcoreMode)		
				unlockAchievement("special1");
			if (hardcoreMode){
				// Counts hardcore failures here; awardAchievements resets it on clear, so the
				// achievement needs two failures before a clear.
				game.pendingIndex++;
				if (game.pendingIndex >= 2)
					unlockAchievement("hardcorespecial1");
			}
		}
	}
	
	/**
	 * Clears per-attempt counters and every target's hit record, giving each a new empty scores
	 * list, then posts ScoreUpdateRunnable2 to the UI thread. It can therefore be called from
	 * timer threads.
	 */
	public void resetLevel(){		
		hitScore = 0;
		shotScore = 0;
		shotsFired = 0;
		textIndex = 0;
		levelRunning = false;

		scrollX = 0;
		scrollY = 0;
		
		bossScrollX = 0;
		bossScrollY = 0;
		
		tapState = 0;
		firstHit = true;
		accuracySum = 0;
		attemptCount = 0;

		if (currentLevel != null && currentLevel.targets != null){
			for (ShotState targ : currentLevel.targets){
				targ.active = false;
				targ.score = 0;
				targ.scores = new ArrayList<Number>();
				targ.hitShot = 0;
				targ.hits = 0;
			}			
		}
		
		game.activity.runOnUiThread(new ScoreUpdateRunnable2(this));
	}
	
	/**
	 * The id is the current title lowercased with spaces removed, plus the suffix; for example,
	 * title "Level One" and "gold" give "levelonegold".
	 */
	public void unlockAchievement(String achID){	
		PlayerSettings ps = game.getCurrentLevel();	
		game.unlockAchievement(ps.title.toLowerCase().replaceAll(" ", "") + achID);
	}
	
	/**
	 * Returns startTime as seconds since the epoch, in float.
	 */
	public float getShootingTime(){
		return startTime.getTime() / 1000f; 
	}
	
	/**
	 * Hardcore mode discards the player and restarts the whole level. Otherwise it saves the
	 * position and resets the segment, then seeks back at once or, when a restart image is
	 * showing, runs VideoStopTask after 100 ms on an untracked Timer.
	 */
	public void retryLevel(){		
		tapIndicator.setVisibility(GONE);		
        if (tapIndicator.getAnimation() != null)
            tapIndicator.clearAnimation();
		bonusPanel.setVisibility(GONE);
		
		if (showRestart){
			loadingImage.setImageBitmap(game.loadBitmap("restartIm", videoWidth, videoHeight));
			loadingImage.setVisibility(View.VISIBLE);
		}
		
        if (game.hardcoreMode){
            videoView.stop();
            removeView(videoView);
            videoView = null;
            startLevel(levelName);	
        }else{
            videoView.pause();
            pausePosition = videoView.getCurrentPosition();

            if (playingLevel)
            	resetLevel();

            if (!showRestart)
            	resumeTimedRun();
            else
            	new Timer().schedule(new VideoStopTask(this), 100);	
        }
	}

	/**
	 * Chooses the seek target, and later rules override earlier ones. Example: segment start 20
	 * and pause at 15 without a restart gives a fuzzy point of 17; since 15 < 17 it seeks to
	 * previousLevel.endTime as a retry, otherwise to 17. A won level goes to endTime, endPending
	 * to 0, and videoRestarting back to pausePosition.
	 */
	public void resumeTimedRun(){			
		float position = 0;
		boolean retryAttempt = false;		
		float fuzzyTime = 0;
						
		fuzzyTime = currentLevel.startTime - 3;

		if (!showRestart && pausePosition < fuzzyTime){		//retry, not passed time yet
			position = previousLevel.endTime;				//go to its end
			retryAttempt = true;			
		}else
			position = currentLevel.startTime - 3;

		// Cleared after the test above, so only the first call after a failure treats it as a
		// restart.
		showRestart = false;

		if (levelWon){		
			position = currentLevel.endTime;
			retryAttempt = false;
		}
		
		if (endPending)
			position = 0f;

		if (videoRestarting){			
			position = pausePosition;
			retryAttempt = false;
		}

		videoView.seekTo(position, new SeekCompleteListener(this, retryAttempt));
	}	
	
	public void startCurrentRun(){
		startTimedRun(true);
	}
	
	/**
	 * Safe to call repeatedly: a null timer is skipped, and cancel plus purge drop its queued task
	 * before the field is cleared.
	 */
	public synchronized void cancelDelayTimer(){
		if (delayTimer != null){
			delayTimer.cancel();
			delayTimer.purge();
			delayTimer = null;
		}		
	}

	public synchronized void cancelSecondTimer(){
		if (secondDelayTimer != null){
			secondDelayTimer.cancel();
			secondDelayTimer.purge();
			secondDelayTimer = null;
		}		
	}		
	
	/**
	 * Restarts the loop with a period of (int)(1000/24) = 41 ms, starting at once, with UiPostTask
	 * run on the timer thread each period.
	 */
	public synchronized void startFrameLoop(){					
		stopFrameLoop();
		frameTimer = new Timer();
		frameTimer.schedule(new UiPostTask(this), 0, (int) (1000f / frameRate));	
	}

	public synchronized void stopFrameLoop(){
		if (frameTimer != null){
			frameTimer.cancel();
			frameTimer.purge();
			frameTimer = null;
		}
	}		
	
	public void stopAllTimers(){
		stopTimers(true);
	}
	
	/**
	 * While running, it backdates startTime by the time already played in the segment; position 25
	 * with start 20 sets startTime to now minus 5000 ms, so taps measure 5 s elapsed. Otherwise it
	 * re-arms the segment start and the post-delay tick, or hides the restart image after 500 ms.
	 */
	public void resumeAfterPause(){
		if (levelRunning){
			startTime = new Date();
			startTime.setTime(startTime.getTime() - 
					(long) ((videoView.getCurrentPosition() - currentLevel.startTime) * 1000));

			if (currentLevel.shotLimit > 0)
				scheduleTask(new UpdateTask(this), currentLevel.endTime - videoView.getCurrentPosition());	  
			else
				scheduleTask(new ExpiryCheckTask(this), currentLevel.endTime - videoView.getCurrentPosition());
		}else if (!showRestart){
			if (nextLevel != null || videoView.getCurrentPosition() < currentLevel.endTime){
				scheduleTask(new ActionTask(this), currentLevel.startTime - videoView.getCurrentPosition());

				// The tick is scheduled only if the video has not yet passed previousLevel.endTime
				// plus delayAfter and no message has set failed.
				if (videoView.getCurrentPosition() < previousLevel.endTime + currentLevel.delayAfter && !failed) 
                    scheduleSecondTask(new ScheduledTickTask(this), previousLevel.endTime + currentLevel.delayAfter - videoView.getCurrentPosition());
			}	
		}else
            new Timer().schedule(new HideRestartTask(this), 500);

		startFrameLoop();
	}

	/**
	 * A call made while a tap is being scored is deferred to onTouchEvent. A segment is cleared
	 * only when every target is active, and a segment with no targets counts as cleared.
	 */
	public void finishShot(){
		if (tapState == 1){
			tapState = 2;
			return;
		}
				
		showRestart = false;
		levelRunning = false;
		skipRetry = false;		
		
		game.activity.runOnUiThread(new HideViewsRunnable(this));
		
		boolean allTargetsHit = true;		
		for (ShotState targ : currentLevel.targets){
			if (!targ.active)
				allTargetsHit = false;
		}
		
		if (allTargetsHit){						
			levelScore += hitScore + shotScore;

			if (nextLevel == null && !game.hardcoreMode && firstTry){
				// The first-try bonus is 10%, truncated: 505 points becomes 555.
				levelScore += (int) (levelScore * 0.1f);
				bronzeEarned = true;
				game.logEvent("clear_run", "yes", game.stripWhitespace(game.getCurrentLevel().title));
			}else if (nextLevel == null){
				game.logEvent("clear_run", "no", game.stripWhitespace(game.getCurrentLevel().title));
			}
				
			awardAchievements(currentLevel.name);
			
			if (currentLevel.overlayVideoPath == null || currentLevel.overlayVideoPath.equals("")){
				if (bronzeEarned)
					game.activity.runOnUiThread(new FadeOutRunnable(this));				
			}else{		
				final int dScore2 = shotScore;
				
				// In hardcore mode an overlay segment's points are added a second time, doubling
				// its contribution to levelScore.
				if (game.hardcoreMode)
					levelScore += hitScore + shotScore;
				
				final int dScore = hitScore + shotScore;  
				
				game.activity.runOnUiThread(new ShowScoreRunnable(this, dScore2, dScore));
			}		
			
			game.activity.runOnUiThread(new ScoreUpdateRunnable(this));
			advanceLevel();
		}else{			
			// On a miss with an overlay video the level enters restart mode. endsOnFinish still
			// advances, and skipRetry stops onCompletion from offering the retry menu.
			remainingShots--;
			attemptCount++;

			awardProgressAchievements(currentLevel.name);
			
			if (currentLevel.overlayVideoPath != null && !currentLevel.overlayVideoPath.equals("")){
				showRestart = true;
				firstTry = false;
				
				if (currentLevel.endsOnFinish){									
					skipRetry = true;
					advanceLevel();					
				}				
				
				game.activity.runOnUiThread(new PauseRunnable(this));
			}	
		}
	}
	
	/**
	 * Counts the failure, then starts the segment clock again and seeks to its start, leaving
	 * TrainingSeekListener to continue once the seek completes.
	 */
	public void retryAfterMiss()	{
		remainingShots--;
		attemptCount++;
		
		awardProgressAchievements(currentLevel.name);
		
		videoView.pause();
		levelRunning = true;
		startTime = new Date();
		videoView.seekTo(currentLevel.startTime, new TrainingSeekListener(this));
	}
	
	/**
	 * Either loads the parsed next segment, or, at the end of the chain, records the finished
	 * level and clears the attempt state.
	 */
	public void advanceLevel(){
		if (nextLevel != null){
			loadNextLevel();
		}else{
			finishLevel();
			resetLevel();			
		}
	}

	/**
	 * Unlike startLevel, this leaves firstRun unchanged, so layoutVideo matches the new player
	 * against videoPath.
	 */
	public void createVideoView(){		
		videoView = new VideoPlayerView(getContext(), this);
		addView(videoView, 0);
		videoView.initHolder();
	}
		
	/**
	 * Grows by 15% over 300 ms and reverses once, 600 ms in all; the four-argument ScaleAnimation
	 * scales about the top-left corner.
	 */
	public void pulseScoreText(){
		Animation anim = new ScaleAnimation(1f, 1.15f, 1f, 1.15f);
		anim.setDuration(300);
		anim.setFillAfter(false);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		scoreText.startAnimation(anim);
	}	

	/**
	 * Tears down the overlays and the player, saves, stops every tracked timer, then hands control
	 * to the listener: the score count for a won level, otherwise the story panels and an
	 * interstitial ad.
	 */
	public void showGameOver(){		
		paused = true;
		removeMenuButtons();		
		loadingImage.setVisibility(View.VISIBLE);

		if (playingLevel)
			resetLevel();
		
		for (TextView item : scoreTexts)
			item.setVisibility(View.GONE);
		
		bonusPanel.setVisibility(View.GONE);
		game.clearBitmapCache();
		game.saveSettings();		
		videoView.stop();
		removeView(videoView);
		videoView = null;

		stopAllTimers();
		listener.closeVideo();
		if (levelWon){
			listener.startScoreCount();
		}else{			
			listener.refreshStoryPanels();	

			game.showInterstitialAd();
		}
	}
	
	/**
	 * Resumes the flag, the video and the scheduled tasks, then any paused tap-indicator
	 * animation, reversing pauseGame.
	 */
	public void continueLevel(){
		resumeGame();
		videoView.resume();
		resumeAfterPause();
		if (tapIndicator.getAnimation() != null)
            ((PausableTranslateAnimation) tapIndicator.getAnimation()).resumeAnimation();
	}
	
	/**
	 * Buttons are created but not added here; layoutButtons adds them. The order continue, retry,
	 * exit matters, because layoutButtons skips index 0 when not centring.
	 */
	public void createMenuButtons(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		game.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);	

		int width = displayMetrics.widthPixels / 3; 
		int height = (int) (width * 1.067);		

		final ImageButton continueButton  = new ImageButton(getContext());            
		continueButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		continueButton.setImageBitmap(game.loadBitmap("continuebutton", width, height));
		continueButton.setBackgroundColor(game.getColorValue(R.color.transparent));			
		continueButton.setOnClickListener(new ClickRestartListener(this));

		final ImageButton retryButton  = new ImageButton(getContext());            
		retryButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		retryButton.setImageBitmap(game.loadBitmap("restartbutton", width, height));
		retryButton.setBackgroundColor(game.getColorValue(R.color.transparent));			
		retryButton.setOnClickListener(new ResetClickListener(this));

		final ImageButton exitButton  = new ImageButton(getContext());            
		exitButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		exitButton.setImageBitmap(game.loadBitmap("quitbutton", width, height));
		exitButton.setBackgroundColor(game.getColorValue(R.color.transparent));			
		exitButton.setOnClickListener(new PauseClickListener(this));

		menuButtons = new ImageButton[3];
		menuButtons[0] = continueButton;
		menuButtons[1] = retryButton;
		menuButtons[2] = exitButton;
	}
	
	public void removeMenuButtons(){
		for (ImageButton item : menuButtons){
			removeView(item);
		}
	}

	public void showNoteMessage(){		
		showTargetMessage(currentLevel.noteText);
	}	
	
	/**
	 * inputLocked blocks taps while this runs. A pending restart shows only the retry and exit
	 * buttons. Otherwise, during level play, a character's ending video plays once unless the
	 * character is one of two excluded names, and its own completion then reaches showGameOver
	 * because playingLevel is false.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {			
		inputLocked = true;

        if (showRestart && !skipRetry){
            pauseGame();
			layoutButtons(false);
        }else{
        	stopAllTimers();
        	
        	String endVideoPath = null;
        	if (playingLevel)
                endVideoPath = game.getCurrentLevel().assetPath + "/" + game.getCurrentLevel().characterName + "_End.mp4";

        	if (playingLevel && !game.getCurrentLevel().characterName.equals("Gandhi")
        			&& !game.getCurrentLevel().characterName.equals("Bill_Steiner")
        			&& !game.seenTutorials.containsKey(endVideoPath)){
				showVideoOverlay(endVideoPath, true);
        	}else
        		showGameOver();
        }

		inputLocked = false;
	}

	/**
	 * Only ACTION_DOWN is handled, and only while input is not locked. A tap dismisses a message,
	 * does nothing while paused, opens the menu in the top-right 75-pixel corner, does nothing
	 * elsewhere in the top 75-pixel strip, or fires a shot while the segment runs and shots
	 * remain.
	 */
	@Override            
	public boolean onTouchEvent(MotionEvent event){
		LevelData thisLevel = currentLevel;		
		
		if(event.getAction() == MotionEvent.ACTION_DOWN && !inputLocked){
			inputLocked = true;

			if (failed){
				hidePauseMenu();
			}else if (paused){				
            	
			}else if (event.getRawY() < 75){
				if (event.getRawX() > game.getScreenRect().width() - 75){
					layoutButtons(true);
					pauseGame();
					videoView.pause();
				}
			}else if (levelRunning && (shotsFired < thisLevel.shotLimit ||
					(shotsFired < 1 && (thisLevel.overlayVideoPath == null || thisLevel.overlayVideoPath.equals("")))))	{
				// A single shot is also allowed when shotLimit is not positive and the segment has
				// no overlay video.
				tapState = 1;

				if (thisLevel.shotLimit > 0 && !game.hardcoreMode){					
					bulletIcons[shotsFired].setImageBitmap(game.loadBitmap("bulletempty", 20, 45));
					LayoutParams params = (LayoutParams) markerIcons[shotsFired].getLayoutParams();
					params.topMargin = (int) event.getRawY() - 20;
					params.leftMargin = (int) event.getRawX() - 20;
					params.width = 40;
					params.height = 40;
					markerIcons[shotsFired].setLayoutParams(params);
					markerIcons[shotsFired].setVisibility(View.VISIBLE);
				}

				if (thisLevel.shotLimit > 0) 
					shotsFired++;

				Date d = new Date();
				// Seconds of shooting time since startTime, so a tap 4.2 s in gives 4.2.
				float time = (d.getTime() - startTime.getTime()) / 1000f;

				float incX = thisLevel.velocityX;
				float incY = thisLevel.velocityY;
				
				if (game.currentLevel == 4 && thisLevel.name.equals("Bill_Steiner")){                              				
					if (event.getRawX() > game.getScreenRect().width() * 0.48){		//take as relative to background
						incX = 0;
					    incY = -0.5f;
					}
				}				
				
				// Offsets the sample by the scroll still to come before the segment ends, with 24
				// matching the constructor's frameRate. Example: velocityX 0.5, scaleX 1.25, a 10
				// s segment and a tap at 4 s give 0.5*1.25*24*6 = 90 pixels.
				float incrX = incX  * scaleX * 24 * ((thisLevel.endTime - thisLevel.startTime) - time);
				float incrY = incY  * scaleY * 24 * ((thisLevel.endTime - thisLevel.startTime) - time);
				
				int pixel = pixelColorAt(event.getRawX(), event.getRawY(), incrX, incrY);
				boolean hit = false;
				
				for (ShotState targ : thisLevel.targets){
					// Each target is matched by colour in the hit map: its red, blue and green
					// times 255 against the pixel's, each within ±25. A pixel can
					// therefore match more than one target, and every target it matches is marked.
					if (targ.red * 255 > Color.red(pixel)-25 && targ.red * 255 < Color.red(pixel)+25){
						if (targ.blue * 255 > Color.blue(pixel)-25 && targ.blue * 255 < Color.blue(pixel)+25){
							if (targ.green * 255 > Color.green(pixel)-25 && targ.green * 255 < Color.green(pixel)+25){		
								if (game.hardcoreMode){
									// In hardcore mode, colour matches with alpha below 181 are
									// skipped as if the pixel were empty.
									if (Color.alpha(pixel) < 181)
										continue;
								}
								
								hit = true;												
								targ.active = true;
								// Alpha encodes points: 242/255*100+0.5 = 95.4, which truncates to
								// 95.
								int score = (int) (Color.alpha(pixel) / 255d * 100d + 0.5);
								targ.score = score;
								
								targ.scores.add(score);
								// Records which shot, counted from 0, hit this target. Achievement
								// checks test hitShot == 0 for a hit with the first shot.
								targ.hitShot = shotsFired-1;
								targ.hits++;
								
								if (firstHit)
									firstHitTarget = targ;
								firstHit = false;
							}
						}
					}
				}
				
				// Stops every playing sound so only the hit or miss sound below is heard.
				game.pauseAllSounds();

				if (hit){
					game.playSound("targetmark", false);					
					int dScore = 1;
					int dScore2 = 0;

					// If this test fails a hit scores 1 raw point and 0 weighted. Accuracy is the
					// share of segment time left: a tap at 2.5 s of 10 gives 0.75, and 95 points
					// become 71. Unlimited segments may use remainingShots/shots instead, so 2 of
					// 3 gives 0.67. Values are clamped to 0..1, but hardcore keeps negatives.
					if (thisLevel.shotLimit > 0 || (thisLevel.shots >= 1 && remainingShots >= 0) || game.hardcoreMode){		
						float accuracy = 1-(time/(thisLevel.endTime-thisLevel.startTime));

						if (thisLevel.shotLimit <= 0 && (thisLevel.shots > 1 || remainingShots <= 0)) {
							accuracy = remainingShots * 1f / (thisLevel.shots * 1f);
						}

						if (accuracy < 0 && !game.hardcoreMode)
							accuracy = 0;
						else if (accuracy > 1)
							accuracy = 1;

						dScore = (int) (Color.alpha(pixel) / 255d * 100d + 0.5);
						accuracySum += (int) (accuracy * 100);
						dScore2 = (int) (dScore * accuracy);
					}

					if (thisLevel.shotLimit > 0){
						onShotHit(dScore, dScore2);
					}else
						checkMissedShot(dScore, dScore2);
					
					hitScore += dScore;
					shotScore += dScore2;

					if (thisLevel.shotLimit > 0){
						// Shows levelScore plus the raw hits only; the accuracy-weighted part is
						// added to levelScore when the segment clears.
						scoreText.setText("Score: " + (levelScore + hitScore)); 	
						
						if (!game.hardcoreMode){
							scoreTexts[textIndex].setText(dScore + "");

							scoreTexts[textIndex].setVisibility(View.VISIBLE);

							Animation anim = new AlphaAnimation(1f, 0f);
							anim.setDuration(500);
							anim.setFillAfter(true);
							anim.setInterpolator(new AccelerateInterpolator());
							scoreTexts[textIndex].startAnimation(anim);

							LayoutParams params = (LayoutParams) scoreTexts[textIndex].getLayoutParams();													
							params.topMargin = (int) event.getRawY() - 45;
							params.leftMargin = (int) event.getRawX() - 45;
							scoreTexts[textIndex].setLayoutParams(params);

							// Cycles through the six floating score texts, reusing the oldest.
							textIndex = (textIndex + 1) % 6;
						}
						pulseScoreText();		
					}else
						shotsFired++;
					
					// Keeps the frame loop running, jumps the video to the segment end, and sets
					// tapState to 0 so finishShot runs now instead of deferring.
					if (thisLevel.finishOnHit){
						stopTimers(false);
						videoView.pause();
						videoView.seekTo(thisLevel.endTime, new SeekCompleteHandler(this));
						tapState = 0;
						finishShot();
					}
				}
				else{
					game.playSound("negativetarget", false);			
					
					if (thisLevel.shotLimit > 0 && !game.hardcoreMode){
						scoreTexts[textIndex].setText("");
						textIndex = (textIndex + 1) % 6;
					}
					
					if (thisLevel.finishOnMiss){
						stopTimers(false);
						videoView.pause();
						
						tapState = 0;
						finishShot();						
					}
				}
				
				// A finishShot requested elsewhere while this tap was being scored runs here,
				// after the shot's own bookkeeping.
				if (tapState == 2){
					tapState = 0;
					finishShot();											
				}
				
				tapState = 0;
			}	
			
			inputLocked = false;
		}
		
		// Always resets tapState, then passes the event on, so its handling by super, such as
		// click handling on this view, still runs.
		tapState = 0;
		return super.onTouchEvent(event);
	}
}
