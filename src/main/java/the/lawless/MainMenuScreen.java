/*
 * Builds and runs the game's menu screen: the main and secondary button pages, a pool of level
 * cards with story, achievement and leaderboard views, and the store, settings, credits, share and
 * mode-overlay panels, plus the score count that follows a level. Every tap, swipe and menu or
 * back key becomes an integer action code routed through handleAction. That method changes the
 * view flags (leaderboardMode, achievementsMode, moreScoresShown) and asks the SlidingPanelView
 * base to fade or slide panels in. Level cards come from four prebuilt panels reused by index
 * through getFreeStoryPanelIndex, and refreshLevelPanel rewrites one card from GameState for the
 * current mode. Settings, flags and remote scores live in the shared GameState singleton, and the
 * constructor's build order matters because later builders read panels and widgets made by earlier
 * ones.
 */
package the.lawless;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Timer;
import java.util.regex.Pattern;

import dalnodex.AchievementData;
import dalnodex.AnimationController;
import dalnodex.LayoutGroup;
import dalnodex.LeaderboardEntry;
import dalnodex.SlidingPanelView;
import dalnodex.ViewElement;

/**
 * Gesture tag 1 means the main menu pages and 2 the level cards; tag 0 matches no branch in the
 * onSwipe handlers, so swipes do nothing. The tag of each clickable view is the action code that
 * onViewClick passes to handleAction.
 */
public class MainMenuScreen extends SlidingPanelView
{
	/**
	 * Text views of the centre card's last score and high score. startScoreCount captures them so
	 * each tick of the count can update them.
	 */
	public TextView lastScoreView;
	public TextView highScoreView;
	/**
	 * Seconds between count ticks. startScoreCount ends by setting it to 0.02, so the two-second
	 * count takes 100 ticks.
	 */
	public float scoreAnimInterval;
	/**
	 * Amount added on each tick, targetScore divided by 100, and negative when the last score is
	 * negative.
	 */
	public float scoreStep;
	/**
	 * True when the level's best score is below zero. tickScoreCount reads it when deciding
	 * whether the high score label follows a negative count.
	 */
	public boolean scoreNegative;
	public float targetScore;
	public float displayedScore;
	/**
	 * Old high score parsed from the high score label before the count starts, so the label is
	 * overwritten only once the count reaches it.
	 */
	public float highScoreValue;
	/**
	 * starsTotal is the level's new star rating. starsEarned starts as the number of stars already
	 * visible; animateNextStar animates the star at that index and stops once the two are equal.
	 */
	public int starsTotal;
	public int starsEarned;
	/**
	 * The centre card's three filled-star views, in order from left to right.
	 */
	public ArrayList starViews;
	public LayoutGroup settingsCreditsPanel;
	public ViewElement soundCheckbox;
	public ViewElement hardcoreCheckbox;
	public ViewElement hardcoreModeCheckbox;
	public ViewElement normalModeCheckbox;
	public ViewElement audioButton;
	public ViewElement resetVideosButton;
	public ViewElement logInButton;
	public ViewElement viewProfileButton;
	public ViewElement removeAdsStatus;
	public ArrayList creditTexts;
	public LayoutGroup mainButtonPanel;
	/**
	 * Current page of the expanded world and friends lists, counted in pages of entriesPerPage
	 * rows. toggleMoreScores resets both to 0.
	 */
	public int leaderboardPage;
	public int friendsPage;
	/**
	 * Row height of every leaderboard list, a quarter of a list area. buildLeaderboardPanel sets
	 * it, and both row layout and the scroll distance use it.
	 */
	public float rowHeight;
	public ViewElement tipText;
	public ViewElement infoBarButton;
	public ViewElement backButton;
	public ViewElement storeTitleImage;
	public ViewElement unlockFullGameButton;
	/**
	 * Which half of the six-slot achievement list is showing: true shows slots 0 to 2, false shows
	 * slots 3 to 5.
	 */
	public boolean achievementsExpanded;
	public LayoutGroup secondaryButtonPanel;
	public LayoutGroup settingsPanel;
	public LayoutGroup storePanel;
	public LayoutGroup shareButtonPanel;
	public LayoutGroup creditsPanel;
	/**
	 * Pages stepped through by the arrows and by horizontal swipes. Index 0 is mainButtonPanel and
	 * index 1 is secondaryButtonPanel.
	 */
	public LayoutGroup[] menuPanels;
	public int currentMenuPage;
	public LayoutGroup logoPanel;
	public LayoutGroup infoBarPanel;
	public LayoutGroup topBarPanel;
	public LayoutGroup hardcoreOverlayPanel;
	/**
	 * storyPanels holds the four level cards. The four lists after it run parallel to it, indexed
	 * by a card's getIndex(): story widgets, achievement widgets, leaderboard widgets, and the
	 * leaderboard widgets that stay in place when the score lists expand.
	 */
	public ArrayList storyPanels;
	public ArrayList storyPanelButtons;
	public ArrayList storyPanelAchievements;
	public ArrayList storyPanelLeaderboards;
	public ArrayList storyPanelStats;
	public ViewElement prevButton;
	public ViewElement nextButton;
	/**
	 * Pool bookkeeping for getFreeStoryPanelIndex: how many cards have been handed out since the
	 * last reset, and which cards are in use.
	 */
	public int freeButtonCount;
	public ArrayList usedStoryPanels;
	/**
	 * Horizontal spacing for sliding level cards, 1.1 times the card image width, set in
	 * buildLevelPanel.
	 */
	public float levelWidth;
	public GameState gameState;
	public ShootingRangeView videoView;
	public boolean videoShowing;
	public boolean pointsAnimating;
	public boolean achievementsMode;
	public boolean leaderboardMode;
	public boolean moreScoresShown;
	/**
	 * Rows shown per list in the collapsed leaderboard view (4), and rows per page in the expanded
	 * view (13).
	 */
	public int friendRowsVisible;
	public int entriesPerPage;
	/**
	 * Holds the top-bar mode button and its hidden twin under the keys setFlashVisible expects,
	 * "modeButton" and "modeButtonFlash".
	 */
	public HashMap modeButtonMap;
	/**
	 * Parallel lists: each tip's text and the action code given to the info bar while that tip
	 * shows. -1 marks tips whose tap does nothing beyond the click sound.
	 */
	public ArrayList tipMessages;
	public ArrayList tipActions;
	/**
	 * Index of the tip shown last, so that showRandomTip never shows the same tip twice in a row.
	 */
	public int lastTipIndex;
	
	public MainMenuScreen(Context context)
	{
		super(context);
		
		// Registers this screen with the shared GameState as its panelFactory before any panel is
		// built.
		gameState = GameState.getInstance2();
		gameState.panelFactory = this;
		videoView = null;
		videoShowing = false;
		pointsAnimating = false;
		achievementsMode = false;
		leaderboardMode = false;
		moreScoresShown = false;
		friendRowsVisible = 4;
		entriesPerPage = 13;
		
		// Remote scores are requested here, before any card exists. Actions 25 and 27 request them
		// again when leaderboards are opened.
		gameState.loadRemoteScores();
		
		setDefaultFont(gameState.font);
		
		tipMessages = new ArrayList();
		tipActions = new ArrayList();
		
		// Tip order matters: showRandomTip treats index 0 (store) and index 1 (account) specially,
		// and uses indexes 2 and 3 as substitutes.
		tipMessages.add("You can remove the ads by going to our store");
		tipActions.add(47);
		tipMessages.add("Create a Lawless account to post to the leaderboards");
		tipActions.add(53);
		tipMessages.add("For the best scores, shoot accurately and quickly");
		tipActions.add(-1);
		tipMessages.add("Bounty hunting is the best job in the world");
		tipActions.add(-1);
		tipMessages.add("Game too Easy for you? Try hardcore mode for the challenge of a lifetime");
		tipActions.add(-1);
		tipMessages.add("Complete a level without dying or restarting and you will get a bonus to your score");
		tipActions.add(-1);
		
		lastTipIndex = 0;
		
		// The order here is required. buildInfoBar makes tipText and the arrow buttons that
		// showRandomTip and changeMenuPage use. The store, settings and credits panels size
		// themselves from logoPanel. buildHardcoreOverlay calls refreshModeCheckboxes, which needs
		// the checkbox from buildSettingsPanel.
		buildMainButtons();
		buildLogoPanel();
		buildInfoBar();
		buildStoryPanels();
		gameState.buildLoginPanel();
		gameState.buildMessagePanel();
		gameState.buildThankYouPanel();
		buildStorePanel();
		buildSettingsPanel();
		buildCreditsPanel();
		buildHardcoreOverlay();

		// Tag 1 sends horizontal swipes to menu paging.
		setGestureTag(1);
		
		showRandomTip();

		// Logo, info bar and the first menu page appear with no delay; slide direction 2 is
		// changeMenuPage's case for showing without a slide.
		showTopPanelFade(logoPanel, 0);
		showBottomPanelFade(infoBarPanel, 0);
		changeMenuPage(0,2);
		
	}
	
	/**
	 * The menu key pauses a running video and opens settings from either main menu page. From any
	 * other screen, such as the level cards, it opens the mode overlay, except on store, settings,
	 * credits or share, or while the overlay is already up.
	 */
	public void onMenuKeyPressed()
	{
		if(videoShowing)
		{
			videoView.pauseAndShowMenu();
		}
		else if(centerPanel == mainButtonPanel || centerPanel == secondaryButtonPanel)
		{
			onItemSelected(12);
		}
		else if(centerPanel != settingsPanel && centerPanel != storePanel && centerPanel != creditsPanel && centerPanel != shareButtonPanel && !hardcoreOverlayPanel.attached)
		{
			onItemSelected(19);
		}
	}
	
	/**
	 * Returns the width that keeps the image's aspect ratio at the given height. An image of 200
	 * by 100 asked for height 50 gives width 100.
	 */
	public float imageWidthForHeight(String imageName, float height)
	{
		Rect imageBounds = gameState.getImageBounds(gameState.getImage(imageName));
		float imageScale = height / (float)imageBounds.height();
		float width = (float)imageBounds.width() * imageScale;
		return width;
	}
	
	public void buildMainButtons()
	{
		int slot = 0;
		// Each page holds three equal buttons across the screen. On a screen 1200 pixels wide each
		// is 400 wide, and slot++ places them at 0, 400 and 800.
		float barWidth = app.getScreenSize().width()/3.0f;
		
		menuPanels = new LayoutGroup[2];
		
		// All button pages use the main page's height, 45% of the screen height.
		mainButtonPanel = createPanel(app.getScreenSize().height() * 0.45f);
		addImageButton(mainButtonPanel, 1, "storybutton", barWidth*slot++, 0, barWidth, mainButtonPanel.bounds.height());
		addImageButton(mainButtonPanel, 27, "leaderboardsbutton", barWidth*slot++, 0, barWidth, mainButtonPanel.bounds.height());
		addImageButton(mainButtonPanel, 10, "storebutton", barWidth*slot++, 0, barWidth, mainButtonPanel.bounds.height());
		
		slot = 0;
		secondaryButtonPanel = createPanel(mainButtonPanel.bounds.height());
		addImageButton(secondaryButtonPanel, 12, "settingsbutton", barWidth*slot++, 0, barWidth, secondaryButtonPanel.bounds.height());
		addImageButton(secondaryButtonPanel, 16, "creditsbutton", barWidth*slot++, 0, barWidth, secondaryButtonPanel.bounds.height());
		addImageButton(secondaryButtonPanel, 14, "sharebutton", barWidth*slot++, 0, barWidth, secondaryButtonPanel.bounds.height());

		slot = 0;
		settingsCreditsPanel = createPanel(mainButtonPanel.bounds.height());
		addImageButton(settingsCreditsPanel, -1, "settingsbutton", barWidth*slot++, 0, barWidth, settingsCreditsPanel.bounds.height());
		addImageButton(settingsCreditsPanel, -1, "creditsbutton", barWidth*slot++, 0, barWidth, settingsCreditsPanel.bounds.height());

		slot = 0;
		// Share page buttons: 38 and 37 share to social services, and 26 calls openReviewPage. The
		// page is reached through action 14, not through the arrows.
		shareButtonPanel = createPanel(mainButtonPanel.bounds.height());
		addImageButton(shareButtonPanel, 38, "postfacebookbutton", barWidth*slot++, 0, barWidth, secondaryButtonPanel.bounds.height());
		addImageButton(shareButtonPanel, 37, "posttwitterbutton", barWidth*slot++, 0, barWidth, secondaryButtonPanel.bounds.height());
		addImageButton(shareButtonPanel, 26, "reviewbutton", barWidth*slot++, 0, barWidth, secondaryButtonPanel.bounds.height());

		// Only these two pages take part in arrow and swipe paging.
		menuPanels[0] = mainButtonPanel;
		menuPanels[1] = secondaryButtonPanel;

		currentMenuPage = 0;

	}
	
	public void loadStoryLevels(float animTime, float animDelay)
	{
		LayoutGroup leftPanelLocal;
		LayoutGroup centerPanelLocal;
		LayoutGroup rightPanelLocal;
		int panelIndex;
		
		// Resetting the pool means the centre card takes index 0, then the right card, then the
		// left card. With no right neighbour the left card takes index 1, and neighbours outside
		// the level list stay null.
		resetStoryPanelIndex();
		panelIndex = getFreeStoryPanelIndex();
		
		refreshLevelPanel(gameState.currentLevel, panelIndex);
		centerPanelLocal = (LayoutGroup)storyPanels.get(panelIndex);
		
		rightPanelLocal = null;
		if(gameState.currentLevel < gameState.levels.size() - 1)
		{
			panelIndex = getFreeStoryPanelIndex();
			refreshLevelPanel(gameState.currentLevel + 1, panelIndex);
			rightPanelLocal = (LayoutGroup)storyPanels.get(panelIndex);
		}
		
		leftPanelLocal = null;
		if(gameState.currentLevel > 0)
		{
			panelIndex = getFreeStoryPanelIndex();
			refreshLevelPanel(gameState.currentLevel - 1, panelIndex);
			leftPanelLocal = (LayoutGroup)storyPanels.get(panelIndex);
		}
		
		// Passes the top bar, the three cards and levelWidth to the base class, then switches
		// swipes to level-card handling (tag 2).
		showPanelSetPair(animTime, animDelay, topBarPanel, null, centerPanelLocal, rightPanelLocal, leftPanelLocal, levelWidth);
		setGestureTag(2);
		
		// The mode button flashes only while the cards are shown; action 7 hides the flash again.
		setFlashVisible("modeButton", modeButtonMap, gameState.modeButtonFlashing);
	}
	
	public void animateLeaderboardPanels(float animTime, ArrayList change0, ArrayList change1, float width, float height, float offsetX, float offsetY, float dX, float dY)
	{
		// One step of the expand or collapse animation. change0 is moved vertically by the X
		// values and change1 grows in height by the Y values. The offsets hold how far each has
		// gone, width and height are the totals, and their signs give the direction.
		float stepX = dX;
		float stepY = dY;
		
		// Clamps the last step so the offset lands exactly on the total. With a total of -320 and
		// a step of -40, the offset runs -40, -80 and so on to -320 over eight steps, and a step
		// that would pass the total is cut to the remainder.
		if(dX > 0 && dX + offsetX > width)
		{
			stepX = width - offsetX;
		}
		else if(dX < 0 && offsetX + dX < width)
		{
			stepX = width - offsetX;
		}
		// Elements move only while their offset has not yet reached its total.
		if( (dX > 0 && offsetX < width) || (dX < 0 && offsetX > width) )
		{
			ViewElement cVE;
			
			for(Iterator i = change0.iterator(); i.hasNext();)
			{
				cVE = (ViewElement)i.next();
				cVE.setBounds(cVE.bounds.left, cVE.bounds.top + stepX, cVE.bounds.width(), cVE.bounds.height());
			}
		}
		float newOffsetX = offsetX + stepX;
		
		if(dY > 0 && dY + offsetY > height)
		{
			stepY = height - offsetY;
		}
		else if(dY < 0 && offsetY + dY < height)
		{
			stepY = height - offsetY;
		}
		if( (dY > 0 && offsetY < height) || (dY < 0 && offsetY > height) )
		{
			ViewElement cVE;

			for(Iterator i = change1.iterator(); i.hasNext();)
			{
				cVE = (ViewElement)i.next();
				cVE.setBounds(cVE.bounds.left, cVE.bounds.top, cVE.bounds.width(), cVE.bounds.height() + stepY);
			}
		}
		float newOffsetY = offsetY + stepY;
		
		// When both offsets reach their totals the animating flag is cleared, and onViewClick
		// takes taps again. Otherwise a PathAnimationTask is scheduled animTime seconds later,
		// carrying the updated offsets.
		if( ((dX > 0 && newOffsetX >= width) || (dX < 0 && newOffsetX <= width)) && ((dY > 0 && newOffsetY >= height) || (dY < 0 && newOffsetY <= height)) )
		{
			animating = false;
		}
		else
		{
			new Timer().schedule(new PathAnimationTask(this, animTime, change0, change1, width, height, newOffsetX, newOffsetY, dX, dY), (int)(1000.0f*animTime));
		}
	}
	
