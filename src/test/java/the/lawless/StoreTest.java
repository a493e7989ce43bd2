/*
 * Exercises the store's purchase paths and the ad state that follows from them, using the local
 * score server that Player.start runs. A plain purchase attempt fails. A product granted through
 * the billing helper is refused by the server, then given on a later resume, which turns ads off
 * and saves that.
 */
package the.lawless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dalnodex.GameManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StoreTest
{
	@Test
	public void unpaidPurchaseIsRefused()
	{
		Player player = Player.start();
		GameState game = player.activity.gameManager;
		player.tap(10);
		// The price shows only once the store's item data has arrived.
		assertTrue(player.screen().contains("$0.99"));
		player.tap(42);
		assertTrue(game.infoPanel.attached);
		// The failed purchase is reported in the info panel with this exact message.
		assertEquals("The purchase was not completed.", game.messageText.getText());
		// Nothing is owned, so a resume's restore gives nothing.
		player.controller.pause().resume();
		player.idle(1000);
		assertTrue(game.adsEnabled);
	}

	@Test
	public void grantedProductIsRefusedByServerThenRestoredOnResume()
	{
		Player player = Player.start();
		GameState game = player.activity.gameManager;
		// Marks the product as owned in the billing helper before the buy tap.
		game.billingHelper.grantForTest(GameManager.REMOVE_ADS);
		player.tap(10);
		// find and performClick skip tap's 1500 ms idle, so the resume below happens while the
		// purchase is still pending.
		player.find(player.activity.getWindow().getDecorView(), 42).performClick();
		// A resume while the purchase is pending does not restore it.
		player.controller.pause().resume();
		// Waits for the restore to end, then gives the server's answer time to arrive.
		player.waitFor(() -> !game.restoring);
		player.idle(500);
		assertEquals("The purchase could not be validated.", game.messageText.getText());
		assertTrue(game.adsEnabled);
		player.tap(48);
		// After tap 48, a second resume gives the product: ads turn off, that is saved, and the
		// share panel opens on the purchased store.
		player.controller.pause().resume();
		player.idle(1500);
		assertFalse(game.adsEnabled);
		assertFalse(game.getSettings().getBoolean("adsEnabled", true));
		assertTrue(game.sharePanel.attached);
		assertTrue(player.screen().contains("unlockfullgame_purchased"));
		assertTrue(player.screen().contains("Unlocked"));
	}

	@Test
	public void purchasePromptOpensStoreUnderTheShownHeader()
	{
		Player player = Player.start();
		player.menu().onItemSelected(50);
		player.idle(1500);
		player.tap(51);
		// Waits for the menu animation to end before the screen is read.
		player.waitFor(() -> !player.menu().animating);
		// The screen listing is the failure message, so a miss shows what was on screen.
		assertTrue(player.screen().toString(), player.screen().containsAll(Arrays.asList("logo", "backbutton [11]", "$0.99")));
		player.tap(11);
		assertTrue(player.screen().contains("storybutton [1]"));
	}

	@Test
	public void ownedProductGivenAtBillingSetupAndNoAdsAfter()
	{
		Player player = Player.start();
		GameState game = player.activity.gameManager;
		game.billingHelper.grantForTest(GameManager.REMOVE_ADS);
		// Calling onBillingSetup directly, with the product granted, gives it without any tap.
		game.onBillingSetup();
		player.idle(1000);
		assertFalse(game.canShowBanner());
		game.showInterstitialAd();
		player.idle(1000);
		// With the product owned, asking for an interstitial creates none and marks none shown.
		assertNull(game.interstitialAd);
		assertFalse(game.interstitialShown);
	}
}
