/*
 * Drives the main menu through Player: paging with arrows and swipes, the settings screen, the tip
 * bar, the back key, pausing and resuming video, and settings kept across a restart. Screen
 * entries read as "name [tag]", and tap takes the same tag, so the tests can check which buttons a
 * page shows. Keys in gameManager.sounds show which paging sound was used.
 */
package the.lawless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuTest
{
	@Test
	public void arrowsAndSwipesMoveBetweenTheTwoPages()
	{
		Player p = Player.start();
		p.tap(6);
		List<String> screen = p.screen();
		// After tag 6, the page shows prev and settings but no next, so it is the last page.
		assertTrue(screen.contains("settingsbutton [12]") && screen.contains("prevbutton [5]") && !screen.contains("nextbutton [6]"));
		assertTrue(p.activity.gameManager.sounds.containsKey("ui_goright"));
		// A +300 swipe in x goes to the previous page and adds ui_goleft. A -300 swipe goes
		// forward again.
		p.swipe(300, 0);
		screen = p.screen();
		assertTrue(screen.contains("storybutton [1]") && screen.contains("nextbutton [6]") && !screen.contains("prevbutton [5]"));
		assertTrue(p.activity.gameManager.sounds.containsKey("ui_goleft"));
		p.swipe(-300, 0);
		assertEquals(1, p.menu().currentMenuPage);
	}

	@Test
	public void pagesStopAtEachEndAndSettingsReturnsWithTheLastPagesArrows()
	{
		Player p = Player.start();
		// Already on page 0, a +300 swipe stays there and adds no ui_goleft.
		p.swipe(300, 0);
		assertEquals(0, p.menu().currentMenuPage);
		assertFalse(p.activity.gameManager.sounds.containsKey("ui_goleft"));
		p.tap(6);
		p.swipe(-300, 0);
		assertEquals(1, p.menu().currentMenuPage);
		p.tap(5);
		// The menu key opens settings, whose screen includes "Sound On:".
		p.press(KeyEvent.KEYCODE_MENU);
		assertTrue(p.screen().contains("Sound On:"));
		// Leaving settings by tag 13 shows the last page's credits button with prev and no next,
		// even though page 0 was current before the menu key.
		p.tap(13);
		List<String> screen = p.screen();
		assertTrue(screen.contains("creditsbutton [16]") && screen.contains("prevbutton [5]") && !screen.contains("nextbutton [6]"));
	}

	@Test
	public void tipBarRunsTheTipsCode()
	{
		Player p = Player.start();
		GameState game = p.activity.gameManager;
		// Setting the tip bar's tag chooses which tip action the tap runs: 47 shows the store
		// button, 53 attaches the log-in panel, and 4 unlocks and starts the Gandhi level.
		p.menu().infoBarButton.setTag(47);
		p.tap(47);
		assertTrue(p.screen().contains("storebuttonbackground [42]"));
		p.tap(11);
		p.menu().infoBarButton.setTag(53);
		p.tap(53);
		assertTrue(game.loginPanel.attached);
		p.tap(30);
		p.menu().infoBarButton.setTag(4);
		p.tap(4);
		assertTrue(p.menu().videoShowing && game.gandhiUnlocked);
		assertEquals("Gandhi", game.getCurrentLevel().title);
	}

	@Test
	public void tipsRotateAndSkipTheStoreAndLogInTipsWhenAdsAreOffOrLoggedIn()
	{
		Player p = Player.start();
		GameState game = p.activity.gameManager;
		Set<Object> codes = new HashSet<Object>();
		for(int i = 0; i < 100; i++)
		{
			// With ads on and no one logged in, 100 draws are expected to include both the store
			// tip (47) and the log-in tip (53).
			p.menu().showRandomTip();
			codes.add(p.menu().infoBarButton.view.getTag());
		}
		assertTrue(codes.contains(47) && codes.contains(53));
		// With ads off and a player logged in, neither code may come up, and no tip may repeat the
		// text shown just before it.
		game.adsEnabled = false;
		game.loggedIn = true;
		String last = null;
		for(int i = 0; i < 100; i++)
		{
			p.menu().showRandomTip();
			Object code = p.menu().infoBarButton.view.getTag();
			assertTrue(!code.equals(47) && !code.equals(53));
			assertNotEquals(last, p.menu().tipText.getText());
			last = p.menu().tipText.getText();
		}
	}

	@Test
	public void backGoesToTheGameStateThenTheMenuAndLeavesOnlyFromTheMainPages()
	{
		Player p = Player.start();
		GameState game = p.activity.gameManager;
		game.loggedIn = true;
		p.tap(6);
		p.tap(12);
		p.tap(41);
		assertTrue(game.webPanel.attached);
		// Each back press leaves one level: first the web panel, then settings. A press on the
		// menu page then moves the task to the back.
		p.press(KeyEvent.KEYCODE_BACK);
		assertFalse(game.webPanel.attached);
		assertTrue(p.screen().contains("Sound On:"));
		p.press(KeyEvent.KEYCODE_BACK);
		assertTrue(p.screen().contains("settingsbutton [12]"));
		assertFalse(shadowOf(p.activity).isTaskMovedToBack());
		p.press(KeyEvent.KEYCODE_BACK);
		assertTrue(shadowOf(p.activity).isTaskMovedToBack());
	}

	@Test
	public void theMenuKeyPausesAPlayingVideo()
	{
		Player p = Player.start();
		p.tap(1);
		// startVideo's MediaPlayer is kept so that its shadow state can be checked after the
		// pause.
		MediaPlayer player = p.startVideo().player;
		p.press(KeyEvent.KEYCODE_MENU);
		assertTrue(p.menu().videoView.paused);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
	}

	@Test
	public void pauseAndResumeReachTheMenusVideo()
	{
		Player p = Player.start();
		p.tap(1);
		MediaPlayer player = p.startVideo().player;
		// Pausing the activity must reach the menu's video. Resuming reopens the same path on a
		// new MediaPlayer.
		p.controller.pause();
		assertTrue(p.menu().videoView.paused);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		p.controller.resume();
		assertEquals("startVideo.mp4", p.startVideo().currentPath);
		assertNotEquals(player, p.menu().videoView.videoView.player);
	}

	@Test
	public void soundOffAndModeAndSeenVideosAndFlashFlagsAreBackAfterARestart()
	{
		Player p = Player.start();
		GameState game = p.activity.gameManager;
		game.modeButtonFlashing = true;
		game.achievementsFlashing = true;
		// Between here and the restart, the taps change mode, watch the start video through with
		// 31 s of idle, and turn sound off. The restart below must read all of this back, with the
		// two flags set by hand, from saved settings.
		p.tap(3);
		p.tap(1);
		p.startVideo();
		p.idle(31000);
		p.tap(7);
		p.tap(6);
		p.tap(12);
		p.tap(18);
		game = Player.start().activity.gameManager;
		assertFalse(game.soundOn);
		assertTrue(game.hardcoreMode && game.modeButtonFlashing && game.achievementsFlashing);
		assertTrue(game.seenTutorials.containsKey("startVideo.mp4"));
	}
}
