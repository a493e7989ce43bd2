/*
 * Checks that unlocking an achievement shows its popup banner once and marks it unlocked. It then
 * checks that the achievements card in the main menu shows the gold icon as unlocked and the
 * others tinted as locked.
 */
package the.lawless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dalnodex.AchievementPopup;
import dalnodex.ViewElement;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class AchievementTest
{
	@Test
	public void unlockShowsBannerOnceAndCardListsIt()
	{
		Player player = Player.start();
		GameState game = player.activity.gameManager;
		game.unlockAchievement("traininggold");
		// The repeat unlock checks that a duplicate does not queue a second banner: pendingQueue
		// still has a size of one.
		game.unlockAchievement("traininggold");
		player.idle(100);
		assertEquals("Gold", AchievementPopup.current.titleView.getText().toString());
		assertEquals(View.VISIBLE, AchievementPopup.current.banner.getVisibility());
		assertEquals(1, AchievementPopup.pendingQueue.size());
		// Slot 2 here is the same achievement as achieveIm2, the gold icon checked on the card
		// below.
		assertTrue(game.getAchievement(0, 2, false).unlocked);

		player.tap(1);
		player.finishVideo();
		// Set by hand so that tapping the achievements button (tag 24) can be seen to clear it.
		game.achievementsFlashing = true;
		player.tap(24);
		assertFalse(game.achievementsFlashing);
		HashMap card = (HashMap)player.menu().storyPanelAchievements.get(player.menu().centerPanel.getIndex());
		ViewElement gold = (ViewElement)card.get("achieveIm2");
		ViewElement bronze = (ViewElement)card.get("achieveIm0");
		assertEquals("achievement_gold", gold.imageName);
		// An unlocked icon carries tint -1, while a locked one carries R.color.achievementLocked.
		assertEquals(-1, gold.tintColor);
		assertEquals(R.color.achievementLocked, bronze.tintColor);
		assertEquals(View.GONE, ((ViewElement)card.get("achieveTitle5")).getVisibility());
		// Tag 46 switches which titles the card shows: title 5 becomes visible and title 2 is
		// hidden.
		player.tap(46);
		assertEquals(View.VISIBLE, ((ViewElement)card.get("achieveTitle5")).getVisibility());
		assertEquals(View.GONE, ((ViewElement)card.get("achieveTitle2")).getVisibility());
	}
}
