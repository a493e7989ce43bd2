/*
 * Walks the story level cards: the intro video plays on the first story tap only, the cards show
 * each level's saved scores and stars, a locked level refuses to start, and swipes or side-card
 * taps move between levels. Level records are set directly on the PlayerSettings objects before
 * the screen opens, and card contents are read back through Player.screen and the menu's
 * storyPanelButtons map.
 */
package the.lawless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dalnodex.LayoutGroup;
import dalnodex.ViewElement;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StoryTest
{
	@Test
	public void introPlaysOnceThenTheCardsShowTheLevelsAndMoveByTapAndSwipe()
	{
		Player p = Player.start();
		GameState game = p.activity.gameManager;
		PlayerSettings training = (PlayerSettings)game.levels.get(0);
		// Normal-mode results are set before the cards are built, so the first card must show both
		// scores, the complete mark and two complete stars.
		training.lastScoreNormal = 1765;
		training.bestScoreNormal = 1965;
		training.starRatingNormal = 2;
		training.completedNormal = true;
		p.tap(1);
		assertTrue(p.menu().videoShowing);
		assertEquals("startVideo.mp4", p.startVideo().currentPath);
		// 31 s passes the 30000 ms duration every media file gets in Player.start, so the video
		// ends and is saved as seen.
		p.idle(31000);
		assertFalse(p.menu().videoShowing);
		assertTrue(game.getSettings().getStringSet("seenTutorials", null).contains("startVideo.mp4"));
		List<String> screen = p.screen();
		assertTrue(screen.containsAll(Arrays.asList("Training", "Learn to shoot before the outlaws come to town.", "1765", "1965", "levelcomplete", "John Folsom")));
		assertEquals(2, Collections.frequency(screen, "rankstarcomplete"));
		// A 300-pixel swipe to the left moves on to level 1.
		p.swipe(-300, 0);
		assertEquals(1, game.currentLevel);
		// find is used because tap searches the center card first, where tag 2 starts the level;
		// the left card's tag 2 moves back to level 0.
		p.find(p.menu().leftPanel.layout, 2).performClick();
		p.idle(1500);
		assertEquals(0, game.currentLevel);
		p.tap(7);
		assertTrue(p.screen().contains("storybutton [1]"));
		// The intro is now seen, so a second story tap opens the cards without video.
		p.tap(1);
		assertFalse(p.menu().videoShowing);
		assertTrue(p.screen().contains("Training"));
	}

	@Test
	public void aLockedLevelIsGreyedWithTheChainAndRefusesToPlay()
	{
		Player p = Player.start();
		GameState game = p.activity.gameManager;
		game.seenTutorials.put("startVideo.mp4", "");
		// Opens the story at level 1, which in this fresh state is shown locked.
		game.currentLevel = 1;
		p.tap(1);
		LayoutGroup card = p.menu().centerPanel;
		// storyPanelButtons is looked up by the card's index and maps element names to their
		// views.
		HashMap elements = (HashMap)p.menu().storyPanelButtons.get(card.getIndex());
		assertEquals(View.VISIBLE, ((ViewElement)elements.get("lock")).getVisibility());
		assertEquals(R.color.greyOut, ((ViewElement)elements.get("title")).tintColor);
		// Tag 2 on a locked card must not start the video.
		p.find(card.layout, 2).performClick();
		p.idle(1500);
		assertFalse(p.menu().videoShowing);
		// Swiping right returns to level 0, whose lock is hidden.
		p.swipe(300, 0);
		elements = (HashMap)p.menu().storyPanelButtons.get(p.menu().centerPanel.getIndex());
		assertEquals(View.GONE, ((ViewElement)elements.get("lock")).getVisibility());
		p.find(p.menu().centerPanel.layout, 2).performClick();
		// No idle is needed here, as videoShowing is checked straight after the click.
		assertTrue(p.menu().videoShowing);
	}

	@Test
	public void theFourCardsAreReusedWithTheRightNeighboursToTheLastLevelAndBack()
	{
		Player p = Player.start();
		GameState game = p.activity.gameManager;
		game.seenTutorials.put("startVideo.mp4", "");
		p.tap(1);
		// Twelve swipes trace the whole row: steps 0 to 5 go left, giving levels 1, 2, 3, 4, 5, 5
		// (held at the last level); steps 6 to 11 go right, giving 10 - step = 4, 3, 2, 1, 0 and
		// then max(-1, 0) = 0.
		for(int step = 0; step < 12; step++)
		{
			p.swipe(step < 6 ? -300 : 300, 0);
			int level = game.currentLevel;
			assertEquals(step < 6 ? Math.min(step + 1, 5) : Math.max(10 - step, 0), level);
			assertEquals(((PlayerSettings)game.levels.get(level)).title, title(p, p.menu().centerPanel));
			// Past either end the side card is null, and title() then gives null.
			assertEquals(level < 5 ? ((PlayerSettings)game.levels.get(level + 1)).title : null, title(p, p.menu().rightPanel));
			assertEquals(level > 0 ? ((PlayerSettings)game.levels.get(level - 1)).title : null, title(p, p.menu().leftPanel));
		}
	}

	/**
	 * Reads a card's title through its index in storyPanelButtons; a null card gives null.
	 */
	String title(Player p, LayoutGroup card)
	{
		return card == null ? null : ((ViewElement)((HashMap)p.menu().storyPanelButtons.get(card.getIndex())).get("title")).getText();
	}
}
