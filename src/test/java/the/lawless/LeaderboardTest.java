/*
 * Tests the leaderboard cards against the local ScoreServer. start registers N players with
 * falling scores and writes settings so the game launches logged in as one of them, with the start
 * video marked as seen. The tests open the board card and expand it to more scores. They swipe
 * through the pages of a 200-player board and check what going offline does to the card. swipe
 * sends a down, move and up at a fixed x to the given view, then idles.
 */
package the.lawless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import dalnodex.ViewElement;
import scoreservice.ScoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LeaderboardTest
{
	/** Players u1..uN with scores falling by rank on level 1's board; starts logged in as u<me> (0: logged out). */
	static Player start(int players, int me) throws Exception
	{
		ScoreServer.start();
		ScoreServer.reset();
		for(int i = 1; i <= players; i++)
		{
			Player.post("/scores/register.cfm", "username=u" + i + "&email=u" + i + "@x&password=pw");
			// The score is 10000 - 10 * i, so u1 has 9990, u3 has 9970 and u200 has 8000. Each
			// rank equals i.
			Player.post("/scores/post_new_high_score.cfm", "leaderboard_id=lawless_level0&lawless_id=" + i + "&score=" + (10000 - 10 * i));
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("loggedIn", me > 0)
			.putInt("lawlessUserId", me).putStringSet("seenTutorials", new HashSet<String>(Arrays.asList("startVideo.mp4"))).commit();
		return Player.start();
	}

	static void swipe(Player player, View view, int dy)
	{
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
		// The three events are 20 ms apart, with the move at half of dy. A negative dy drags
		// upward.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 200 + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 200 + dy, 0));
		// Lets the page animation settle before the next gesture.
		player.idle(500);
	}

	@Test
	public void cardShowsTopRowsAndYourRank() throws Exception
	{
		Player player = start(5, 3);
		GameState game = GameState.getInstance2();
		player.tap(27);
		// Both conditions must hold before reading the screen: the player's entry has type 2 and
		// the board has its five rows.
		player.waitFor(() -> game.getPlayerEntry(0, false).entryType == 2 && game.getLeaderboard(0, false, false).size() == 5);
		player.idle(500);
		List<String> screen = player.screen();
		// Logged in as u3, the collapsed card shows the top rows along with You, 3rd and 9970. u5
		// falls outside it until tag 28 expands the card.
		assertTrue(screen.toString(), screen.containsAll(Arrays.asList("u1", "9990", "u4", "3rd", "1st", "You", "9970")));
		assertFalse(screen.contains("u5"));
		player.tap(28);
		assertTrue(player.screen().contains("u5"));
		// Taps during the expand animation are not tested, so the test waits for it to finish.
		player.waitFor(() -> !player.menu().animating);
		player.tap(25);
		assertTrue(player.screen().contains("0 (3rd)"));
	}

	@Test
	public void swipesPageOnIntoTheNextBlockAndStopAtTheEnd() throws Exception
	{
		Player player = start(200, 0);
		GameState game = GameState.getInstance2();
		player.tap(27);
		// The first load gives 195 of the 200 rows, so paging on must fetch the rest.
		player.waitFor(() -> game.getLeaderboard(0, false, false).size() == 195);
		player.tap(28);
		MainMenuScreen menu = player.menu();
		player.waitFor(() -> !menu.animating);
		View area = ((ViewElement)((HashMap)menu.storyPanelLeaderboards.get(menu.centerPanel.getIndex())).get("leaderboardArea")).view;
		for(int i = 0; i < 8; i++)
			swipe(player, area, -300);
		// Eight upward swipes page far enough to fetch the last block, after which the board holds
		// all 200.
		player.waitFor(() -> game.isLeaderboardComplete(0, false, false));
		assertEquals(200, game.getLeaderboard(0, false, false).size());
		for(int i = 0; i < 8; i++)
			swipe(player, area, -300);
		// Eight more swipes stop at page 15, which shows u200, and do not go past it.
		assertEquals(15, menu.leaderboardPage);
		assertTrue(player.screen().contains("u200"));
	}

	@Test
	public void moreScoresCollapseOffline() throws Exception
	{
		Player player = start(5, 3);
		GameState game = GameState.getInstance2();
		MainMenuScreen menu = player.menu();
		player.tap(27);
		// The boards with second argument false and true must both have loaded, so neither arrives
		// after the measurement.
		player.waitFor(() -> game.isLeaderboardLoaded(0, false, false) && game.isLeaderboardLoaded(0, true, false));
		ViewElement title = (ViewElement)((HashMap)menu.storyPanelLeaderboards.get(menu.centerPanel.getIndex())).get("title");
		// The title's top before expanding. After going offline and pressing back, the card must
		// collapse back to this position within half a pixel.
		float top = title.bounds.top;
		player.tap(28);
		player.waitFor(() -> !menu.animating);
		// A null active network makes the device report no connection.
		shadowOf((ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		player.press(android.view.KeyEvent.KEYCODE_BACK);
		assertFalse(menu.moreScoresShown);
		assertEquals(top, title.bounds.top, 0.5f);
	}

	@Test
	public void offlineCardSaysNoInternet() throws Exception
	{
		// Set before start so the game launches with no connection.
		shadowOf((ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Player player = start(2, 1);
		player.tap(27);
		List<String> screen = player.screen();
		assertTrue(screen.toString(), screen.contains("You have no internet connection.\nPlease connect to the internet before loading the leaderboards."));
		assertFalse(screen.contains("u1"));
	}
}