	/**
	 * A right swipe goes back: the previous menu page on tag 1, the previous level on tag 2.
	 */
	@Override
	public void onSwipeRight(int swipeTag)
	{
		if(swipeTag == 1) //Main menu
		{
			onItemSelected(5);
		}
		else if(swipeTag == 2) //Level panels
		{
			onItemSelected(9);
		}
	}
	
	public void changeMenuPage(int pageIndex, int slideDir)
	{
		float animDelay = 0.5f;
		
		currentMenuPage = pageIndex;
		
		// The back arrow shows on every page but the first, and the forward arrow on every page
		// but the last. An arrow fades in only if it was hidden, so repeated calls do not restart
		// its fade-in.
		if(currentMenuPage > 0)
		{
			if(prevButton.getVisibility() == View.GONE)
			{
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(300);
				anim.setFillAfter(true);
				prevButton.view.startAnimation(anim);
				prevButton.setVisibility(View.VISIBLE);
			}
		}
		else
		{			
			Animation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(300);
			anim.setFillAfter(true);
			prevButton.view.startAnimation(anim);
			prevButton.setVisibility(View.GONE);
		}
		
		if(currentMenuPage < menuPanels.length-1)
		{
			if(nextButton.getVisibility() == View.GONE)
			{
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(300);
				anim.setFillAfter(true);
				nextButton.view.startAnimation(anim);
				nextButton.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			Animation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(300);
			anim.setFillAfter(true);
			nextButton.view.startAnimation(anim);
			nextButton.setVisibility(View.GONE);
		}
		
		// Direction 2 is the constructor's first show: slide direction 0 with no delay.
		if(slideDir == 2)
		{
			slideDir = 0;
			animDelay = 0;
		}
		
		showPanelSlideDir(menuPanels[currentMenuPage], slideDir, animDelay);
	}
	
	public void handleAction(final int actionCode, boolean playDefaultSound)
	{
		// Paging and level changes (5, 6, 8, 9) skip the click because they play their own left or
		// right sound. onItemSelected passes false, so only direct taps through onViewClick click.
		if(playDefaultSound)
		{
			if(actionCode != 5 && actionCode != 6 && actionCode != 8 && actionCode != 9)
			{
				gameState.playSoundEffect("ui_clickdown", false);
			}
		}
		
		// Story clears all card modes. The first time, the cards are set up without animation and
		// the start video plays once; after that the cards slide in.
		if(actionCode == 1) //Story
		{
			leaderboardMode = false;
			moreScoresShown = false;
			achievementsMode = false;
			
			if(!gameState.seenTutorials.containsKey("startVideo.mp4"))
			{
				loadStoryLevels(0, 0);
				playVideoOnce("startVideo.mp4");
			}
			else
			{
				loadStoryLevels(0.3f, 0.2f);
			}
		}
		else if(actionCode == 2) //Play level
		{
			// Plays only from the story view of an unlocked level. Two events are logged: the
			// level label, with a "hardcore" suffix in hardcore mode, and the mode on its own.
			if(!leaderboardMode && !achievementsMode && gameState.getCurrentLevel().isLevelUnlocked())
			{
				playVideo(gameState.getCurrentLevel().firstSegment);
				
				String event = "";
				if(gameState.hardcoreMode)
				{
					event = "hardcore";
				}
				gameState.logEvent("game_info", "level_played", gameState.toEventLabel(gameState.getCurrentLevel().title) + event);
				event = "normal";
				if(gameState.hardcoreMode)
				{
					event = "hardcore";
				}
				gameState.logEvent("game_info", "hardcore_normal", event);
			}
		}
		else if(actionCode == 3) //Toggle audio
		{
			// Keeps the top-bar audio button and the settings checkbox in step, then saves.
			gameState.soundOn = !gameState.soundOn;

			if(gameState.soundOn)
			{
				audioButton.setImage("audio_on_button");
				soundCheckbox.setImage("checkboxchecked");
			}
			else
			{
				audioButton.setImage("audio_off_button");
				soundCheckbox.setImage("checkbox");
			}
			gameState.saveSettings();
		}
		else if(actionCode == 4) //Jump to last level
		{
			// Action 4 is the info bar's rare tip action. It unlocks the last level if needed,
			// makes it current, starts its video and rebuilds the cards behind it.
			if(!gameState.gandhiUnlocked)
			{
				gameState.unlockGandhiLevel();
			}
			
			gameState.currentLevel = gameState.levels.size()-1;
			playVideo(gameState.getCurrentLevel().firstSegment);
			leaderboardMode = false;
			moreScoresShown = false;
			achievementsMode = false;

			loadStoryLevels(0, 0);
			gameState.saveSettings();
		}
		else if(actionCode == 5) //Page left
		{
			if(currentMenuPage > 0)
			{
				gameState.playSoundEffect("ui_goleft", false);
				// The page index changes first because slideMenuPage reads currentMenuPage. 1
				// slides one way and 0 the other.
				currentMenuPage--;
				slideMenuPage(1);
			}
		}
		else if(actionCode == 6) //Page right
		{
			if(currentMenuPage < menuPanels.length-1)
			{
				gameState.playSoundEffect("ui_goright", false);
				currentMenuPage++;
				slideMenuPage(0);
			}
		}
		else if(actionCode == 7) //Main menu
		{
			// Returns from the level cards to the main menu. Expanded scores collapse without
			// animation, the card modes are dropped, and swipes go back to tag 1.
			showRandomTip();
			if(moreScoresShown)
			{
				toggleMoreScores(false);
			}
			leaderboardMode = false;
			achievementsMode = false;
			showPanelSet(0.3f, 0.2f, logoPanel, infoBarPanel, mainButtonPanel, levelWidth);
			setGestureTag(1);
			gameState.saveSettings();
			setFlashVisible("modeButton", modeButtonMap, false);
		}
		else if(actionCode == 8) //Next level
		{
			// Before the slide, an expanded list collapses with animation and the achievement list
			// returns to its first three slots.
			if(moreScoresShown)
			{
				toggleMoreScores(true);
			}
			showAchievementsPanel();
			changeLevel(true);
		}
		else if(actionCode == 9) //Previous level
		{
			if(moreScoresShown)
			{
				toggleMoreScores(true);
			}
			showAchievementsPanel();
			changeLevel(false);
		}
		else if(actionCode == 10) //Store
		{
			// Action 52 first fills in the remove-ads price. The back button gets tag 11, so
			// tapping it closes the store. AnimationController tags 11 and 12 come back through
			// handleAnimationEnd, which clears the fades.
			onItemSelected(52);
			showBottomPanelFade(null, 0.5f);
			showPanelFade(storePanel, 0.5f);

			new AnimationController(this, fadeAnimation(0.5f, true), 11, this).playOn(backButton.view);
			new AnimationController(this, fadeAnimation(0.5f, true), 12, this).playOn(storeTitleImage.view);
			backButton.setVisibility(View.VISIBLE);
			backButton.setTag(11);
			storeTitleImage.setVisibility(View.VISIBLE);
			
			setGestureTag(0);
		}
		else if(actionCode == 11) //Store back
		{
			// The centre check means the close runs only while the store is actually showing.
			if(centerPanel == storePanel)
			{
				showRandomTip();
				showBottomPanelFade(infoBarPanel, 0.5f);
				showPanelFade(mainButtonPanel, 0.5f);

				new AnimationController(this, fadeAnimation(0.5f, false), 11, this).playOn(backButton.view);
				new AnimationController(this, fadeAnimation(0.5f, false), 12, this).playOn(storeTitleImage.view);
				backButton.setVisibility(View.GONE);
				storeTitleImage.setVisibility(View.GONE);

				setGestureTag(1);
			}
		}
		else if(actionCode == 12) //Settings
		{
			// Greying is recomputed each time settings open. Reset-videos is greyed when no
			// tutorial has been seen, and profile and log-in are greyed offline. The login check
			// runs after the network check, so a logged-in player keeps the profile button enabled
			// offline while the Log Out button stays greyed.
			if(gameState.seenTutorials.size() == 0)
			{
				resetVideosButton.setColorFilter(R.color.achievementLocked);
				resetVideosButton.setTextColor(R.color.transparentBlack);
			}
			else
			{
				resetVideosButton.setColorFilter(Color.WHITE);
				resetVideosButton.setTextColor(R.color.black);
			}
			if(gameState.isNetworkAvailable())
			{
				viewProfileButton.setColorFilter(Color.WHITE);
				viewProfileButton.setTextColor(R.color.black);
				logInButton.setColorFilter(Color.WHITE);
				logInButton.setTextColor(R.color.black);
			}
			else
			{
				viewProfileButton.setColorFilter(R.color.achievementLocked);
				viewProfileButton.setTextColor(R.color.transparentBlack);
				logInButton.setColorFilter(R.color.achievementLocked);
				logInButton.setTextColor(R.color.transparentBlack);
			}
			if(gameState.loggedIn)
			{
				logInButton.setText("Log Out");
				viewProfileButton.setColorFilter(Color.WHITE);
				viewProfileButton.setTextColor(R.color.black);
			}
			else
			{
				logInButton.setText("Log In");
				viewProfileButton.setColorFilter(R.color.achievementLocked);
				viewProfileButton.setTextColor(R.color.transparentBlack);
			}
			showBottomPanelFade(null, 0.5f);
			showPanelFade(settingsPanel, 0.5f);

			new AnimationController(this, fadeAnimation(0.5f, true), 11, this).playOn(backButton.view);
			backButton.setVisibility(View.VISIBLE);
			backButton.setTag(13);
			
			setGestureTag(0);
		}
		else if(actionCode == 13) //Settings back
		{
			if(centerPanel == settingsPanel)
			{
				showRandomTip();
				// Settings returns to the second menu page, where its button is, with that page's
				// arrows, also when the menu key opened it from the first page.
				currentMenuPage = 1;
				prevButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);
				showBottomPanelFade(infoBarPanel, 0.5f);
				showPanelFade(secondaryButtonPanel, 0.5f);
				
				new AnimationController(this, fadeAnimation(0.5f, false), 11, this).playOn(backButton.view);
				backButton.setVisibility(View.GONE);
				
				setGestureTag(1);
			}
		}
		else if(actionCode == 14) //Share
		{
			// Share keeps the info bar and hides the back-page arrow. Controller tag 13 fades the
			// arrow out, and back-button tag 15 returns here.
			showPanelFade(shareButtonPanel, 0.5f);

			new AnimationController(this, fadeAnimation(0.5f, true), 11, this).playOn(backButton.view);
			new AnimationController(this, fadeAnimation(0.5f, false), 13, this).playOn(prevButton.view);
			backButton.setVisibility(View.VISIBLE);
			prevButton.setVisibility(View.GONE);
			backButton.setTag(15);
			
			setGestureTag(0);
		}
		else if(actionCode == 15) //Share back
		{
			if(centerPanel == shareButtonPanel)
			{
				showPanelFade(secondaryButtonPanel, 0.5f);

				new AnimationController(this, fadeAnimation(0.5f, false), 11, this).playOn(backButton.view);
				new AnimationController(this, fadeAnimation(0.5f, true), 13, this).playOn(prevButton.view);
				backButton.setVisibility(View.GONE);
				prevButton.setVisibility(View.VISIBLE);
			
				setGestureTag(1);
			}
		}
		else if(actionCode == 16) //Credits
		{
			// Names under the credit titles are hidden every time the credits open; tapping a
			// title (actions 54 and up) reveals its name.
			for(Iterator creditsIt = creditTexts.iterator(); creditsIt.hasNext();)
			{
				((ViewElement)creditsIt.next()).setVisibility(View.GONE);
			}

			showBottomPanelFade(null, 0.5f);
			showPanelFade(creditsPanel, 0.5f);

			new AnimationController(this, fadeAnimation(0.5f, true), 11, this).playOn(backButton.view);
			backButton.setVisibility(View.VISIBLE);
			backButton.setTag(17);
			
			setGestureTag(0);
		}
		else if(actionCode == 17) //Credits back
		{
			if(centerPanel == creditsPanel)
			{
				showRandomTip();
				showBottomPanelFade(infoBarPanel, 0.5f);
				showPanelFade(secondaryButtonPanel, 0.5f);
				
				new AnimationController(this, fadeAnimation(0.5f, false), 11, this).playOn(backButton.view);
				backButton.setVisibility(View.GONE);
				
				setGestureTag(1);
			}
		}
		else if(actionCode == 18) //Change mode
		{
			// Settings checkbox toggle. Unlike actions 21 and 22, it does not redraw the level
			// cards.
			gameState.hardcoreMode = (!gameState.hardcoreMode);
			refreshModeCheckboxes();
			gameState.saveSettings();
		}
		else if(actionCode == 19) //Mode button
		{
			// Opening the overlay stops the mode button's flashing for good by saving the cleared
			// flag.
			if(gameState.modeButtonFlashing)
			{
				gameState.modeButtonFlashing = false;
				gameState.saveFlashFlags();
				setFlashVisible("modeButton", modeButtonMap, false);
			}
			
			pushPanel(hardcoreOverlayPanel);
		}
		else if(actionCode == 20) //Close mode overlay
		{
			popPanel(hardcoreOverlayPanel);
		}
		else if(actionCode == 21) //Select normal mode
		{
			// Cards are redrawn and settings saved only when the mode actually changes. Expanded
			// scores always collapse without animation before the overlay closes.
			boolean oldMode = gameState.hardcoreMode;
			gameState.hardcoreMode = false;
			
			if(oldMode)
			{
				refreshModeCheckboxes();
				refreshStoryPanels();
			}
			
			if(moreScoresShown)
			{
				toggleMoreScores(false);
			}
			
			popPanel(hardcoreOverlayPanel);
			
			if(oldMode)
			{
				gameState.saveSettings();
			}
		}
		else if(actionCode == 22) //Select hardcore mode
		{
			boolean oldMode = gameState.hardcoreMode;
			gameState.hardcoreMode = true;
			
			if(!oldMode)
			{
				refreshModeCheckboxes();
				refreshStoryPanels();
			}

			if(moreScoresShown)
			{
				toggleMoreScores(false);
			}
			
			popPanel(hardcoreOverlayPanel);

			if(!oldMode)
			{
				gameState.saveSettings();
			}
		}
		else if(actionCode == 23) //Reset videos
		{
			gameState.resetSeenTutorials();
			resetVideosButton.setColorFilter(R.color.achievementLocked);
			resetVideosButton.setTextColor(R.color.transparentBlack);
			gameState.saveSettings();
		}
		else if(actionCode == 24) //Achievements
		{
			// Switches the cards to the achievement view and clears the saved reminder flash for
			// it.
			achievementsMode = true;
			if(gameState.achievementsFlashing)
			{
				gameState.achievementsFlashing = false;
				gameState.saveFlashFlags();
			}
			refreshStoryPanels();
		}
		else if(actionCode == 25) //Toggle leaderboard view
		{
			// Three-way toggle on the card's corner button. From achievements it goes back to
			// story. From leaderboards it goes back to story, clears leftover fades on all three
			// cards and stops the reminder flash. From story it opens leaderboards with a fresh
			// score load.
			if(moreScoresShown)
			{
				toggleMoreScores(false);
			}
			if(achievementsMode)
			{
				achievementsMode = false;
			}
			else if(leaderboardMode)
			{
				leaderboardMode = false;
				moreScoresShown = false;

				clearButtonAnimations(centerPanel);
				clearButtonAnimations(leftPanel);
				clearButtonAnimations(rightPanel);
				
				if(gameState.leaderboardsFlashing)
				{
					gameState.leaderboardsFlashing = false;
					gameState.saveFlashFlags();
				}
			}
			else
			{
				gameState.loadRemoteScores();
				leaderboardMode = true;
				moreScoresShown = false;
			}
			refreshStoryPanels();
		}
		else if(actionCode == 26) //Review
		{
			gameState.openReviewPage();
		}
		else if(actionCode == 27) //Leaderboards
		{
			// Same as Story (1), but the cards open in leaderboard view.
			gameState.loadRemoteScores();
			leaderboardMode = true;
			moreScoresShown = false;
			achievementsMode = false;
			if(!gameState.seenTutorials.containsKey("startVideo.mp4"))
			{
				loadStoryLevels(0, 0);
				playVideoOnce("startVideo.mp4");
			}
			else
			{
				loadStoryLevels(0.3f, 0.2f);
			}
		}
		else if(actionCode == 28) //Show more scores
		{
			toggleMoreScores(true);
		}
		else if(actionCode == 29) //Log in
		{
			// Level-card log-in button, which does nothing offline. Clearing the flash flag
			// redraws the cards so the flash stops.
			if(gameState.isNetworkAvailable())
			{
				if(gameState.logInButtonFlashing)
				{
					gameState.logInButtonFlashing = false;
					gameState.saveFlashFlags();
					refreshStoryPanels();
				}
				
				gameState.showLoginPanel();
			}

		}
		else if(actionCode == 30) //Login panel back
		{
			// Action 30 also clears the login form before closing; action 31 only closes.
			gameState.resetLoginForm();
			gameState.hideKeyboard();
			gameState.closeLoginPanel();
		}
		else if(actionCode == 31)
		{
			gameState.hideKeyboard();
			gameState.closeLoginPanel();
		}
		else if(actionCode == 32)
		{
			gameState.showRegisterPage();
		}
		else if(actionCode == 33) //Log in or log out
		{
			// Settings log-in button: when logged in it logs out and greys the profile button,
			// otherwise it opens the login panel. Action 34 sets the logged-in labels.
			if(gameState.isNetworkAvailable())
			{
				if(gameState.loggedIn)
				{
					gameState.logOut();
					logInButton.setText("Log In");
					viewProfileButton.setColorFilter(R.color.achievementLocked);
					viewProfileButton.setTextColor(R.color.transparentBlack);
				}
				else
				{
					if(gameState.logInButtonFlashing)
					{
						gameState.logInButtonFlashing = false;
						gameState.saveFlashFlags();
						refreshStoryPanels();
					}
					gameState.showLoginPanel();
				}
			}
		}
		else if(actionCode == 34) //Logged in
		{
			logInButton.setText("Log Out");
			viewProfileButton.setColorFilter(Color.WHITE);
			viewProfileButton.setTextColor(R.color.black);
		}
		else if(actionCode == 35)
		{
			gameState.showLearnMore();
		}
		else if(actionCode == 36)
		{
			gameState.unlockFullGame();
		}
		else if(actionCode == 37) //Share to twitter
		{
			gameState.shareOnTwitter("I have been enjoying The Lawless!", "http://www.game-site.example/", "ExampleGame");
		}
		else if(actionCode == 38) //Share to Facebook
		{
			gameState.shareOnFacebook("YOUR_FACEBOOK_APP_ID", "I have been enjoying The Lawless!", "http://www.game-site.example/openapp.cfm", "http://www.game-site.example/");
		}
		else if(actionCode == 39) //Share to twitter for score
		{
			// Score sharing needs the story view and an unlocked level. A level not yet completed
			// falls back to the generic share (37). Otherwise the message holds the best score,
			// the word Hardcore in hardcore mode, and the level title.
			if(!leaderboardMode && !achievementsMode)
			{
				PlayerSettings level = (PlayerSettings)gameState.levels.get(gameState.currentLevel);
				if(level.isLevelUnlocked())
				{
					if(!level.isCompleted())
					{
						onItemSelected(37);
					}
					else
					{
						String modeString = "";
						
						if(gameState.hardcoreMode)
						{
							modeString = " Hardcore";
						}
						gameState.shareOnTwitter("I just scored " + level.getBestScore() + " on the" + modeString + " " + level.title + " level of The Lawless!", "http://www.game-site.example/", "ExampleGame");
					}
				}
			}
		}
		else if(actionCode == 40) //Facebook share on score
		{
			if(!leaderboardMode && !achievementsMode)
			{
				PlayerSettings level = (PlayerSettings)gameState.levels.get(gameState.currentLevel);
				if(level.isLevelUnlocked())
				{
					if(!level.isCompleted())
					{
						onItemSelected(38);
					}
					else
					{
						String modeString = "";
						
						if(gameState.hardcoreMode)
						{
							modeString = " Hardcore";
						}
						
						gameState.shareOnFacebook("YOUR_FACEBOOK_APP_ID", "I just scored " + level.getBestScore() + " on the" + modeString + " " + level.title + " level of The Lawless!", "http://www.game-site.example/openapp.cfm", "http://www.game-site.example/");
					}
				}
			}
		}
		else if(actionCode == 41) //View profile
		{
			gameState.viewProfile(-1);
		}
		else if(actionCode == 42) //Buy remove ads
		{
			// The remove-ads purchase starts only while ads are enabled; the store background
			// button carries this action.
			if(gameState.adsEnabled)
			{
				gameState.purchaseItem("lawlessremoveads");
			}
		}
		else if(actionCode == 43)
		{
			
		}
		else if(actionCode == 44) //Full game purchased
		{
			unlockFullGameButton.setImage("unlockfullgame_purchased");
		}
		else if(actionCode == 45) //Play hardcore mode
		{
			// Switches to hardcore and turns on the mode-button flash, which loadStoryLevels and
			// finishLevelCompletion then show.
			gameState.hardcoreMode = true;
			gameState.modeButtonFlashing = true;
			refreshModeCheckboxes();
		}
		else if(actionCode == 46) //Change achievements view
		{
			// Flips between the two halves of the centre card's six-slot achievement list.
			// Expanded shows slots 0 to 2 with a down arrow; collapsed shows slots 3 to 5 with an
			// up arrow. The swipe handlers also call this action.
			if(achievementsMode)
			{
				achievementsExpanded = !achievementsExpanded;

				int levelIndex = centerPanel.getIndex();
				int i;

				HashMap buttonMap;
				
				int top;
				int bot = View.GONE;
				
				buttonMap = (HashMap)storyPanelAchievements.get(levelIndex);
				if(achievementsExpanded)
				{
					((ViewElement)buttonMap.get("upDownButton")).setImage("arrowdown_button");
					top = View.VISIBLE;
				}
				else
				{
					((ViewElement)buttonMap.get("upDownButton")).setImage("arrowup_button");
					top = View.GONE;
					bot = View.VISIBLE;
				}
				for(i = 0; i < 6; i++)
				{
					if(i > 2)
					{
						((ViewElement)buttonMap.get("achieveTitle" + i)).setVisibility(bot);
						((ViewElement)buttonMap.get("achieveDesc" + i)).setVisibility(bot);
						((ViewElement)buttonMap.get("achieveIm" + i)).setVisibility(bot);
					}
					else
					{
						((ViewElement)buttonMap.get("achieveTitle" + i)).setVisibility(top);
						((ViewElement)buttonMap.get("achieveDesc" + i)).setVisibility(top);
						((ViewElement)buttonMap.get("achieveIm" + i)).setVisibility(top);
					}
				}
			}
		}
		else if(actionCode == 47) //Open store from tip
		{
			// The store is opened from page 0, so the arrows are set for that page before action
			// 10 runs.
			currentMenuPage = 0;
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
			
			onItemSelected(10);
		}
		else if(actionCode == 48)
		{
			gameState.closeInfoPanel();
		}
		else if(actionCode == 49)
		{
			gameState.openInfoPanel();
		}
		else if(actionCode == 50)
		{
			gameState.setPurchasePromptVisible(true);
		}
		else if(actionCode == 51) //Show store
		{
			// Opens the store from anywhere, including the level cards. The purchase prompt
			// closes, card modes are cleared, the full panel set is replaced, and the back button
			// is set to close the store.
			gameState.setPurchasePromptVisible(false);
			currentMenuPage = 0;
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);

			if(moreScoresShown)
			{
				toggleMoreScores(false);
			}
			leaderboardMode = false;
			achievementsMode = false;

			backButton.setVisibility(View.VISIBLE);
			backButton.setTag(11);
			storeTitleImage.setVisibility(View.VISIBLE);
			
			showPanelSet(0.3f, 0.2f, logoPanel, null, storePanel, levelWidth);
			setGestureTag(0);
			setFlashVisible("modeButton", modeButtonMap, false);
		}
		else if(actionCode == 52) //Store refresh
		{
			// The price shows only when textStrings holds the product key. Once ads are off the
			// text is always Unlocked, whatever the price lookup gave.
			if(gameState.textStrings != null && gameState.textStrings.containsKey("lawlessremoveads"))
			{
				removeAdsStatus.setText(""+gameState.getPrice("lawlessremoveads"));
			}
			else
			{
				removeAdsStatus.setText("");
			}
			if(!gameState.adsEnabled)
			{
				removeAdsStatus.setText("Unlocked");
			}
		}
		else if(actionCode == 53) //Log in from tip
		{
			if(!gameState.loggedIn)
			{
				if(gameState.logInButtonFlashing)
				{
					gameState.logInButtonFlashing = false;
					gameState.saveFlashFlags();
					refreshStoryPanels();
				}
				gameState.showLoginPanel();
			}
		}
		else if(actionCode >= 54 && actionCode <= 80) //Credit titles
		{
			// Credit titles use codes from 54 up, so code 54 + i reveals name i; the check
			// actionCode - 53 <= size is the same as index < size. With eight titles, only codes
			// 54 to 61 take effect, and each reveal is logged.
			if(creditTexts != null && actionCode-53 <= creditTexts.size())
			{
				((ViewElement)creditTexts.get(actionCode-54)).setVisibility(View.VISIBLE);
				gameState.logEventValue("gameInfo", "credits", gameState.toEventLabel(((ViewElement)creditTexts.get(actionCode-54)).getText()), 1L);
			}
		}
		else if(actionCode == 81)
		{
			gameState.closeSharePanel();
		}
		else if(actionCode == 82)
		{
			gameState.closePurchasePrompt();
		}
		
	}
	
	/**
	 * level is compared with the current level and its neighbours here. Values below -1 always
	 * refresh. Scrolling happens only for the centre level's expanded list, and only if that area
	 * is visible.
	 */
	public void handleLeaderboardScroll(int level, boolean isFriends, boolean hardcore)
	{
        if(leaderboardMode)
        {
        	if(level < -1)
        	{
        		refreshStoryPanels();
        	}
            else if((centerPanel != null &&  level == gameState.currentLevel) || (leftPanel != null &&  level == gameState.currentLevel-1) || (rightPanel != null &&  level == gameState.currentLevel+1 ))
            {
                // With the lists collapsed the card is simply redrawn. With them expanded, only a
                // forward scroll that stopped on the progress indicator is retried;
                // scrollLeaderboard shows that indicator when the loaded rows ran out.
                // Neighbouring levels and an area that is not waiting are left as they are.
                if(moreScoresShown)
                {
                    if(centerPanel != null &&  level == gameState.currentLevel)
                    {
        				ViewElement cVE;
        				HashMap buttonMap;
        				int levelIndex;
        				
        				levelIndex = centerPanel.getIndex();
        				buttonMap = (HashMap)storyPanelLeaderboards.get(levelIndex);
                        cVE = (ViewElement)buttonMap.get("leaderboardArea");
                        
                        if(isFriends)
                        {
                            cVE = (ViewElement)buttonMap.get("friendsArea");
                        }

                        if(cVE.group.progressVisible)
                        {
            				scrollLeaderboard(isFriends, 1);
                        }
                    }
                }
                else
                {
                	refreshStoryPanels();
                }
            }
        }
        else
        {
        	refreshStoryPanels();
        }
	}

	@Override
	public void onViewClick(View view)
	{
		// While any panel animation runs, taps are ignored, except that a tap during the score
		// count skips to its end.
		if(!animating)
		{
			int buttonID = (Integer)view.getTag();
			
			// Tag 2 is the card's play area. On a neighbouring card it means "move to that level"
			// (8 right, 9 left) rather than play.
			if(buttonID == 2 && rightPanel != null && view.getParent() == rightPanel.layout)
			{
				buttonID = 8;
			}
			else if(buttonID == 2 && leftPanel != null && view.getParent() == leftPanel.layout)
			{
				buttonID = 9;
			}
			
			handleAction(buttonID, true);
		}
		else if(pointsAnimating)
		{
			finishScoreCount();
		}
	}

	@Override
	public void handleAnimationEnd(Animation animation, int tag)
	{
		// Tags 11, 12 and 13 belong to the AnimationControllers of the back button, store title
		// and back-page arrow. Clearing the finished fade leaves each view governed by its
		// visibility alone, and then the base class handles the tag.
		if(tag == 11)
		{
			backButton.view.clearAnimation();
		}
		else if(tag == 12)
		{
			storeTitleImage.view.clearAnimation();
		}
		else if(tag == 13)
		{
			prevButton.view.clearAnimation();
		}

		super.handleAnimationEnd(animation, tag);
	}
	
	/**
	 * Switches the activity to the game layout and adds the video view to its video container,
	 * creating the view on first use. closeVideo removes it and drops the reference, so each
	 * session gets a fresh view. startLevel is then given the segment name.
	 */
	public void playVideo(String videoName)
	{
		setScreenLayout(R.layout.game);
		if(videoView == null)
		{
			videoView = new ShootingRangeView(getContext(), this);
		}
		videoShowing = true;
		RelativeLayout r = (RelativeLayout)(app.activity.findViewById(R.id.video));
		r.setClipChildren(false);
		r.addView(videoView);
		videoView.startLevel(videoName);
	}
	
	/**
	 * Each flashing control has a twin stored under name + "Flash". Showing the twin tints it and
	 * pulses its alpha from 0 to 0.2 and back every 500 ms, repeating forever; hiding it clears
	 * that animation. The map must hold the twin key.
	 */
	public void setFlashVisible(String name, HashMap buttonMap, boolean isVisible)
	{
		if(isVisible)
		{
			((ViewElement)buttonMap.get(name + "Flash")).setColorFilter(R.color.flash);
			Animation anim = new AlphaAnimation(0.0f, 0.2f);
			anim.setDuration(500);
			anim.setFillAfter(true);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.REVERSE);

			((ViewElement)buttonMap.get(name + "Flash")).setAnimation(anim);
			((ViewElement)buttonMap.get(name + "Flash")).setVisibility(View.VISIBLE);
		}
		else
		{
			((ViewElement)buttonMap.get(name + "Flash")).setVisibility(View.GONE);
			((ViewElement)buttonMap.get(name + "Flash")).clearAnimation();
		}
		
	}
	
	/**
	 * Clears the group and adds one row per list entry from startIndex up to startIndex + count,
	 * stopping at the end of the list. Ranks are 1-based list positions and rows pack from the
	 * top: startIndex 13, count 26 and a 30-entry list give 17 rows ranked 14 to 30. Each row is
	 * rowHeight tall, because fillLeaderboardRow divides rowHeight * totalCount by totalCount.
	 */
	public void populateLeaderboardRows(ArrayList list, LayoutGroup group, int startIndex, int count, int totalCount, boolean isFriends)
	{
		LeaderboardEntry ls;
		int i;
		int j;

		j = 0;
		group.clearElements();
		
		for(i = startIndex; (i) < startIndex+count; i++)
		{
			if(list.size() > i)
			{
				ls = (LeaderboardEntry)list.get(i);
				fillLeaderboardRow(ls, group, i+1, j, totalCount, ((float)rowHeight)*((float)totalCount), isFriends);
				j++;
			}
		}
	}

	/**
	 * Removes animations left on a card's leaderboard widgets, such as the fades toggleMoreScores
	 * starts. A null panel is skipped.
	 */
	public void clearButtonAnimations(LayoutGroup panel)
	{
		if(panel != null)
		{
			int levelIndex = panel.getIndex();
			HashMap buttonMap = (HashMap)storyPanelLeaderboards.get(levelIndex);

			for(Iterator<String> it = buttonMap.keySet().iterator(); it.hasNext();)
			{
				String key = it.next();
				if(((ViewElement)buttonMap.get(key)).view.getAnimation() != null)
				{
					((ViewElement)buttonMap.get(key)).view.clearAnimation();
				}
			}
		}
	}
	
	public void buildAchievementsPanel(LayoutGroup levelPanel, HashMap buttonMap, float regionHeight, float areaTop, float areaLeft, float areaWidth)
	{
		int i;
		String titleText;
		String descText;
		// Six slots stack in three rows, each 30% of the area height. Slot i sits in row i % 3, so
		// slots 3 to 5 overlap slots 0 to 2 and start hidden. refreshLevelPanel later writes each
		// slot's title, text and icon from GameState.
		float itemHeight = regionHeight * 0.3f;
		float imageWidth = areaWidth * 0.2f;
		float regionPad = areaWidth * 0.05f;
		 
		addGroup(levelPanel, areaLeft, areaTop, areaWidth, regionHeight);
		LayoutGroup regionArea = lastElement(levelPanel).group;
		buttonMap.put("achievementsList", lastElement(levelPanel));
		
		for(i = 0; i < 6; i++)
		{
			titleText = "Head shots";
			descText = "Get Head shots on all targets.";
			if(i == 1)
			{
				titleText = "Straight Win";
				descText = "Win the level without dying.";
			}
			if(i == 2)
			{
				titleText = "John Juicer";
				descText = "Shoot John Folsom First.";
			}
			
			addImage(regionArea, "achievements_button", regionPad, (i%3)*itemHeight + 0.05f * itemHeight, imageWidth, itemHeight * 0.9f);
			buttonMap.put("achieveIm" + i, lastElement(regionArea));
			if(i > 2)
			{
				lastElement(regionArea).setVisibility(View.GONE);
			}
			addText(regionArea, titleText, itemHeight * 0.32f, R.color.black, Gravity.LEFT, regionPad + imageWidth, itemHeight * (i%3), areaWidth - regionPad - imageWidth, itemHeight * 0.4f);
			buttonMap.put("achieveTitle" + i, lastElement(regionArea));
			if(i > 2)
			{
				lastElement(regionArea).setVisibility(View.GONE);
			}
			addText(regionArea, descText, itemHeight * 0.25f, R.color.black, Gravity.LEFT, regionPad + imageWidth, 0.4f * itemHeight + (i%3) * itemHeight, areaWidth - regionPad - 1.5f * imageWidth, itemHeight * 0.6f);
			buttonMap.put("achieveDesc" + i, lastElement(regionArea));
			if(i > 2)
			{
				lastElement(regionArea).setVisibility(View.GONE);
			}
		}

		float upDownButtonWidth = itemHeight * 0.6f;
		// The up/down arrow sits under the third row and switches halves through action 46.
		addImageButton(levelPanel, 46, "arrowdown_button", areaLeft + (areaWidth - upDownButtonWidth) * 0.5f, areaTop + 2.9f * itemHeight, upDownButtonWidth, upDownButtonWidth);
		buttonMap.put("upDownButton", lastElement(levelPanel));
	}
	
	public void buildLeaderboardPanel(LayoutGroup levelPanel, HashMap levelMap, HashMap flashMap, float panelHeight, float areaTop, float areaLeft, float areaWidth, float titleHeight, float innerLeaderboardAreaHeight)
	{
		float miniSubHeaderHeight = panelHeight * 0.1f;
		float rankBarWidth = imageWidthForHeight("rankbar", miniSubHeaderHeight);
		// The rank bar sits just above areaTop, over the title area, and holds the player's world
		// and friends positions.
		float miniSubHeaderTop = areaTop - titleHeight - 0.8f * miniSubHeaderHeight;

		addImage(levelPanel, "rankbar", areaLeft + 0.05f * areaWidth, miniSubHeaderTop, rankBarWidth, miniSubHeaderHeight);
		levelMap.put("rankBar", lastElement(levelPanel));
		
		float miniIconSize = miniSubHeaderHeight * 0.5f;
		float innerPad = 0.25f * miniSubHeaderHeight;
		float miniTextPad = 0.1f * miniSubHeaderHeight;
		
		addImage(levelPanel, "worldicon", 0.05f * areaWidth + areaLeft + innerPad, miniSubHeaderTop + 0.2f * miniSubHeaderHeight, miniIconSize, miniIconSize);
		levelMap.put("rankBarWorldIcon", lastElement(levelPanel));
		addImage(levelPanel, "friendsicon", 0.05f * areaWidth + areaLeft + 0.5f * rankBarWidth, miniSubHeaderTop + innerPad, miniIconSize, miniIconSize);
		levelMap.put("rankBarFriendsIcon", lastElement(levelPanel));

		addText(levelPanel, "1000000000", miniIconSize * 0.9f, R.color.black, Gravity.LEFT, 0.07f * areaWidth + areaLeft + miniIconSize + innerPad, miniSubHeaderTop + miniTextPad, 0.5f * rankBarWidth - miniIconSize - innerPad, miniIconSize);
		levelMap.put("rankBarWorldPos", lastElement(levelPanel));
		addText(levelPanel, "1000000000", miniIconSize * 0.9f, R.color.black, Gravity.LEFT, 0.07f * areaWidth + areaLeft + 0.5f * rankBarWidth + miniIconSize, miniSubHeaderTop + miniTextPad, 0.5f * rankBarWidth - miniIconSize - innerPad, miniIconSize);
		levelMap.put("rankBarFriendsPos", lastElement(levelPanel));

		float innerHeaderHeight = panelHeight * 0.045f;
		float innerHeaderPad = areaWidth * 0.1f;
		float innerHeaderItemPadTop = panelHeight * 0.01f;

		addImage(levelPanel, "worldicon", areaLeft + innerHeaderPad, areaTop + innerHeaderItemPadTop, innerHeaderHeight, innerHeaderHeight);
		levelMap.put("worldIcon", lastElement(levelPanel));
		flashMap.put("worldIcon", lastElement(levelPanel));
		addImage(levelPanel, "friendsicon", areaLeft + 0.5f*areaWidth, areaTop + innerHeaderItemPadTop, innerHeaderHeight, innerHeaderHeight);
		levelMap.put("friendsIcon", lastElement(levelPanel));
		flashMap.put("friendsIcon", lastElement(levelPanel));

		addText(levelPanel, "Leaderboard", innerHeaderHeight, R.color.black, Gravity.CENTER, areaLeft + innerHeaderHeight + innerHeaderPad, areaTop, 0.5f*areaWidth - innerHeaderHeight - innerHeaderPad, innerHeaderHeight * 1.1f);
		levelMap.put("worldPos", lastElement(levelPanel));
		flashMap.put("worldPos", lastElement(levelPanel));
		addText(levelPanel, "Friends", innerHeaderHeight, R.color.black, Gravity.CENTER, 0.5f*areaWidth + areaLeft + innerHeaderHeight, areaTop, 0.5f*areaWidth - innerHeaderHeight - innerHeaderPad, innerHeaderHeight * 1.1f);
		levelMap.put("friendsPos", lastElement(levelPanel));
		flashMap.put("friendsPos", lastElement(levelPanel));

		// Two list areas sit side by side, world on the left and friends on the right, each 46% of
		// the width. Below the header, the lists take 53% of the space and the player's own rows
		// take 27%.
		float subLeaderboardTop = areaTop + innerHeaderHeight + 0.02f * panelHeight;
		float subLeaderboardPad = areaWidth * 0.03f;
		float subLeaderboardWidth = areaWidth * 0.46f;
		float subLeaderboardHeight = (innerLeaderboardAreaHeight - innerHeaderHeight) * 0.53f;

		// Four collapsed rows fill a list area. The shared rowHeight comes out the same on every
		// card because all four cards are built at one size.
		rowHeight = subLeaderboardHeight / friendRowsVisible;

		addGroup(levelPanel, areaLeft + subLeaderboardPad, subLeaderboardTop, subLeaderboardWidth, subLeaderboardHeight);
		levelMap.put("leaderboardArea", lastElement(levelPanel));
		flashMap.put("leaderboardArea", lastElement(levelPanel));
		addGroup(levelPanel, areaLeft + subLeaderboardPad + subLeaderboardWidth, subLeaderboardTop, subLeaderboardWidth, subLeaderboardHeight);
		levelMap.put("friendsArea", lastElement(levelPanel));
		flashMap.put("friendsArea", lastElement(levelPanel));

		float subYourLeaderboardTop = subLeaderboardTop + subLeaderboardHeight;
		float subYourLeaderboardHeight = (innerLeaderboardAreaHeight - innerHeaderHeight) * 0.27f;

		addGroup(levelPanel, areaLeft + subLeaderboardPad, subYourLeaderboardTop, subLeaderboardWidth, subYourLeaderboardHeight);
		levelMap.put("yourLeaderboardArea", lastElement(levelPanel));
		flashMap.put("yourLeaderboardArea", lastElement(levelPanel));
		addGroup(levelPanel, areaLeft + subLeaderboardPad + subLeaderboardWidth, subYourLeaderboardTop, subLeaderboardWidth, subYourLeaderboardHeight);
		levelMap.put("yourFriendsArea", lastElement(levelPanel));
		flashMap.put("yourFriendsArea", lastElement(levelPanel));

		// The more/less scores button sits under the friends column and carries action 28.
		float moreButtonHeight = panelHeight * 0.1f;
		addImageButton(levelPanel, 28, "morescores_button", areaLeft + subLeaderboardPad + subLeaderboardWidth, subYourLeaderboardHeight + subYourLeaderboardTop, subLeaderboardWidth, moreButtonHeight);
		levelMap.put("moreScoreButton", lastElement(levelPanel));
		flashMap.put("moreScoreButton", lastElement(levelPanel));
		
		String message = "You have no internet connection.\nPlease connect to the internet before loading the leaderboards.";
		
		// Covers both lists. refreshLevelPanel shows it only in leaderboard view, when the lists
		// are not loaded and the network is down.
		addText(levelPanel, message, rowHeight, R.color.black, Gravity.CENTER, areaLeft + subLeaderboardPad, subLeaderboardTop, subLeaderboardWidth * 2.0f, moreButtonHeight * 2.0f);
		levelMap.put("noInternetConnection", lastElement(levelPanel));

	}
	
	public void buildLevelPanel(LayoutGroup levelPanel, HashMap buttonMap, HashMap achievementsMap, HashMap leaderboardsMap, HashMap flashMap)
	{
		int i;
		PlayerSettings level;

		// The card is laid out once using level 0; refreshLevelPanel rewrites every text and image
		// for the level the card shows.
		level = (PlayerSettings)gameState.levels.get(0);
		
		// The card image fills the height below the top bar and is centred. levelWidth adds 10% so
		// sliding cards keep a gap between them.
		float panelHeight = levelPanel.bounds.height() - topBarPanel.bounds.height();
		float regionWidth = imageWidthForHeight("levelselect", panelHeight);
		levelWidth = regionWidth * 1.1f;
		float regionLeft = (levelPanel.bounds.width() - regionWidth)/2.0f;
		
		addScaledImage(levelPanel, "levelselect", regionLeft, 0.0f, regionWidth, panelHeight, 0.0f);
		buttonMap.put("background", lastElement(levelPanel));
		achievementsMap.put("background", lastElement(levelPanel));
		leaderboardsMap.put("background", lastElement(levelPanel));
		flashMap.put("background", lastElement(levelPanel));

		// The preview takes 83% of the card width, and the remaining margin, textBoxPad, spaces
		// the items around it.
		float previewWidth = regionWidth * 0.83f;
		float previewHeight = imageHeightForWidth("levelpreview", previewWidth);
		float textBoxPad = (regionWidth - previewWidth)/2.0f;
		addImage(levelPanel, "levelpreview", regionLeft + textBoxPad, textBoxPad * 0.5f, previewWidth, previewHeight);
		buttonMap.put("preview", lastElement(levelPanel));
		achievementsMap.put("preview", lastElement(levelPanel));
		leaderboardsMap.put("preview", lastElement(levelPanel));
		
		// The completion badge is a quarter of the card wide and sits at the preview's bottom
		// right corner.
		float coinWidth = regionWidth * 0.25f;
		float medalTop = textBoxPad + previewHeight - coinWidth;
		addImage(levelPanel, "levelcomplete", levelPanel.bounds.width() - regionLeft - textBoxPad - coinWidth, medalTop, coinWidth, coinWidth);
		buttonMap.put("complete", lastElement(levelPanel));
		achievementsMap.put("complete", lastElement(levelPanel));
		leaderboardsMap.put("complete", lastElement(levelPanel));
		
		float titleTop = medalTop + coinWidth - 0.4f * textBoxPad;
		float titleHeight = panelHeight * 0.08f;
		float smallDescPad = 0.5f * textBoxPad;
		float smallDescTop = titleTop + titleHeight + 0.01f * panelHeight;
		float smallDescHeight = 0.08f * panelHeight;
		addText(levelPanel, level.title, titleHeight * 0.9f, R.color.black, Gravity.CENTER_HORIZONTAL, regionLeft + textBoxPad, titleTop, previewWidth, titleHeight);
		buttonMap.put("title", lastElement(levelPanel));
		achievementsMap.put("title", lastElement(levelPanel));
		leaderboardsMap.put("title", lastElement(levelPanel));
		flashMap.put("title", lastElement(levelPanel));

		addText(levelPanel, level.hint, smallDescHeight * 0.35f, R.color.black, Gravity.CENTER_HORIZONTAL, regionLeft + smallDescPad, smallDescTop, previewWidth + smallDescPad * 2.0f, smallDescHeight);
		buttonMap.put("description", lastElement(levelPanel));

		float iconHeight = panelHeight * 0.08f;
		float boxTop = smallDescTop + smallDescHeight - 0.01f * panelHeight;

		// Empty and filled stars share one spot, so hiding the filled star shows the empty one. (i
		// - 1) centres the three stars, with 1.3 icon widths between centres.
		for(i = 0; i < 3; i++)
		{
			float starLeft = regionLeft + (regionWidth - iconHeight)/2.0f + (i-1) * iconHeight * 1.3f;
		
			addImage(levelPanel, "rankstarempty", starLeft, boxTop, iconHeight, iconHeight);
			buttonMap.put("emptyStar" + i, lastElement(levelPanel));
			
			addImage(levelPanel, "rankstarcomplete", starLeft, boxTop, iconHeight, iconHeight);
			buttonMap.put("star" + i, lastElement(levelPanel));
		}

		float statsBoxTop = boxTop + iconHeight + 0.006f * panelHeight;
		float textSize = 0.04f * panelHeight * 0.9f;
		float labelHeight = panelHeight * 0.05f;
		float shareButtonSize = 0.06f * panelHeight;
		float logInButtonHeight = panelHeight * 0.055f;
		
		// refreshLevelPanel replaces these score texts with the level's values.
		addText(levelPanel, "Last Score:", textSize, R.color.black, Gravity.RIGHT, regionLeft, statsBoxTop, regionWidth * 0.5f, labelHeight);
		buttonMap.put("lastScoreText", lastElement(levelPanel));
		addText(levelPanel, "1765", textSize, R.color.black, Gravity.LEFT, regionLeft + 0.55f * regionWidth, statsBoxTop, regionWidth * 0.5f, labelHeight);
		buttonMap.put("lastScore", lastElement(levelPanel));
		addText(levelPanel, "High Score:", textSize, R.color.black, Gravity.RIGHT, regionLeft, statsBoxTop + labelHeight, regionWidth * 0.5f, labelHeight);
		buttonMap.put("highScoreText", lastElement(levelPanel));
		addText(levelPanel, "1965", textSize, R.color.black, Gravity.LEFT, regionLeft + 0.55f * regionWidth, statsBoxTop + labelHeight, regionWidth * 0.5f, labelHeight);
		buttonMap.put("highScore", lastElement(levelPanel));
		addText(levelPanel, "Friends Best:", textSize, R.color.black, Gravity.RIGHT, regionLeft, statsBoxTop + 2.0f * labelHeight, regionWidth * 0.5f, labelHeight);
		buttonMap.put("friendsBestText", lastElement(levelPanel));
		addText(levelPanel, "0", textSize, R.color.black, Gravity.LEFT, regionLeft + 0.55f * regionWidth, statsBoxTop + 2.0f * labelHeight, regionWidth * 0.5f, labelHeight);
		buttonMap.put("friendsBest", lastElement(levelPanel));
		
		float logInButtonWidth = regionWidth * 0.6f;
		// The log-in button and its flashing twin cover the friends-best row; refreshLevelPanel
		// hides the button once the player is logged in.
		addButton(levelPanel, "Log In", 29, "rankbar", (int)textSize, R.color.black, Gravity.CENTER_HORIZONTAL, regionLeft + (regionWidth - logInButtonWidth)/2.0f, statsBoxTop + 2.0f * labelHeight, logInButtonWidth, logInButtonHeight);
		buttonMap.put("logInButton", lastElement(levelPanel));
		lastElement(levelPanel).scaleType = ImageView.ScaleType.FIT_XY;
		addButton(levelPanel, "Log In", 29, "rankbar", (int)textSize, R.color.black, Gravity.CENTER_HORIZONTAL, regionLeft + (regionWidth - logInButtonWidth)/2.0f, statsBoxTop + 2.0f * labelHeight, logInButtonWidth, logInButtonHeight);
		buttonMap.put("logInButtonFlash", lastElement(levelPanel));
		lastElement(levelPanel).setVisibility(View.GONE);
		lastElement(levelPanel).scaleType = ImageView.ScaleType.FIT_XY;

		addText(levelPanel, "Submit Score:", (int)textSize, R.color.black, Gravity.RIGHT, regionLeft, statsBoxTop + 3.0f * labelHeight, regionWidth * 0.5f, labelHeight);
		buttonMap.put("submitScoreText", lastElement(levelPanel));

		addImageButton(levelPanel, 40, "fbbutton", regionLeft + 0.55f * regionWidth, statsBoxTop + 3.1f * labelHeight, shareButtonSize, shareButtonSize);
		buttonMap.put("facebookButton", lastElement(levelPanel));
		addImageButton(levelPanel, 39, "twbutton", regionLeft + 0.55f * regionWidth + 1.5f * shareButtonSize, statsBoxTop + 3.1f * labelHeight, shareButtonSize, shareButtonSize);
		buttonMap.put("twitterButton", lastElement(levelPanel));
		
		// An invisible play area over the top 70% of the card; onViewClick turns its tag 2 into 8
		// or 9 on neighbouring cards.
		addImageButton(levelPanel, 2, null, regionLeft, 0.0f, regionWidth, panelHeight * 0.7f);
				
		// The leaderboard and achievement buttons sit at the top right, each with a flashing twin
		// in the same spot.
		float smallButtonSize = regionWidth * 0.15f;
		float pad = textBoxPad * 0.25f;
		float pos1 = regionLeft + regionWidth - smallButtonSize - 2.0f*pad;
		float pos2 = regionLeft + regionWidth - 2.0f*smallButtonSize - 2.0f*pad;

		addImageButton(levelPanel, 25, "leaderboard_button", pos1, pad, smallButtonSize, smallButtonSize);
		buttonMap.put("leaderboardStoryButton", lastElement(levelPanel));
		achievementsMap.put("leaderboardStoryButton", lastElement(levelPanel));
		leaderboardsMap.put("leaderboardStoryButton", lastElement(levelPanel));
		flashMap.put("leaderboardStoryButton", lastElement(levelPanel));
		addImageButton(levelPanel, 25, "leaderboard_button", pos1, pad, smallButtonSize, smallButtonSize);
		buttonMap.put("leaderboardStoryButtonFlash", lastElement(levelPanel));
		lastElement(levelPanel).setColorFilter(R.color.achievementLocked);
		addImageButton(levelPanel, 24, "achievements_button", pos2, pad, smallButtonSize, smallButtonSize);
		buttonMap.put("achievementsButton", lastElement(levelPanel));
		addImageButton(levelPanel, 24, "achievements_button", pos2, pad, smallButtonSize, smallButtonSize);
		buttonMap.put("achievementsButtonFlash", lastElement(levelPanel));
		lastElement(levelPanel).setColorFilter(R.color.achievementLocked);
				
		// Both sub-views fill the space under the title.
		buildAchievementsPanel(levelPanel, achievementsMap, panelHeight - titleHeight - titleTop, titleTop + titleHeight, regionLeft, regionWidth);
		buildLeaderboardPanel(levelPanel, leaderboardsMap, flashMap, panelHeight, titleTop + titleHeight, regionLeft, regionWidth, titleHeight, panelHeight - titleHeight - titleTop);

		// The chain image overhangs the card slightly and is shown only for locked levels.
		addImage(levelPanel, "chain", regionLeft - 0.055f * regionWidth, 0, regionWidth + 0.08f * regionWidth, panelHeight);
		buttonMap.put("lock", lastElement(levelPanel));
		achievementsMap.put("lock", lastElement(levelPanel));

	}
	
	public void fillLeaderboardRow(LeaderboardEntry ls, LayoutGroup group, int rank, int index, int totalRows, float panelHeight, boolean isFriends)
	{
		// Row index places a row at rowHeight * index. Columns are 30% rank, 41% name and 25%
		// score, with 2% gaps, and the text is 78% of the row height.
		float rowHeight = panelHeight / totalRows;
		float rankWidth = group.bounds.width() * 0.3f;
		float nameWidth = group.bounds.width() * 0.41f;
		float scoreWidth = group.bounds.width() * 0.25f;
		
		float textSize = rowHeight * 0.78f;
		
		// Rows are tinted for the player (entryType 2) or a friend (1) only in lists of more than
		// two rows, so the two-row own-score boxes are never tinted.
		if(ls != null && totalRows > 2)
		{
			if(ls.entryType == 2)
			{
				addColorRect(group, R.color.youColor, 0.0f, rowHeight*index, group.bounds.width(), rowHeight);
			}
			else if(ls.entryType == 1)
			{
				addColorRect(group, R.color.friendColor, 0.0f, rowHeight*index, group.bounds.width(), rowHeight);
			}
		}
		
		// A null entry with rank 0 draws a blank rank, "..." as the name and no score; it forms
		// the first row of the own-score boxes. A negative entryType, as in the unloaded dummy
		// entry, shows "?" for rank and score under the name You.
		String t = "";
		if(rank > 0)
		{
			t = ""+rank;
		}
		
		if(ls != null && ls.entryType < 0)
		{
			t = "?";
		}
		addText(group, t, textSize, R.color.black, Gravity.RIGHT, 0.0f, rowHeight*index, rankWidth, rowHeight);
		float currPos = 0.0f + (group.bounds.width() * 0.02f + rankWidth);
		
		t = "...";
		if(ls != null && ls.entryType == 2)
		{
			t = "You";
		}
		else if(ls != null)
		{
			t = ls.name;
		}
		if(ls != null && ls.entryType < 0)
		{
			t = "You";
		}
		addText(group, t, textSize, R.color.black, Gravity.LEFT, currPos, rowHeight*index, nameWidth, rowHeight);
		lastElement(group).setEllipsize(TextUtils.TruncateAt.END);
		currPos += (group.bounds.width() * 0.02f + nameWidth);
		
		t = "";
		if(ls != null)
		{
			t = ""+ls.score;
		}
		if(ls != null && ls.entryType < 0)
		{
			t = "?";
		}
		addText(group, t, textSize, R.color.black, Gravity.LEFT, currPos, rowHeight*index, scoreWidth, rowHeight);

	}
	
	public void toggleMoreScores(boolean animate)
	{
		// Nothing expands unless the network is up and both the world and friends lists are loaded
		// for this level and mode, so callers cannot assume moreScoresShown flipped. Collapsing
		// always runs, so the card's layout is restored.
		if(!moreScoresShown && (!gameState.isNetworkAvailable() || !gameState.isLeaderboardLoaded(gameState.currentLevel, false, gameState.hardcoreMode) || !gameState.isLeaderboardLoaded(gameState.currentLevel, true, gameState.hardcoreMode)))
		{
			return;
		}

		// animating blocks taps until animateLeaderboardPanels reaches the end. Both pages reset,
		// so scrolling starts from the top.
		animating = true;
		moreScoresShown = !moreScoresShown;
		leaderboardPage = 0;
		friendsPage = 0;
		
		// Animated toggles run over 0.4 s as eight 50 ms steps. Without animation the delay is 0
		// and everything moves in one step.
		float animDelay = 0.4f;
        if(!animate)
        {
        	animDelay = 0;
        }
        
        int levelIndex = centerPanel.getIndex();
        HashMap buttonMap = (HashMap)storyPanelLeaderboards.get(levelIndex);

        if(moreScoresShown)
        {
            ((ViewElement)buttonMap.get("moreScoreButton")).setImage("lessscores_button");
        }
        else
        {
            ((ViewElement)buttonMap.get("moreScoreButton")).setImage("morescores_button");
        }
        
        Animation anim;
        
        boolean fadeIn = !moreScoresShown;
        
        ArrayList elements;
        ArrayList translate;
        
        // Widgets listed in storyPanelStats, plus the no-connection text, stay as they are. Every
        // other leaderboard widget fades out on expand and fades in on collapse.
        for(Iterator<String> it = buttonMap.keySet().iterator(); it.hasNext();)
        {
            String key = it.next();			
			
			if(!((HashMap)storyPanelStats.get(levelIndex)).containsKey(key) && !key.equals("noInternetConnection"))
			{
				if(animate)
				{
	        		anim = fadeAnimation(animDelay, fadeIn);

	        		((ViewElement)buttonMap.get(key)).view.startAnimation(anim);
				}
	        	
	        	if(!animate)
	        	{
	        		((ViewElement)buttonMap.get(key)).view.clearAnimation();
	        	}
			}
        }

		// Both lists are refilled with their first 13 rows, whether the lists are expanding or
		// collapsing.
		populateLeaderboardRows(gameState.getLeaderboard(gameState.currentLevel, false, gameState.hardcoreMode), ((ViewElement)buttonMap.get("leaderboardArea")).group, 0, entriesPerPage, entriesPerPage, false);
		populateLeaderboardRows(gameState.getLeaderboard(gameState.currentLevel, true, gameState.hardcoreMode), ((ViewElement)buttonMap.get("friendsArea")).group, 0, entriesPerPage, entriesPerPage, true);
        
		float width;
		float height;

		// The widgets in elements move up by 40% of the screen height, or back down on collapse.
		// The two list areas in translate also grow or shrink by the same amount, and
		// touchListener is attached so they receive the up/down swipes.
		elements = new ArrayList();
		elements.add((ViewElement)buttonMap.get("title"));
		elements.add((ViewElement)buttonMap.get("worldIcon"));
		elements.add((ViewElement)buttonMap.get("friendsIcon"));
		elements.add((ViewElement)buttonMap.get("worldPos"));
		elements.add((ViewElement)buttonMap.get("friendsPos"));
		elements.add((ViewElement)buttonMap.get("leaderboardArea"));
		elements.add((ViewElement)buttonMap.get("friendsArea"));
		
		translate = new ArrayList();
		translate.add((ViewElement)buttonMap.get("leaderboardArea"));
		translate.add((ViewElement)buttonMap.get("friendsArea"));
		
		((ViewElement)buttonMap.get("leaderboardArea")).group.layout.setOnTouchListener(touchListener);
		((ViewElement)buttonMap.get("friendsArea")).group.layout.setOnTouchListener(touchListener);

		// On an 800-pixel-high screen, an animated expand gives width -320, height 320 and eight
		// frames. Each step moves the items 40 up and grows the areas by 40, over 400 ms.
		width = app.getScreenSize().height() * 0.4f;
		height = app.getScreenSize().height() * 0.4f;
		float frames = animDelay/0.05f;
		if(frames == 0)
		{
			frames = 1.0f;
		}
		if(moreScoresShown)
		{
			width *= -1.0f;
		}
		else
		{
			height *= -1.0f;
		}
		animateLeaderboardPanels(0.05f, elements, translate, width, height, 0.0f, 0.0f, width/frames, height/frames);
		
	}
	
	public void scrollLeaderboard(boolean isFriends, int direction)
	{
		// direction is +1 for forward and -1 for back; offset is the page before the move.
		ArrayList list = gameState.getLeaderboard(gameState.currentLevel, isFriends, gameState.hardcoreMode);
		int offset = leaderboardPage;
		if(isFriends)
		{
			offset = friendsPage;
		}
		
        int levelIndex = centerPanel.getIndex();
        HashMap buttonMap = (HashMap)storyPanelLeaderboards.get(levelIndex);

		ViewElement cVE = (ViewElement)buttonMap.get("leaderboardArea");

        if(isFriends)
        {
            cVE = (ViewElement)buttonMap.get("friendsArea");
        }
		
		// Scrolling back from page 0 collapses the lists instead of scrolling.
		if(direction < 0 && !isFriends && leaderboardPage == 0 ||  direction < 0 && isFriends && friendsPage == 0)
		{
			toggleMoreScores(true);
		}
		else if(direction <= 0 || !gameState.isLeaderboardComplete(gameState.currentLevel, isFriends, gameState.hardcoreMode) || list.size() > (offset+1) * entriesPerPage)
		{
			// A forward move needs either more loaded rows than the current page holds or an
			// incomplete list; a complete list with nothing past this page ignores the swipe.
			// Going forward past the loaded rows of an incomplete list shows the progress
			// indicator and keeps the page, and handleLeaderboardScroll retries the move later.
			if(direction > 0 && list.size() <= (offset+1) * entriesPerPage)
			{
				if(!gameState.isLeaderboardComplete(gameState.currentLevel, isFriends, gameState.hardcoreMode))
				{
					cVE.group.showProgress();
				}
			}
			else
			{
				if(direction < 0)
				{
					cVE.group.hideProgress();
				}

				// Fetch the next block of scores before the loaded ones run out
				if(direction > 0 && !gameState.isLeaderboardComplete(gameState.currentLevel, isFriends, gameState.hardcoreMode) && offset % 15 == 7)
				{
					// Triggers on pages 7, 22, 37 and so on. Page 7 asks for entries pageSize to 2
					// * pageSize, and page 22 for 2 * pageSize to 3 * pageSize. offset / 15 is
					// already integer division.
					gameState.loadLeaderboardRange(gameState.currentLevel, isFriends, gameState.hardcoreMode, gameState.pageSize * ((int)(Math.floor(offset/15)+1)), gameState.pageSize * ((int)(Math.floor(offset/15)+2)));
				}

				if(isFriends)
				{
					friendsPage += direction;
				}
				else
				{
					leaderboardPage += direction;
				}
				
				// Two pages are drawn and slid by one page. Forward from page 0 draws entries 0 to
				// 25 and slides from 0 to -13 rows, leaving entries 13 to 25 in view. Back from
				// page 1 draws the same rows and slides from -13 rows to 0. A short list shortens
				// rowCount, possibly to no rows.
				int startIndex = ((direction < 0 ? -1 : 0) + offset) * entriesPerPage;
				int rowCount = entriesPerPage * 2;
				if(list.size() < startIndex + rowCount)
				{
					rowCount = list.size() - startIndex;
				}
				populateLeaderboardRows(list, cVE.group, startIndex, rowCount, entriesPerPage * 2, isFriends);
				
				float fromY = rowHeight * entriesPerPage * -1.0f;
				float toY;
				if(direction < 0)
				{
					toY = 0.0f;
				}
				else
				{
					toY = fromY;
					fromY = 0.0f;
				}
				Animation anim = new TranslateAnimation(0.0f, 0.0f, fromY, toY);
				anim.setDuration(300);
				anim.setFillAfter(true);
				// One animation object drives every row so they move together, and fillAfter holds
				// them at the end position.
				for(Iterator rowIt = cVE.group.children.iterator(); rowIt.hasNext();)
				{
					((ViewElement)rowIt.next()).view.startAnimation(anim);
				}
			}
		}
	}
	
	/**
	 * Returns the height that keeps the aspect ratio at the given width, the reverse of
	 * imageWidthForHeight.
	 */
	public float imageHeightForWidth(String imageName, float width)
	{
		Rect imageBounds = gameState.getImageBounds(gameState.getImage(imageName));
		float imageScale = width / (float)imageBounds.width();
		float height = (float)imageBounds.height() * imageScale;
		return height;
	}
	
	public void showRandomTip()
	{
		Random rand = new Random();
		// Draws again until the tip differs from the last one, then swaps tips that cannot apply.
		// The store tip (0) becomes 2 when ads are off, and the account tip (1) becomes 2 when the
		// player is logged in; if that swap lands on the last tip, 3 is used. With last tip 2 and
		// a draw of 0 while ads are off, the result is 3.
		int tip = rand.nextInt(tipMessages.size());
				
		while(tip == lastTipIndex)
		{
			tip = rand.nextInt(tipMessages.size());
		}
		
		if(tip == 0 && !gameState.adsEnabled)
		{
			tip = 2;
		}
		else if(tip == 1 && gameState.loggedIn)
		{
			tip = 2;
		}
		
		if(tip == lastTipIndex)
		{
			tip = 3;
		}
		
		// One draw in a thousand replaces the tip with the special message, whose action is 4;
		// otherwise the info bar gets the tip's own action.
		int displayID = rand.nextInt(1000);
		lastTipIndex = tip;
		
		String note = (String)tipMessages.get(tip);
		int buttonID = (Integer)tipActions.get(tip);
		
		if(displayID == 476)
		{
			note = "Gandhi rules!!\nTap to find out why.";
			buttonID = 4;
		}
		
		tipText.setText(note);
		infoBarButton.setTag(buttonID);
	}
	
	/**
	 * A left swipe goes forward: the next menu page on tag 1, the next level on tag 2.
	 */
	@Override
	public void onSwipeLeft(int swipeTag)
	{
		if(swipeTag == 1) //Main menu
		{
			onItemSelected(6);
		}
		else if(swipeTag == 2) //Level panels
		{
			onItemSelected(8);
		}
	}
	
	public void refreshLevelPanel(int levelIndex, int panelIndex)
	{
		int i;
		int visA;
		int visB;
		int visC;
		PlayerSettings level = (PlayerSettings)gameState.levels.get(levelIndex);
		
		LayoutGroup levelPanel = (LayoutGroup)storyPanels.get(panelIndex);
		// Keeps the card's index equal to its place in the parallel widget lists, which other
		// methods read back through getIndex().
		levelPanel.setIndex(panelIndex);
		HashMap buttonMap = (HashMap)storyPanelButtons.get(panelIndex);
		HashMap achievementsMap = (HashMap)storyPanelAchievements.get(panelIndex);
		HashMap leaderboardsMap = (HashMap)storyPanelLeaderboards.get(panelIndex);
		
		// visA, visB and visC are the visibility of the story, achievement and leaderboard widget
		// sets; exactly one set is visible, story by default.
		visA = View.VISIBLE;
		visB = View.GONE;
		visC = View.GONE;

		if(achievementsMode)
		{
			visA = View.GONE;
			visB = View.VISIBLE;
			visC = View.GONE;
		}
		else if(leaderboardMode)
		{
			visA = View.GONE;
			visB = View.GONE;
			visC = View.VISIBLE;
		}
				
		// Story widgets that also belong to the achievement set (background, preview, badge,
		// title, corner button, lock) stay visible. The next two loops likewise keep visible any
		// widget whose key is also a story key.
		for(Iterator<String> groupIt = buttonMap.keySet().iterator(); groupIt.hasNext();)
		{
			int visibilityLevel = visA;

			String key = groupIt.next();

			if(achievementsMap.containsValue(buttonMap.get(key)))
			{
				visibilityLevel = View.VISIBLE;
			}
			
			((ViewElement)buttonMap.get(key)).setVisibility(visibilityLevel);
		}

		for(Iterator<String> groupIt = achievementsMap.keySet().iterator(); groupIt.hasNext();)
		{
			int visibilityLevel = visB;

			String key = groupIt.next();

			if(buttonMap.containsValue(buttonMap.get(key)))
			{
				visibilityLevel = View.VISIBLE;
			}
			
			((ViewElement)achievementsMap.get(key)).setVisibility(visibilityLevel);
		}

		for(Iterator<String> groupIt = leaderboardsMap.keySet().iterator(); groupIt.hasNext();)
		{
			int visibilityLevel = visC;

			String key = groupIt.next();

			if(buttonMap.containsValue(buttonMap.get(key)))
			{
				visibilityLevel = View.VISIBLE;
			}
			
			((ViewElement)leaderboardsMap.get(key)).setVisibility(visibilityLevel);
		}

		// Hardcore mode swaps the card background image.
		if(gameState.hardcoreMode)
		{
			((ViewElement)buttonMap.get("background")).setImage("hclevelselect");
		}
		else
		{
			((ViewElement)buttonMap.get("background")).setImage("levelselect");
		}

		((ViewElement)buttonMap.get("preview")).setImage(level.firstSegment.toLowerCase() + "preview");
		((ViewElement)buttonMap.get("title")).setText(level.title);
		((ViewElement)buttonMap.get("description")).setText(level.hint);
		
		// On non-tablets, the level's note replaces its hint.
		if(!app.tablet)
		{
			((ViewElement)buttonMap.get("description")).setText(level.note);
		}
		
		((ViewElement)buttonMap.get("lastScore")).setText(""+level.getLastScore());
		((ViewElement)buttonMap.get("highScore")).setText(""+level.getBestScore());
		// Reminder flashes appear only in the story view of unlocked levels.
		setFlashVisible("leaderboardStoryButton", buttonMap, gameState.leaderboardsFlashing && !achievementsMode && !leaderboardMode && level.isLevelUnlocked());
		setFlashVisible("achievementsButton", buttonMap, gameState.achievementsFlashing && !achievementsMode && !leaderboardMode && level.isLevelUnlocked());


		if(gameState.loggedIn)
		{
			setFlashVisible("logInButton", buttonMap, false);
			((ViewElement)buttonMap.get("logInButton")).setVisibility(View.GONE);

			// Friends best takes the top friends entry, skipping the player when the player leads
			// and someone else is listed. With the player first at 900 and a friend second at 800,
			// it shows 800 with that friend's name; a list holding only the player shows the score
			// with (You). If the list is not loaded, the text is left unchanged.
			if(gameState.isLeaderboardLoaded(levelIndex, true, gameState.hardcoreMode))
			{
				LeaderboardEntry te = null;
				ArrayList list = gameState.getLeaderboard(levelIndex, true, gameState.hardcoreMode);
				
				if(list.size() > 0)
				{
					if(((LeaderboardEntry)list.get(0)).entryType == 2 && list.size() > 1)
					{
						te = (LeaderboardEntry)list.get(1);
					}
					else
					{
						te = (LeaderboardEntry)list.get(0);
					}
				}
				
				if(te != null)
				{
					String name = te.name;
					if(te.entryType == 2)
					{
						name = "You";
					}
					((ViewElement)buttonMap.get("friendsBest")).setText(te.score + " (" + name + ")");
				}
				else
				{
					((ViewElement)buttonMap.get("friendsBest")).setText("0");
				}
			}
		}
		else
		{
			((ViewElement)buttonMap.get("logInButton")).setVisibility(View.VISIBLE);
			// Logged out, the log-in button covers friends best. It flashes only online and is
			// greyed offline.
			if(gameState.isNetworkAvailable())
			{
				setFlashVisible("logInButton", buttonMap, gameState.logInButtonFlashing && !achievementsMode && !leaderboardMode && level.isLevelUnlocked());
				((ViewElement)buttonMap.get("logInButton")).setColorFilter(Color.WHITE);
				((ViewElement)buttonMap.get("logInButton")).setTextColor(R.color.black);
			}
			else
			{
				setFlashVisible("logInButton", buttonMap, false);
				((ViewElement)buttonMap.get("logInButton")).setColorFilter(R.color.achievementLocked);
				((ViewElement)buttonMap.get("logInButton")).setTextColor(R.color.transparentBlack);
			}
			((ViewElement)buttonMap.get("friendsBest")).setText("0");
		}

		// The log-in button belongs to the story view only.
		if(achievementsMode || leaderboardMode)
		{
			((ViewElement)buttonMap.get("logInButton")).setVisibility(View.GONE);
		}

		// In achievement or leaderboard view the corner button shows the story image, because
		// action 25 returns to story from either view.
		if(achievementsMode || leaderboardMode)
		{
			((ViewElement)buttonMap.get("leaderboardStoryButton")).setImage("storymode_button");
		}
		else
		{
			((ViewElement)buttonMap.get("leaderboardStoryButton")).setImage("leaderboard_button");
		}


		ViewElement activeBit = (ViewElement)buttonMap.get("complete");

		// isCompleted() drives the "complete" badge. The score-share actions 39 and 40 use the
		// same flag to pick a score message over the generic one.
		if(level.isCompleted())
		{
			activeBit.setVisibility(View.VISIBLE);
		}
		else
		{
			activeBit.setVisibility(View.GONE);
		}
		
		// Stars and the ranked high score appear only in story view. The high score reads "best
		// (rank)" when the player has a ranked entry; startScoreCount later reads only the part
		// before " (".
		if(!achievementsMode && !leaderboardMode)
		{
			for(i = 0; i < 3; i++)
			{
				activeBit = (ViewElement)buttonMap.get("star" + i);
				if(i < level.getStarRating())
				{
					activeBit.setVisibility(View.VISIBLE);
				}
				else
				{
					activeBit.setVisibility(View.GONE);
				}
				
			}
		
			LeaderboardEntry yTE = gameState.getPlayerEntry(levelIndex, gameState.hardcoreMode);

			if(yTE.entryType == 2)
			{
                ((ViewElement)buttonMap.get("highScore")).setText(level.getBestScore() + " (" + gameState.formatRank(yTE.worldRank) + ")");
			}
		}		
		
		// Progress indicators are cleared first, then shown again only when either list is still
		// missing and the network is up.
		if(leaderboardMode)
		{
	        LeaderboardEntry yTE;
	        
			((ViewElement)leaderboardsMap.get("leaderboardArea")).group.hideProgress();
			((ViewElement)leaderboardsMap.get("friendsArea")).group.hideProgress();
	        
			if(!(gameState.isLeaderboardLoaded(levelIndex, false, gameState.hardcoreMode) && gameState.isLeaderboardLoaded(levelIndex, true, gameState.hardcoreMode)))
			{
				if(gameState.isNetworkAvailable())
				{
					((ViewElement)leaderboardsMap.get("leaderboardArea")).group.showProgress();
					((ViewElement)leaderboardsMap.get("friendsArea")).group.showProgress();
					((ViewElement)leaderboardsMap.get("noInternetConnection")).setVisibility(View.GONE);
				}		       
				else
		        {
					((ViewElement)leaderboardsMap.get("noInternetConnection")).setVisibility(View.VISIBLE);
				}
				// Until both lists load, each own-score box shows a blank row and a "?" row for
				// You, and both rank bar positions read "?".
				LeaderboardEntry dummyTE = new LeaderboardEntry();
				dummyTE.entryType = -1;

		        ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group.clearElements();
				fillLeaderboardRow(null, ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group, 0, 0, 2, ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group.bounds.height(), false);
				fillLeaderboardRow(dummyTE, ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group, 1, 1, 2, ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group.bounds.height(), false);

		        ((ViewElement)leaderboardsMap.get("yourFriendsArea")).group.clearElements();
				fillLeaderboardRow(null, ((ViewElement)leaderboardsMap.get("yourFriendsArea")).group, 0, 0, 2, ((ViewElement)leaderboardsMap.get("yourFriendsArea")).group.bounds.height(), true);
				fillLeaderboardRow(dummyTE, ((ViewElement)leaderboardsMap.get("yourFriendsArea")).group, 1, 1, 2, ((ViewElement)leaderboardsMap.get("yourFriendsArea")).group.bounds.height(), true);

				((ViewElement)leaderboardsMap.get("rankBarWorldPos")).setText("?");
				((ViewElement)leaderboardsMap.get("rankBarFriendsPos")).setText("?");
			}
			else
			{
				((ViewElement)leaderboardsMap.get("noInternetConnection")).setVisibility(View.GONE);

				// toggleMoreScores and scrollLeaderboard fill the expanded lists, so only the
				// collapsed view gets its top four rows here.
				if(!moreScoresShown)
				{
					populateLeaderboardRows(gameState.getLeaderboard(levelIndex, false, gameState.hardcoreMode), ((ViewElement)leaderboardsMap.get("leaderboardArea")).group, 0, friendRowsVisible, friendRowsVisible, false);
					populateLeaderboardRows(gameState.getLeaderboard(levelIndex, true, gameState.hardcoreMode), ((ViewElement)leaderboardsMap.get("friendsArea")).group, 0, friendRowsVisible, friendRowsVisible, true);
				}	

				// A ranked player entry fills the own-score boxes with the world and friends
				// ranks; otherwise they get the same "?" rows as the unloaded case.
				yTE = gameState.getPlayerEntry(levelIndex, gameState.hardcoreMode);
				if(yTE.entryType == 2)
				{
			        ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group.clearElements();
					fillLeaderboardRow(null, ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group, 0, 0, 2, ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group.bounds.height(), false);
					fillLeaderboardRow(yTE, ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group, yTE.worldRank, 1, 2, ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group.bounds.height(), false);
					
					((ViewElement)leaderboardsMap.get("yourFriendsArea")).group.clearElements();
					fillLeaderboardRow(null, ((ViewElement)leaderboardsMap.get("yourFriendsArea")).group, 0, 0, 2, ((ViewElement)leaderboardsMap.get("yourFriendsArea")).group.bounds.height(), true);
					fillLeaderboardRow(yTE, ((ViewElement)leaderboardsMap.get("yourFriendsArea")).group, yTE.friendsRank, 1, 2, ((ViewElement)leaderboardsMap.get("yourFriendsArea")).group.bounds.height(), true);
					
					((ViewElement)leaderboardsMap.get("rankBarWorldPos")).setText(gameState.formatRank(yTE.worldRank));
					((ViewElement)leaderboardsMap.get("rankBarFriendsPos")).setText(gameState.formatRank(yTE.friendsRank));
				}
				else
				{
					LeaderboardEntry dummyTE = new LeaderboardEntry();
					dummyTE.entryType = -1;

			        ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group.clearElements();
					fillLeaderboardRow(null, ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group, 0, 0, 2, ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group.bounds.height(), false);
					fillLeaderboardRow(dummyTE, ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group, 1, 1, 2, ((ViewElement)leaderboardsMap.get("yourLeaderboardArea")).group.bounds.height(), false);

			        ((ViewElement)leaderboardsMap.get("yourFriendsArea")).group.clearElements();
					fillLeaderboardRow(null, ((ViewElement)leaderboardsMap.get("yourFriendsArea")).group, 0, 0, 2, ((ViewElement)leaderboardsMap.get("yourFriendsArea")).group.bounds.height(), true);
					fillLeaderboardRow(dummyTE, ((ViewElement)leaderboardsMap.get("yourFriendsArea")).group, 1, 1, 2, ((ViewElement)leaderboardsMap.get("yourFriendsArea")).group.bounds.height(), true);

					((ViewElement)leaderboardsMap.get("rankBarWorldPos")).setText("?");
					((ViewElement)leaderboardsMap.get("rankBarFriendsPos")).setText("?");
				}
			}
		}

		// The achievement view always starts on slots 0 to 2. A locked achievement uses its locked
		// text and icon and the locked tint.
		if(achievementsMode)
		{
			achievementsExpanded = true;
			
			for(i = 0; i < 6; i++)
			{
				AchievementData ad = gameState.getAchievement(levelIndex, i, gameState.hardcoreMode);
				((ViewElement)achievementsMap.get("achieveTitle" + i)).setText(ad.title);
				String desc = ad.lockedDescription;
				String icon = ad.lockedImage;
				int color;
				if(ad.unlocked)
				{
					desc = ad.unlockedDescription;
					icon = ad.unlockedImage;
					color = Color.WHITE;
				}
				else
				{
					color = R.color.achievementLocked;
				}
				((ViewElement)achievementsMap.get("achieveDesc" + i)).setText(desc);
				((ViewElement)achievementsMap.get("achieveIm" + i)).setImage(icon);
				((ViewElement)achievementsMap.get("achieveIm" + i)).setColorFilter(color);
				if(i > 2)
				{
					((ViewElement)achievementsMap.get("achieveTitle" + i)).setVisibility(View.GONE);
					((ViewElement)achievementsMap.get("achieveDesc" + i)).setVisibility(View.GONE);
					((ViewElement)achievementsMap.get("achieveIm" + i)).setVisibility(View.GONE);
				}
			}
			
			((ViewElement)achievementsMap.get("upDownButton")).setImage("arrowdown_button");
		}

		// A level whose isLevelUnlocked() is false is drawn greyed with the chain over it, except in the
		// leaderboard view. Action 2 also refuses to play it.
		if(!level.isLevelUnlocked() && !leaderboardMode)
		{
			for(Iterator groupIt = levelPanel.children.iterator(); groupIt.hasNext();)
			{
				((ViewElement)groupIt.next()).setColorFilter(R.color.greyOut);
			}
			((ViewElement)buttonMap.get("lock")).setVisibility(View.VISIBLE);

		}
		else
		{
			// Restores each widget's own tint, using white where the stored tint is the grey one,
			// so tints set elsewhere, such as flash and locked tints, survive the unlock.
			for(Iterator groupIt = levelPanel.children.iterator(); groupIt.hasNext();)
			{
				ViewElement cVE = (ViewElement)groupIt.next();
				int color = Color.WHITE;
				if(cVE.tintColor != R.color.greyOut)
				{
					color = cVE.tintColor;
				}
				
				cVE.setColorFilter(color);
			}				
			((ViewElement)buttonMap.get("lock")).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same setup as playVideo, but the named video is shown through showVideoOverlay. Actions 1
	 * and 27 use it for the start video while that video is still unseen.
	 */
	public void playVideoOnce(String videoName)
	{
		setScreenLayout(R.layout.game);
		if(videoView == null)
		{
			videoView = new ShootingRangeView(getContext(), this);
		}
		videoShowing = true;
		RelativeLayout r = (RelativeLayout)(app.activity.findViewById(R.id.video));
		r.setClipChildren(false);
		r.addView(videoView);
		videoView.showVideoOverlay(videoName, false);
	}
	
	/**
	 * Returns a card to the pool; resetAnimations calls this with the card that left the centre.
	 */
	public void removeUsedButton(LayoutGroup buttonPanel)
	{
		if(usedStoryPanels != null)
		{
			usedStoryPanels.remove(buttonPanel);
		}
	}
	
	public void changeLevel(boolean isRight)
	{
		LayoutGroup nextPanel;
		int nextIndex;
		int panel;
		
		// At either end of the level list nothing happens.
		if((isRight && gameState.currentLevel < gameState.levels.size() - 1) || (!isRight && gameState.currentLevel > 0))
		{
			if(isRight)
			{
				gameState.playSoundEffect("ui_goright", false);
			}
			else
			{
				gameState.playSoundEffect("ui_goleft", false);
			}
			nextPanel = null;
			nextIndex = -1;
			panel = 0;
			
			// Moving right, the new right neighbour is currentLevel + 1 after the increment;
			// moving left, the new left neighbour is currentLevel - 1. That card comes from the
			// pool, or is null at the list's ends, and goes to the base class with side 0 for
			// right and 1 for left.
			if(isRight)
			{
				panel = 0;
				gameState.currentLevel++;
				

				if(gameState.currentLevel < gameState.levels.size() - 1)
				{
					nextIndex = gameState.currentLevel+1;
				}
			}
			else
			{
				panel = 1;
				gameState.currentLevel--;

				if(gameState.currentLevel > 0)
				{
					nextIndex = gameState.currentLevel-1;
				}
			}

			if(nextIndex >= 0)
			{
				int index = getFreeStoryPanelIndex();
				refreshLevelPanel(nextIndex, index);
				nextPanel = (LayoutGroup)storyPanels.get(index);
			}
			
			showPanelSlideDual(nextPanel, panel, 0.5f, levelWidth);
			
		}
	}
	
	public void buildLogoPanel()
	{
		logoPanel = createPanel(app.getScreenSize().height() * 0.3f);
		addImage(logoPanel, "logo", 0, 0, app.getScreenSize().width(), logoPanel.bounds.height());		
		// The store title image covers the logo at the same size and is shown only while the store
		// is open.
		addImage(logoPanel, "storetitle", 0, 0, app.getScreenSize().width(), logoPanel.bounds.height());
		float imageHeight = app.getScreenSize().height() * 0.1f;
		float buttonWidth = imageWidthForHeight("backbutton", imageHeight);
		storeTitleImage = lastElement(logoPanel);
		storeTitleImage.setVisibility(View.GONE);
		// The store title image above becomes storeTitleImage, hidden until the store opens. The
		// real back button shares action 11, and its tag is changed per screen.
		addImageButton(logoPanel, 11, "backbutton", 0, 0, buttonWidth, imageHeight);
		backButton = lastElement(logoPanel);
		backButton.setVisibility(View.GONE);

		// The audio button is a fixed 50 by 50 pixels at the top right and does not scale with the
		// screen.
		addImageButton(logoPanel, 3, "audio_on_button", app.getScreenSize().width()-50, 0, 50, 50);
		audioButton = lastElement(logoPanel);

		if(!gameState.soundOn)
		{
			audioButton.setImage("audio_off_button");
		}
	}
	
	@Override
	public void onSwipeUp(int swipeTag)
	{
		if(swipeTag == 2) //Level panels
		{
			if(leaderboardMode)
			{
		        int levelIndex = centerPanel.getIndex();
		        HashMap buttonMap = (HashMap)storyPanelLeaderboards.get(levelIndex);

		        // An up swipe on collapsed leaderboards expands them; once expanded, it scrolls
		        // forward whichever list was touched. In the achievement view it flips halves only
		        // from the expanded state.
		        if(leaderboardMode && !moreScoresShown)
				{
	    			onItemSelected(28);
				}
				else if(leaderboardMode && moreScoresShown && touchedView == ((ViewElement)buttonMap.get("leaderboardArea")).view)
				{
					scrollLeaderboard(false, 1);
				}
				else if(leaderboardMode && moreScoresShown && touchedView == ((ViewElement)buttonMap.get("friendsArea")).view)
				{
					scrollLeaderboard(true, 1);
				}
			}
			else if(achievementsMode && achievementsExpanded)
			{
				onItemSelected(46);
			}
		}
	}
	
	public void buildInfoBar()
	{
		infoBarPanel = createPanel(app.getScreenSize().height() * 0.25f);
		// The bar is 80% of the screen width and centred, and the arrows fill the 10% margins. On
		// a screen 1000 pixels wide the bar spans 100 to 900 and the arrows span 0 to 100 and 900
		// to 1000. Its tag 4 is replaced by showRandomTip.
		addImageButton(infoBarPanel, 4, "infobar", 0.1f * app.getScreenSize().width(), 0, 0.8f * app.getScreenSize().width(), infoBarPanel.bounds.height());		
		ViewElement infoBar = lastElement(infoBarPanel);
		infoBarButton = infoBar;
		addText(infoBarPanel, "Gandhi Rules!", 0.2f * infoBar.bounds.height(), R.color.black, Gravity.CENTER, infoBar.bounds.width() * 0.1f + infoBar.bounds.left, infoBar.bounds.top, 0.8f * infoBar.bounds.width(), 0.85f * infoBar.bounds.height());
		tipText = lastElement(infoBarPanel);
		addImageButton(infoBarPanel, 5, "prevbutton", 0, 0, infoBar.bounds.left, infoBarPanel.bounds.height());
		prevButton = lastElement(infoBarPanel);
		addImageButton(infoBarPanel, 6, "nextbutton", infoBar.bounds.width() + infoBar.bounds.left, 0, infoBar.bounds.left, infoBarPanel.bounds.height());
		nextButton = lastElement(infoBarPanel);
	}

	/**
	 * A down swipe on expanded lists scrolls the touched list back, which collapses the lists from
	 * page 0. In the achievement view it flips halves only from the collapsed state.
	 */
	@Override
	public void onSwipeDown(int swipeTag)
	{
		if(swipeTag == 2) //Level panels
		{
			if(leaderboardMode)
			{
		        int levelIndex = centerPanel.getIndex();
		        HashMap buttonMap = (HashMap)storyPanelLeaderboards.get(levelIndex);

				if(leaderboardMode && moreScoresShown && touchedView == ((ViewElement)buttonMap.get("leaderboardArea")).view)
				{
					scrollLeaderboard(false, -1);
				}
				else if(leaderboardMode && moreScoresShown && touchedView == ((ViewElement)buttonMap.get("friendsArea")).view)
				{
					scrollLeaderboard(true, -1);
				}
			}
			else if(achievementsMode && !achievementsExpanded)
			{
				onItemSelected(46);
			}
		}
	}
	
	/**
	 * Back button (action 7) on the left and mode button (19) on the right, each as wide as the
	 * back image at the bar height. The mode button has a hidden flashing twin in modeButtonMap.
	 */
	public void buildTopBar()
	{
		topBarPanel = createPanel(app.getScreenSize().height() * 0.02f, app.getScreenSize().height() * 0.1f);
		float height = topBarPanel.fullBounds.height();
		float buttonWidth = imageWidthForHeight("backbutton", height);
		addImageButton(topBarPanel, 7, "backbutton", 0, 0, buttonWidth, height);
		addImageButton(topBarPanel, 19, "modebutton", app.getScreenSize().width()-buttonWidth, 0, buttonWidth, height);
		modeButtonMap = new HashMap();
		modeButtonMap.put("modeButton", lastElement(topBarPanel));
		addImageButton(topBarPanel, 19, "modebutton", app.getScreenSize().width()-buttonWidth, 0, buttonWidth, height);
		modeButtonMap.put("modeButtonFlash", lastElement(topBarPanel));
		lastElement(topBarPanel).setVisibility(View.GONE);
	}
	
	/**
	 * Programmatic entry point: runs an action without the click sound.
	 */
	@Override
	public void onItemSelected(int commandTag)
	{
		handleAction(commandTag, false);
	}
	
	public void buildStoryPanels()
	{
		LayoutGroup levelPanel;
		HashMap buttonMap;
		HashMap achievementsMap;
		HashMap leaderboardsMap;
		HashMap flashMap;

		buildTopBar();
		
		storyPanels = new ArrayList();
		storyPanelButtons = new ArrayList();
		storyPanelAchievements = new ArrayList();
		storyPanelLeaderboards = new ArrayList();
		storyPanelStats = new ArrayList();
		
		// Four cards cover the centre, both neighbours and the card sliding in during changeLevel.
		// Each card's widget maps are appended at its index, which keeps all five lists aligned.
		for(int i = 0; i < 4; i++)
		{
			levelPanel = createPanel(app.getScreenSize().height() - topBarPanel.bounds.height());
			levelPanel.setIndex(i);
			buttonMap = new HashMap();
			achievementsMap = new HashMap();
			leaderboardsMap = new HashMap();
			flashMap = new HashMap();
			buildLevelPanel(levelPanel, buttonMap, achievementsMap, leaderboardsMap, flashMap);
			storyPanels.add(levelPanel);
			storyPanelButtons.add(buttonMap);
			storyPanelAchievements.add(achievementsMap);
			storyPanelLeaderboards.add(leaderboardsMap);
			storyPanelStats.add(flashMap);
		}		
		
	}
	
	/**
	 * Callers change currentMenuPage first; this shows that page sliding in from the given
	 * direction.
	 */
	public void slideMenuPage(int slideDir)
	{
		changeMenuPage(currentMenuPage, slideDir);
	}
	
	public void buildStorePanel()
	{
		storePanel = createPanel(app.getScreenSize().height() - logoPanel.bounds.height());
		
		// The background is half the panel width, centred with a quarter-width pad. The whole
		// background is the remove-ads purchase button (42).
		float backgroundWidth = storePanel.bounds.width() * 0.5f;
		float panelPadLeft = backgroundWidth * 0.5f;
		
		addImageButton(storePanel, 42, "storebuttonbackground", panelPadLeft, 0, backgroundWidth, storePanel.bounds.height());
		addImage(storePanel, "unlockfullgame", panelPadLeft + storePanel.bounds.width() * 0.1f, storePanel.bounds.height() * 0.07f, storePanel.bounds.width() * 0.3f, storePanel.bounds.height() * 0.5f);
		unlockFullGameButton = lastElement(storePanel);
		// When ads are already off, the full-game image shows its purchased state from the start.
		if(!gameState.adsEnabled)
		{
			unlockFullGameButton.setImage("unlockfullgame_purchased");
		}
		float buttonWidth = imageWidthForHeight("storebuttonbackground", storePanel.bounds.height());
		float removeAdsLeft = storePanel.bounds.width() * 0.25f + panelPadLeft - 0.5f * buttonWidth + 0.1f * buttonWidth;
		float removeAdsTop = storePanel.bounds.height() * 0.63f;
		float textWidth = buttonWidth - 0.2f * buttonWidth;
		float buttonHeight = storePanel.bounds.height() * 0.1f;

		addText(storePanel, "Remove Ads", buttonHeight * 0.95f, R.color.black, Gravity.CENTER_HORIZONTAL, removeAdsLeft, removeAdsTop, textWidth, buttonHeight);

		float statusTop = (float)(removeAdsTop + buttonHeight * 1.5);
		float statusHeight = storePanel.bounds.height() * 0.1f;
		// Status text under the Remove Ads label; action 52 sets it to the price or to Unlocked.
		addText(storePanel, "", statusHeight * 0.8f, R.color.black, Gravity.CENTER_HORIZONTAL, removeAdsLeft, statusTop, textWidth, statusHeight);
		removeAdsStatus = lastElement(storePanel);
		
		float buttonsHeight = storePanel.bounds.height() - (statusTop + statusHeight);
		
	}
	
	public int getFreeStoryPanelIndex()
	{
		int index;
		
		// The four story panels work as a pool. The first four calls hand out indexes 0 to 3 in
		// order, and later calls return the highest index not in usedStoryPanels. If every panel
		// is in use, 0 is returned without being marked.
		if(freeButtonCount >= storyPanels.size())
		{
			index = -1;
			for(int i = 0; i < storyPanels.size(); i++)
			{
				boolean isFound = false;
				for(Iterator it = usedStoryPanels.iterator(); it.hasNext();)
				{
					LayoutGroup usedPanel = (LayoutGroup)it.next();
					if(usedPanel == storyPanels.get(i))
					{
						isFound = true;
					}
				}
				
				if(!isFound)
				{
					index = i;
				}
			}
			
			// A panel handed out is marked used, so later calls skip it until resetStoryPanelIndex
			// or removeUsedButton frees it.
			if(index != -1)
			{
				usedStoryPanels.add(storyPanels.get(index));
				return index;
			}
			else
			{
				return 0;
			}
		}
		else
		{
			usedStoryPanels.add(storyPanels.get(freeButtonCount));
			freeButtonCount++;
			return freeButtonCount-1;
		}
	}

	public void buildSettingsPanel()
	{
		settingsPanel = createPanel(app.getScreenSize().height() - logoPanel.bounds.height());
		
		// The background image is 1.5 times the panel height, with a negative bottom margin of
		// half the height. Rows are laid out from totalWidth, the width that image has at that
		// height.
		float imageHeight = settingsPanel.bounds.height()*1.5f;
		float totalWidth = imageWidthForHeight("levelselect", imageHeight);
		addImageButton(settingsPanel, -1, "levelselect", 0, 0, settingsPanel.bounds.width(), 1.5f * settingsPanel.bounds.height());
		lastElement(settingsPanel).bottomMargin = settingsPanel.bounds.height() * -0.5f;
		
		float left = (app.getScreenSize().width() - totalWidth) * 0.5f + 0.1f * totalWidth;
		float panelWidth = totalWidth * 0.8f;
		float rowHeight = totalWidth * 0.1f;
		float top = settingsPanel.bounds.height() * 0.03f;
		
		// Each row is a label with a checkbox at its right edge. Checkbox images start unchecked
		// and are switched to match the saved settings.
		addText(settingsPanel,"Sound On:", rowHeight*0.9f, R.color.black, Gravity.LEFT, left, top, panelWidth-rowHeight, rowHeight);
		addImageButton(settingsPanel,3, "checkbox", left+panelWidth-rowHeight, top + 0.15f*rowHeight, rowHeight, rowHeight);
		soundCheckbox = lastElement(settingsPanel);

		if(gameState.soundOn)
		{
			soundCheckbox.setImage("checkboxchecked");
		}

		top += rowHeight*1.5f;
		
		addText(settingsPanel,"Hardcore Mode:", rowHeight*0.9f, R.color.black, Gravity.LEFT, left, top, panelWidth-rowHeight, rowHeight);
		addImageButton(settingsPanel, 18, "checkbox", left+panelWidth-rowHeight, top + 0.15f*rowHeight, rowHeight, rowHeight);
		hardcoreCheckbox = lastElement(settingsPanel);

		if(gameState.hardcoreMode)
		{
			hardcoreCheckbox.setImage("checkboxchecked");
		}

		top += rowHeight * 2.0f;
		float buttonHeight = rowHeight * 1.3f;
		
		addButton(settingsPanel, "Reset Videos and Messages", 23, "rankbar", buttonHeight*0.4f, R.color.black, Gravity.CENTER, left, top, panelWidth, buttonHeight);
		ViewElement cVE = lastElement(settingsPanel);
		cVE.scaleType = ImageView.ScaleType.FIT_XY;
		// Each of the three buttons draws its image at 80% of its height.
		cVE.height = cVE.bounds.height() * 0.8f;
		resetVideosButton = cVE;

		if(gameState.seenTutorials.size() == 0)
		{
			resetVideosButton.setColorFilter(R.color.achievementLocked);
			resetVideosButton.setTextColor(R.color.transparentBlack);
		}
		
		top += 1.2f * buttonHeight;
		
		addButton(settingsPanel, "View Profile", 41, "rankbar", buttonHeight*0.4f, R.color.black, Gravity.CENTER, left, top, panelWidth, buttonHeight);
		cVE = lastElement(settingsPanel);
		cVE.scaleType = ImageView.ScaleType.FIT_XY;
		cVE.height = cVE.bounds.height() * 0.8f;
		viewProfileButton = cVE;

		addButton(settingsPanel, "Log In", 33, "rankbar", buttonHeight*0.4f, R.color.black, Gravity.CENTER, left, top + 1.2f * buttonHeight, panelWidth, buttonHeight);
		cVE = lastElement(settingsPanel);
		cVE.scaleType = ImageView.ScaleType.FIT_XY;
		cVE.height = cVE.bounds.height() * 0.8f;
		logInButton = cVE;
	}
	
	public void buildCreditsPanel()
	{
		creditsPanel = createPanel(app.getScreenSize().height() - logoPanel.bounds.height());
		
		float panelHeight = creditsPanel.bounds.height() * 0.95f;
		float panelWidth = creditsPanel.bounds.width() * 0.8f;
		float panelLeft = creditsPanel.bounds.width() * 0.1f;
		
		addImage(creditsPanel, "credits_back", panelLeft, 0, panelWidth, panelHeight);
		lastElement(creditsPanel).scaleType = ImageView.ScaleType.FIT_XY;
		
		String[] titleArray = {"Programmer", "Designer", "Sheriff", "Voice Actors", "Font Guy", "Music By", "Judge and Jury", "Scrutinizer"};
		String[] nameArray = {"Alex Carter", "Sam Porter", "Chris Dalton", "Pat Morgan\nLee Fowler", "Dana Ellis", "Robin Hayes\nTerry Quinn", "Jordan Blake", "Casey Reed"};
		int i;

		float headingHeight = panelHeight * 0.125f;
		float headingTop = panelHeight * 0.0f;
		
		addText(creditsPanel, "Credits", headingHeight, R.color.black, Gravity.CENTER_HORIZONTAL, panelLeft, headingTop, panelWidth, headingHeight);

		float rowHeight = headingTop + headingHeight;
		float rowTextHeight = panelHeight * 0.1f;
		
		int j = 0;
		
		creditTexts = new ArrayList();
		
		// Titles fill a three-column grid, each with its hidden name below, and the row moves down
		// 2.6 text heights after every third title. With eight titles the last row holds two, and
		// the tap hint takes the third column.
		for(i = 0; i < titleArray.length; i++)
		{
			addTextButton(creditsPanel, 54+i, titleArray[i], rowTextHeight, R.color.black, Gravity.CENTER_HORIZONTAL, panelLeft + panelWidth/3 * j, rowHeight, panelWidth/3, rowTextHeight);
			addText(creditsPanel, nameArray[i], rowTextHeight * 0.7f, R.color.black, Gravity.CENTER_HORIZONTAL, panelLeft + panelWidth/3 * j, rowHeight + rowTextHeight, panelWidth/3, rowTextHeight*1.6f);
			creditTexts.add(lastElement(creditsPanel));
			lastElement(creditsPanel).setVisibility(View.GONE);
			
			j++;
			j = j % 3;
			if(j == 0)
			{
				rowHeight += rowTextHeight * 2.6f;
			}
		}
		
		addText(creditsPanel, "Tap\nthe Titles!", rowTextHeight, R.color.black, Gravity.CENTER_HORIZONTAL, panelLeft + panelWidth/3 * 2.0f, rowHeight - 1, panelWidth/3, rowTextHeight * 2.0f);

	}
	
	public void buildHardcoreOverlay()
	{
		hardcoreOverlayPanel = createPanel((float)app.getScreenSize().height());
		hardcoreOverlayPanel.backgroundColor = R.color.transparentBlack;
		
		// Base size of the overlay image is 834 by 339. If it exceeds 90% of the panel in either
		// direction, it is scaled to 80% of the width, or to 80% of the height if the height
		// overflows more. On 800 by 480, 834 exceeds 720, and the height overflow of -141 is less
		// than the width overflow of 34, so the ratio is 640/834 and the image becomes 640 by
		// about 260.
		float imageWidth = 834.0f;
		float imageHeight = 339.0f;
		
		// Scale the overlay down when it does not fit on screen
		if(834.0f > hardcoreOverlayPanel.bounds.width() * 0.9f || 339.0f > hardcoreOverlayPanel.bounds.height() * 0.9f)
		{
			float ratio = hardcoreOverlayPanel.bounds.width() * 0.8f / 834.0f;
			if(339.0f - hardcoreOverlayPanel.bounds.height() > 834.0f - hardcoreOverlayPanel.bounds.width())
			{
				ratio = hardcoreOverlayPanel.bounds.height() * 0.8f / 339.0f;
			}
			imageWidth = 834.0f * ratio;
			imageHeight = 339.0f * ratio;
		}
		
		// The overlay is centred using the screen bounds.
		float pad = (gameState.getScreenBounds().width() - imageWidth)/2.0f;
		float top = (gameState.getScreenBounds().height() - imageHeight)/2.0f;
		
		addImage(hardcoreOverlayPanel, "hardcorebg", pad, top, imageWidth, imageHeight);
		addImageButton(hardcoreOverlayPanel, 21, "checkbox", pad + 0.1f * imageWidth, top + 0.12f * imageHeight, imageWidth * 0.13f, imageHeight * 0.4f);
		normalModeCheckbox = lastElement(hardcoreOverlayPanel);

		if(!gameState.hardcoreMode)
		{
			normalModeCheckbox.setImage("checkboxchecked");
		}

		addImageButton(hardcoreOverlayPanel, 22, "checkboxchecked", pad + 0.1f * imageWidth, top + 0.47f * imageHeight, imageWidth * 0.13f, imageHeight * 0.4f);
		hardcoreModeCheckbox = lastElement(hardcoreOverlayPanel);

		if(!gameState.hardcoreMode)
		{
			hardcoreModeCheckbox.setImage("checkbox");
		}

		addTextButton(hardcoreOverlayPanel, 21, "Normal Mode", imageHeight * 0.2f, R.color.black, Gravity.CENTER_HORIZONTAL, pad, top + 0.17f * imageHeight, imageWidth, imageHeight * 0.3f);
		addTextButton(hardcoreOverlayPanel, 22, "Hardcore Mode", imageHeight * 0.2f, R.color.black, Gravity.CENTER_HORIZONTAL, pad, top + 0.52f * imageHeight, imageWidth, imageHeight * 0.45f);
		addTextButton(hardcoreOverlayPanel, 20, "X", imageHeight * 0.18f, R.color.black, Gravity.CENTER, pad + 0.85f*imageWidth, top + 0.05f * imageHeight, imageWidth * 0.15f, imageHeight * 0.2f);
		
		// Called again so all three mode checkboxes agree; it needs hardcoreCheckbox from
		// buildSettingsPanel.
		refreshModeCheckboxes();
	}
	
	/**
	 * Runs before a level change and puts the centre card's achievement list back to slots 0 to 2
	 * with the down arrow. Outside the achievement view it does nothing.
	 */
	public void showAchievementsPanel()
	{
		int i;
		HashMap buttonMap;
		int top;
		int bot = View.GONE;
		int levelIndex;
		
		if(achievementsMode)
		{
			achievementsExpanded = true;
			levelIndex = centerPanel.getIndex();
			buttonMap = (HashMap)storyPanelAchievements.get(levelIndex);

			if(achievementsExpanded)
			{
				((ViewElement)buttonMap.get("upDownButton")).setImage("arrowdown_button");
				top = View.VISIBLE;
			}
			else
			{
				((ViewElement)buttonMap.get("upDownButton")).setImage("arrowup_button");
				top = View.GONE;
				bot = View.VISIBLE;
			}
			for(i = 0; i < 6; i++)
			{
				if(i > 2)
				{
					((ViewElement)buttonMap.get("achieveTitle" + i)).setVisibility(bot);
					((ViewElement)buttonMap.get("achieveDesc" + i)).setVisibility(bot);
					((ViewElement)buttonMap.get("achieveIm" + i)).setVisibility(bot);
				}
				else
				{
					((ViewElement)buttonMap.get("achieveTitle" + i)).setVisibility(top);
					((ViewElement)buttonMap.get("achieveDesc" + i)).setVisibility(top);
					((ViewElement)buttonMap.get("achieveIm" + i)).setVisibility(top);
				}
			}
			
		}				

	}
	
	/**
	 * Redraws the level cards around currentLevel. The centre is redrawn only when it is a level
	 * card, because menu and store panels can also occupy the centre.
	 */
	public void refreshStoryPanels()
	{
        if(leftPanel != null)
        {
            refreshLevelPanel(gameState.currentLevel-1, leftPanel.getIndex());
        }
        
        if(centerPanel != null && storyPanels.contains(centerPanel))
        {
            refreshLevelPanel(gameState.currentLevel, centerPanel.getIndex());
        }
        
        if(rightPanel != null)
        {
            refreshLevelPanel(gameState.currentLevel+1, rightPanel.getIndex());
        }
	}
	
	/**
	 * Sets the settings checkbox and both overlay checkboxes from hardcoreMode; the settings and
	 * overlay panels must already be built.
	 */
	public void refreshModeCheckboxes()
	{
		if(gameState.hardcoreMode)
		{
			hardcoreCheckbox.setImage("checkboxchecked");
			hardcoreModeCheckbox.setImage("checkboxchecked");
			normalModeCheckbox.setImage("checkbox");
		}
		else
		{
			hardcoreCheckbox.setImage("checkbox");
			hardcoreModeCheckbox.setImage("checkbox");
			normalModeCheckbox.setImage("checkboxchecked");
		}
	}
	
	/**
	 * Stops every reminder flash on the three cards and on the mode button while the score count
	 * runs.
	 */
	public void hideStoryOverlays()
	{
		HashMap buttonMap;
		
		if(leftPanel != null)
		{
			buttonMap = (HashMap)storyPanelButtons.get(leftPanel.getIndex());
			setFlashVisible("leaderboardStoryButton", buttonMap, false);
			setFlashVisible("achievementsButton", buttonMap, false);
			setFlashVisible("logInButton", buttonMap, false);
		}
		
		if(centerPanel != null && storyPanels.contains(centerPanel))
		{
			buttonMap = (HashMap)storyPanelButtons.get(centerPanel.getIndex());
			setFlashVisible("leaderboardStoryButton", buttonMap, false);
			setFlashVisible("achievementsButton", buttonMap, false);
			setFlashVisible("logInButton", buttonMap, false);
		}
		
		if(rightPanel != null)
		{
			buttonMap = (HashMap)storyPanelButtons.get(rightPanel.getIndex());
			setFlashVisible("leaderboardStoryButton", buttonMap, false);
			setFlashVisible("achievementsButton", buttonMap, false);
			setFlashVisible("logInButton", buttonMap, false);
		}
		
		setFlashVisible("modeButton", modeButtonMap, false);

	}
	
	/**
	 * Empties the pool, so the next getFreeStoryPanelIndex calls hand out 0 to 3 again.
	 */
	public void resetStoryPanelIndex()
	{
		freeButtonCount = 0;
		usedStoryPanels = new ArrayList();
	}

	@Override
	public void resetAnimations()
	{
		
		// Frees the card that left the centre before the base class resets, so changeLevel can
		// reuse it.
		if(prevCenterPanel != null)
		{
			removeUsedButton(prevCenterPanel);
		}
		
		super.resetAnimations();
	}
	
	public void finishScoreCount()
	{
		// pointsAnimating is cleared first, so finishLevelCompletion does not slide to the next
		// level when the count is skipped.
		pointsAnimating = false;
		
		displayedScore = targetScore;
		lastScoreView.setText("" + ((int)displayedScore));
		if(highScoreValue <= displayedScore)
		{
			highScoreView.setText("" + ((int)displayedScore));
		}
		starsEarned = starsTotal;

		int i = 0;
		// Stars are set straight to the final rating, and any running star animation is cleared.
		for(Iterator<View> it = starViews.iterator(); it.hasNext();)
		{
			View cIm = it.next();
			if(i < starsTotal)
			{
				cIm.setVisibility(View.VISIBLE);
			}
			else
			{
				cIm.setVisibility(View.GONE);
			}
			if(cIm.getAnimation() != null)
			{
				cIm.clearAnimation();
			}
			i++;
		}

		finishLevelCompletion();
	}

	public void startScoreCount()
	{
		View cIm;
		PlayerSettings level;
		
		// Requires a level card in the centre. When the level is not the last,
		// prepareNextLevelPanel also needs the right neighbour.
		animating = true;
		pointsAnimating = true;
		
		hideStoryOverlays();
		
		level = gameState.getCurrentLevel();
		HashMap buttonMap = (HashMap)storyPanelButtons.get(centerPanel.getIndex());
		((ViewElement)buttonMap.get("complete")).setVisibility(View.VISIBLE);
		
		displayedScore = 0;
		
		lastScoreView = (TextView)((ViewElement)buttonMap.get("lastScore")).view;
		highScoreView = (TextView)((ViewElement)buttonMap.get("highScore")).view;
		targetScore = level.getLastScore();
		// The high score label may read "score (rank)"; only the part before " (" is parsed.
		String[] temp = highScoreView.getText().toString().split(Pattern.quote(" ("));
		highScoreValue = Integer.parseInt(temp[0]);
		
		scoreAnimInterval = 2.0f/((float)targetScore*1.0f);
		scoreStep = 1.0f;
		scoreNegative = false;
		if(level.getBestScore() < 0)
		{
			scoreNegative = true;
		}
		
		// A negative last score counts down in blood red, and the high score turns red too only if
		// the best score is negative.
		if(targetScore < 0)
		{
			scoreStep = -1.0f;
			lastScoreView.setTextColor(app.getColorValue(R.color.bloodred));
			if(level.getBestScore() < 0)
			{
				highScoreView.setTextColor(app.getColorValue(R.color.bloodred));
			}
			
		}
		else
		{
			lastScoreView.setTextColor(app.getColorValue(R.color.black));
			highScoreView.setTextColor(app.getColorValue(R.color.black));
		}
		
		// The count takes 100 ticks of 20 ms. For a target of 1500, scoreStep is 15 and the count
		// starts at -15, so the first tick shows 0.
		scoreAnimInterval = 0.02f;
		float totalTime = 2.0f;
		scoreStep = (float)targetScore/((float)((int)(totalTime/scoreAnimInterval)));
		displayedScore -= scoreStep;
		
		// Stars already visible count as earned, so only newly won stars are animated.
		int i = 0;
		starsEarned = 0;
		
		starViews = new ArrayList();
		for(i = 0; i < 3; i++)
		{
			cIm = ((ViewElement)buttonMap.get("star" + i)).view;
			if(cIm.getVisibility() == View.VISIBLE)
			{
				starsEarned++;
			}
			starViews.add(cIm);
		}

		starsTotal = level.getStarRating();
		
		app.playSound("pointspin", false);
		
		// The next level is unlocked and its card redrawn while the count runs.
		prepareNextLevelPanel();
		
		hideStoryOverlays();
		
		tickScoreCount();
	}
	
	public void tickScoreCount()
	{

		// Adds one step, clamping at the target in either direction.
		displayedScore += scoreStep;
		if( (targetScore >= 0 && displayedScore > targetScore) || targetScore < 0 && displayedScore < targetScore)
		{
			displayedScore = targetScore;
		}
		lastScoreView.setText("" + ((int)displayedScore));
		// The high score label follows the count once the count meets or passes the old high
		// score.
		if(highScoreValue <= displayedScore || !scoreNegative && targetScore < 0 && highScoreValue >= displayedScore)
		{
			highScoreView.setText("" + ((int)displayedScore));
		}

		if(highScoreValue == displayedScore && highScoreValue > 0)
		{
			app.playSound("pointspin_end", false);
		}

		// While the target is not reached, another tick is scheduled after scoreAnimInterval;
		// otherwise sounds stop and the stars begin.
		if( (targetScore >= 0 && displayedScore < targetScore) || targetScore < 0 && displayedScore > targetScore)
		{
			new Timer().schedule(new MenuTimerTask(this), (int)(scoreAnimInterval*1000));
		}
		else
		{
			app.pauseAllSounds();
			animateNextStar();
		}
		
	}

	/**
	 * Once starsEarned equals starsTotal, an ApMonitorTask is scheduled after 200 ms. Otherwise
	 * the star at index starsEarned is shown and scaled from 0 to 1.5 about its centre over 500
	 * ms, with a BulletAnimationListener attached. Nothing animates if the count was skipped.
	 */
	public void animateNextStar()
	{
		if(starsEarned == starsTotal)
		{
			int delayDuration = 200;
			new Timer().schedule(new ApMonitorTask(this), delayDuration);
		}
		else
		{
			app.playSound("starawarded", false);

			if(pointsAnimating)
			{
				Animation anim = null;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)((View)starViews.get(starsEarned)).getLayoutParams();
				float width = (float)lp.width;
				float height = (float)lp.height;
	
				anim = new ScaleAnimation(0.0f, 1.5f, 0.0f, 1.5f, width/2.0f, height/2.0f);
				anim.setDuration(500);
				anim.setFillAfter(false);
				anim.setAnimationListener(new BulletAnimationListener(this));

				((View)starViews.get(starsEarned)).setVisibility(View.VISIBLE);
				((View)starViews.get(starsEarned)).startAnimation(anim);
			}
		}
	}

	/**
	 * Unlocks and saves the following level and redraws the right-hand card; on the last level it
	 * does nothing.
	 */
	public void prepareNextLevelPanel()
	{
		if(gameState.currentLevel < gameState.levels.size() - 1)
		{
			((PlayerSettings)gameState.levels.get(gameState.currentLevel + 1)).setLevelUnlocked(true);
			
			refreshLevelPanel(gameState.currentLevel+1, rightPanel.getIndex());
			
			gameState.saveSettings();
		}
	}

	/**
	 * Slides on to the next level only when the count ran to its end without a skip and a next
	 * level exists; in every other case animating is simply cleared. Then the cards, the mode
	 * flash and pending messages are refreshed.
	 */
	public void finishLevelCompletion()
	{
		if(gameState.currentLevel < gameState.levels.size() - 1)
		{
			if(pointsAnimating)
			{
				changeLevel(true);
			}
			else
			{
				animating = false;
			}
		}
		else
		{
			animating = false;
		}
		pointsAnimating = false;
		refreshStoryPanels();
		setFlashVisible("modeButton", modeButtonMap, gameState.modeButtonFlashing);
		
		gameState.checkPendingMessages();
	}
	
	/**
	 * Detaches and drops the video view, so playVideo builds a new one, then redraws and shows
	 * this screen.
	 */
	public void closeVideo()
	{
		RelativeLayout r = (RelativeLayout)(app.activity.findViewById(R.id.video));
		r.removeView(videoView);
		videoView = null;
		refreshPanels();
		show();
		
		setFlashVisible("modeButton", modeButtonMap, gameState.modeButtonFlashing);
		
		videoShowing = false;
	}
	
	@Override
	public void pause()
	{
		super.pause();
		// A running video is paused when the app goes idle, and restarted by resume.
		if(videoShowing && videoView != null)
		{
			videoView.pauseOnSwitch();
		}
	}
	
	@Override
	public void resume()
	{
		super.resume();
		
		if(videoShowing && videoView != null)
		{
			videoView.restartVideo();
		}
	}
	
	/**
	 * Returns false only on the two main menu pages, leaving the press to the caller. Otherwise
	 * each press closes one layer, checked in order: video menu, score count, share panel, the
	 * open sub-panel (settings closes its login or info panel first), mode overlay, login panel,
	 * info panel, and finally the level cards back to the main menu.
	 */
	public boolean handleBackRequest()
	{
		if(videoShowing)
		{
			videoView.handleMenuTap();
		}
		else if(pointsAnimating)
		{
			// A running score count is skipped first, as a tap skips it
			finishScoreCount();
		}
		else if(gameState.sharePanel != null && gameState.sharePanel.attached)
		{
			onItemSelected(81);
		}
		else if(centerPanel == mainButtonPanel || centerPanel == secondaryButtonPanel)
		{
			return false;
		}
		else if(centerPanel == settingsPanel)
		{
			if(gameState.loginPanel.attached)
			{
				onItemSelected(30);
			}
			else if(gameState.infoPanel.attached)
			{
				onItemSelected(48);
			}
			else
			{
				onItemSelected(13);
			}
		}
		else if(centerPanel == storePanel)
		{
			onItemSelected(11);
		}
		else if(centerPanel == creditsPanel)
		{
			onItemSelected(17);
		}
		else if(centerPanel == shareButtonPanel)
		{
			onItemSelected(15);
		}
		else if(hardcoreOverlayPanel.attached)
		{
			onItemSelected(20);
		}
		else if(gameState.loginPanel.attached)
		{
			onItemSelected(30);
		}
		else if(gameState.infoPanel.attached)
		{
			onItemSelected(48);
		}
		else
		{
			onItemSelected(7);
		}
		
		return true;
	}
	
}
