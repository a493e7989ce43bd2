/*
 * Plays the training level through Player. It checks scoring, unlocking, saving, skipping the
 * score count-up, hardcore stats, retries of a missed segment and the pause menu, and it checks
 * that every level's segment chain parses to its end. startTraining taps through the story intro
 * into training. closeNote waits for the first note, which sets failed and shows pauseMenu, then
 * taps the screen to close it.
 */
package the.lawless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class PlayTest
{
	/** From the main menu through the story's intro to the training level. */
	static Player startTraining()
	{
		Player player = Player.start();
		player.tap(1);
		player.finishVideo();
		player.tap(2);
		return player;
	}

	/** The training's first note pauses the game until the player taps it away. */
	static ShootingRangeView closeNote(Player player)
	{
		ShootingRangeView game = player.video();
		player.waitFor(() -> game.failed && game.pauseMenu != null && game.pauseMenu.isShown());
		// 512, 384 is the centre of the 1024x768 screen set in @Config.
		player.touch(game, 512, 384);
		return game;
	}

	@Test
	public void finishingTrainingScoresUnlocksAndSaves()
	{
		Player player = startTraining();
		player.playLevel(true);
		GameState game = player.activity.gameManager;
		// Levels are held as PlayerSettings, which keep best score, completion, stars and unlock
		// state for each mode.
		PlayerSettings training = (PlayerSettings)game.levels.get(0);
		assertTrue(training.isCompleted());
		assertTrue(training.getBestScore() > 0);
		assertTrue(training.getStarRating() >= 1);
		assertTrue(((PlayerSettings)game.levels.get(1)).isLevelUnlocked());
		assertEquals(1, game.currentLevel);
		assertTrue(game.finishedFirstGame && game.achievementsFlashing);
		assertTrue(game.getAchievement(0, 0, false).unlocked);
		java.util.HashMap card = (java.util.HashMap)player.menu().storyPanelButtons.get(player.menu().leftPanel.getIndex());
		assertTrue(((dalnodex.ViewElement)card.get("highScore")).text.startsWith("" + training.getBestScore()));
		assertEquals(android.view.View.VISIBLE, ((dalnodex.ViewElement)card.get("complete")).getVisibility());
		assertEquals(android.view.View.VISIBLE, ((dalnodex.ViewElement)card.get("star0")).getVisibility());

		// A fresh start shows the result was saved and that the achievement read with true stayed
		// locked after a normal-mode run.
		game = Player.start().activity.gameManager;
		training = (PlayerSettings)game.levels.get(0);
		assertTrue(training.isCompleted() && training.getBestScore() > 0);
		assertTrue(game.getAchievement(0, 0, false).unlocked);
		assertFalse(game.getAchievement(0, 0, true).unlocked);
	}

	@Test
	public void backDuringTheScoreCountSkipsIt()
	{
		Player player = startTraining();
		player.play(true);
		MainMenuScreen menu = player.menu();
		// The count-up runs after the level. The back key skips it, and the label then shows
		// targetScore cut down to an int.
		assertTrue(menu.pointsAnimating);
		player.press(android.view.KeyEvent.KEYCODE_BACK);
		player.waitFor(() -> !menu.animating);
		player.idle(1500);
		assertFalse(menu.pointsAnimating);
		assertEquals("" + (int)menu.targetScore, menu.lastScoreView.getText().toString());
		// A second back press leaves the score screen for the main menu page with the story
		// button.
		player.press(android.view.KeyEvent.KEYCODE_BACK);
		assertTrue(player.screen().contains("storybutton [1]"));
	}

	@Test
	public void hardcoreKeepsItsOwnStats()
	{
		Player player = Player.start();
		player.tap(1);
		player.finishVideo();
		// Tags 19 then 22 switch to hardcore before training starts.
		player.tap(19);
		player.tap(22);
		GameState game = player.activity.gameManager;
		assertTrue(game.hardcoreMode);
		player.tap(2);
		player.playLevel(true);
		PlayerSettings training = (PlayerSettings)game.levels.get(0);
		PlayerSettings next = (PlayerSettings)game.levels.get(1);
		// A hardcore run fills only the Alt fields: the Normal score, completion and the next
		// level's normal unlock stay unset.
		assertTrue(training.bestScoreAlt > 0 && training.completedAlt && training.starRatingAlt >= 1);
		assertEquals(0, training.bestScoreNormal);
		assertFalse(training.completedNormal);
		assertTrue(next.unlockedAlt);
		assertFalse(next.unlockedNormal);
		// The tap tutorial is not recorded as seen during a hardcore run.
		assertFalse(game.seenTutorials.containsKey("Tap the target to shoot it."));
	}

	@Test
	public void missedSegmentIsRetriedUntilHit()
	{
		Player player = startTraining();
		ShootingRangeView game = closeNote(player);
		player.waitFor(() -> player.video().levelRunning);
		// A touch near the bottom-left corner misses, so the segment is retried: attemptCount
		// rises while the name stays Training_1 and the score stays 0.
		player.touch(game, 20, 700);
		player.waitFor(() -> player.video().attemptCount > 0);
		assertEquals("Training_1", game.currentLevel.name);
		assertEquals(0, game.levelScore);
		player.waitFor(() -> player.video().levelRunning);
		// A hit in the centre finishes the segment, which moves on to Training_2 with a positive
		// score.
		player.touch(game, 512, 384);
		player.waitFor(() -> "Training_2".equals(player.video().currentLevel.name));
		assertTrue(game.levelScore > 0);
	}

	@Test
	public void pauseMenuContinuesRestartsAndQuitsToTheCards()
	{
		Player player = startTraining();
		ShootingRangeView game = closeNote(player);
		// A touch near the top-right corner pauses the game. Buttons 0, 1 and 2 then continue,
		// restart (which clears firstTry) and quit to the cards.
		player.touch(game, 1000, 20);
		assertTrue(game.paused && game.menuButtons[0].isShown());
		game.menuButtons[0].performClick();
		assertFalse(game.paused);
		player.touch(game, 1000, 20);
		game.menuButtons[1].performClick();
		assertFalse(game.paused || game.firstTry);
		player.touch(game, 1000, 20);
		game.menuButtons[2].performClick();
		player.waitFor(() -> !player.menu().videoShowing && !player.menu().animating);
		// Quitting does not mark training as completed.
		assertFalse(((PlayerSettings)player.activity.gameManager.levels.get(0)).isCompleted());
		assertTrue(player.screen().contains("Training"));
	}

	@Test
	public void everyLevelsSegmentsParseToTheirEnd() throws Exception
	{
		Player player = Player.start();
		GameState game = player.activity.gameManager;
		// This extra view is used only to call parseLevel, which fills nextLevel from the
		// segment's level_ entry.
		ShootingRangeView view = new ShootingRangeView(player.activity, player.menu());
		for(int level = 0; level < game.levels.size(); level++)
		{
			game.currentLevel = level;
			String segment = game.getCurrentLevel().firstSegment;
			// Follows nextLevelName from firstSegment until it reads "nil". The i < 10 check fails
			// the test if a chain runs longer or loops.
			for(int i = 0; !segment.equals("nil"); i++)
			{
				view.parseLevel(segment);
				assertEquals(segment, view.nextLevel.name);
				// Each segment must have targets and a non-empty asset folder named
				// level_<segment>.
				assertTrue(view.nextLevel.targets.length > 0 && player.activity.getAssets().list(game.getCurrentLevel().assetPath + "/level_" + segment).length > 0);
				segment = view.nextLevel.nextLevelName;
				assertTrue(i < 10);
			}
			// Opening and closing the video set while parsing shows the level's video asset can be
			// opened.
			game.openAssetFd(view.videoPath).close();
		}
	}
}
