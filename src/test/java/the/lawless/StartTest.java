/*
 * Checks that a fresh start reaches the main menu, with the logo and the story, leaderboards and
 * store buttons listed by Player.screen.
 */
package the.lawless;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest
{
	@Test
	public void mainMenuAppears()
	{
		Player player = Player.start();
		List<String> screen = player.screen();
		System.out.println(screen);
		assertTrue(screen.contains("logo"));
		assertTrue(screen.contains("storybutton [1]"));
		assertTrue(screen.contains("leaderboardsbutton [27]"));
		assertTrue(screen.contains("storebutton [10]"));
		// The info bar may carry no tag or one of three, so any of the four listings passes.
		assertTrue(screen.contains("infobar") || screen.contains("infobar [4]") || screen.contains("infobar [47]") || screen.contains("infobar [53]"));
	}
}
