package the.lawless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dalnodex.AchievementPopup;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class PlayTest
{
	@Test
	public void finishingTrainingScoresUnlocksAndSaves()
	{
		Player player = Player.start();
		player.tap(1);
		player.finishVideo();
		player.tap(2);
		player.playLevel(true);
		GameState game = player.activity.gameManager;
		PlayerSettings training = (PlayerSettings)game.levels.get(0);
		System.out.println("score " + training.getCoins() + " stars " + training.getGems() + " level " + game.currentLevel + " pending " + game.pendingScores + " ach " + AchievementPopup.pendingQueue);
		assertTrue(training.isVibrationOn());
		assertTrue(training.getCoins() > 0);
		assertTrue(training.getGems() >= 1);
		assertTrue(((PlayerSettings)game.levels.get(1)).isSoundOn());
		assertEquals(1, game.currentLevel);
		assertTrue(game.getAchievement(0, 0, false).unlocked);

		game = Player.start().activity.gameManager;
		training = (PlayerSettings)game.levels.get(0);
		assertTrue(training.isVibrationOn() && training.getCoins() > 0);
		assertTrue(game.getAchievement(0, 0, false).unlocked);
		assertFalse(game.getAchievement(0, 0, true).unlocked);
	}

	@Test
	public void hardcoreKeepsItsOwnStats()
	{
		Player player = Player.start();
		player.tap(1);
		player.finishVideo();
		player.tap(19);
		player.tap(22);
		GameState game = player.activity.gameManager;
		assertTrue(game.hardcoreMode);
		player.tap(2);
		player.playLevel(true);
		PlayerSettings training = (PlayerSettings)game.levels.get(0);
		PlayerSettings next = (PlayerSettings)game.levels.get(1);
		System.out.println("hc score " + training.coinsAlt + " normal " + training.coinsNormal + " stars " + training.gemsAlt);
		assertTrue(training.coinsAlt > 0 && training.vibrationAlt && training.gemsAlt >= 1);
		assertEquals(0, training.coinsNormal);
		assertFalse(training.vibrationNormal);
		assertTrue(next.soundOnAlt);
		assertFalse(next.soundOnNormal);
		assertFalse(game.seenTutorials.containsKey("Tap the target to shoot it."));
	}

	@Test
	public void missedSegmentIsRetriedUntilHit()
	{
		Player player = Player.start();
		player.tap(1);
		player.finishVideo();
		player.tap(2);
		ShootingRangeView game = player.video();
		player.waitFor(() -> player.video().failed && game.pauseMenu != null && game.pauseMenu.isShown());
		player.touch(game, 20, 700);
		player.waitFor(() -> player.video().levelRunning);
		player.touch(game, 20, 700);
		player.waitFor(() -> player.video().attemptCount > 0);
		assertEquals("Training_1", game.currentLevel.name);
		assertEquals(0, game.levelScore);
		player.waitFor(() -> player.video().levelRunning);
		player.touch(game, 512, 384);
		player.waitFor(() -> "Training_2".equals(player.video().currentLevel.name));
		assertTrue(game.levelScore > 0);
	}
}
