/*
 * Checks the share and review actions by reading the intents the activity starts, which
 * Robolectric's shadow records instead of launching, and checks that the thank-you and
 * purchase-prompt panels close. opened() takes the oldest recorded intent, so its calls must pair
 * in order with the taps that start one.
 */
package the.lawless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShareTest
{
	/**
	 * Fails with a NullPointerException if no activity was started, since getNextStartedActivity
	 * then gives null; otherwise it asserts a view action and returns its data URI.
	 */
	Uri opened(Player p)
	{
		Intent intent = shadowOf(p.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData();
	}

	@Test
	public void twitterFacebookAndReviewOpenTheirPages()
	{
		Player p = Player.start();
		p.tap(6);
		p.tap(14);
		p.tap(37);
		Uri tweet = opened(p);
		assertTrue(tweet.toString().startsWith("https://twitter.com/intent/tweet"));
		// The shared text and link come from the query parameters, not the path.
		assertTrue(tweet.getQueryParameter("text").startsWith("I have been enjoying "));
		assertEquals("http://www.game-site.example/", tweet.getQueryParameter("url"));
		p.tap(38);
		Uri post = opened(p);
		assertTrue(post.toString().startsWith("https://www.facebook.com/dialog/feed"));
		assertTrue(post.getQueryParameter("description").startsWith("I have been enjoying "));
		p.tap(26);
		// The review tap opens the store page for this app's package id.
		assertEquals("market://details?id=the.lawless", opened(p).toString());
		p.tap(15);
		assertTrue(p.screen().contains("sharebutton [14]"));
	}

	@Test
	public void aCompletedLevelsCardSharesItsScore()
	{
		Player p = Player.start();
		GameState game = p.activity.gameManager;
		// Marking the intro as seen keeps tap 1 from playing it, so the level cards show at once.
		game.seenTutorials.put("startVideo.mp4", "");
		p.tap(1);
		p.tap(40);
		// With no best score set, the card shares the general message.
		assertTrue(opened(p).getQueryParameter("description").startsWith("I have been enjoying "));
		PlayerSettings training = (PlayerSettings)game.levels.get(0);
		training.setBestScore(1965);
		p.tap(39);
		assertTrue(opened(p).getQueryParameter("text").startsWith("I just scored 1965 on the Training level of "));
		// Hardcore mode is set before the score, and the text then shows 2400 with Hardcore before
		// the level name.
		game.hardcoreMode = true;
		training.setBestScore(2400);
		p.tap(40);
		assertTrue(opened(p).getQueryParameter("description").startsWith("I just scored 2400 on the Hardcore Training level of "));
	}

	@Test
	public void theThankYouPanelAndThePurchasePromptClose()
	{
		Player p = Player.start();
		GameState game = p.activity.gameManager;
		p.menu().pushPanel(game.sharePanel);
		p.idle(1500);
		p.tap(81);
		assertFalse(game.sharePanel.attached);
		p.menu().pushPanel(game.sharePanel);
		p.idle(1500);
		p.press(KeyEvent.KEYCODE_BACK);
		// Back must close the panel rather than move the task to the background.
		assertFalse(game.sharePanel.attached || shadowOf(p.activity).isTaskMovedToBack());
		// Calling onItemSelected directly attaches the purchase prompt without a tap.
		p.menu().onItemSelected(50);
		p.idle(1500);
		assertTrue(game.purchasePromptPanel.attached);
		p.tap(82);
		assertFalse(game.purchasePromptPanel.attached);
	}
}
