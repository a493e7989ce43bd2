/*
 * Drives the settings screens through Player, tapping menu views by their tag codes, and checks
 * each effect in the game state, in the saved preferences and on screen. Each test starts a fresh
 * activity with Player.start, and the landscape qualifiers fix the screen size the menu is laid
 * out for.
 */
package the.lawless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.b.a.a.ah;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsTest
{
	@Test
	public void soundOffFlipsBothImagesIsSavedAndMutesSoundsAndVideos()
	{
		Player p = Player.start();
		GameState game = p.activity.gameManager;
		p.tap(6);
		p.tap(12);
		// The click sound is loaded before sound is turned off, so the empty map at the end shows
		// the sounds were released, not just never loaded.
		assertTrue(game.sounds.containsKey("ui_clickdown"));
		p.tap(3);
		assertFalse(game.soundOn);
		assertEquals("audio_off_button", p.menu().audioButton.imageName);
		assertEquals("checkbox", p.menu().soundCheckbox.imageName);
		// With true as the default, this check fails if the setting was never written, so it
		// proves the off value was saved.
		assertFalse(game.getSettings().getBoolean("soundOn", true));
		// Advances past the 30000 ms duration that Player.start gives every media file.
		p.idle(31000);
		p.tap(13);
		p.tap(5);
		assertTrue(game.sounds.isEmpty());
		p.tap(1);
		// startVideo supplies the surface and the video size so the MediaPlayer exists; with sound
		// off it must start at zero left volume.
		assertEquals(0f, shadowOf(p.startVideo().player).getLeftVolume(), 0f);
	}

	@Test
	public void resetVideosEmptiesTheSeenListAndIsGreyedWhenEmpty()
	{
		Player p = Player.start();
		GameState game = p.activity.gameManager;
		p.tap(6);
		p.tap(12);
		// With no tutorials seen, the reset button carries the locked tint.
		assertEquals(R.color.achievementLocked, p.menu().resetVideosButton.tintColor);
		p.tap(13);
		// The map is changed while the settings screen is closed, and tap 12 is repeated so the
		// button's tint is worked out again from the new state.
		game.seenTutorials.put("startVideo.mp4", "");
		p.tap(12);
		// R.color ids are positive, so a negative tint means no grey resource is applied.
		assertTrue(p.menu().resetVideosButton.tintColor < 0);
		p.tap(23);
		// Both the in-memory map and the saved set must be empty; if the set was never saved, the
		// null default makes isEmpty throw.
		assertTrue(game.seenTutorials.isEmpty() && game.getSettings().getStringSet("seenTutorials", null).isEmpty());
		assertEquals(R.color.achievementLocked, p.menu().resetVideosButton.tintColor);
		p.tap(13);
		p.tap(5);
		// The intro is no longer marked seen, so this story tap plays it again.
		p.tap(1);
		assertTrue(p.menu().videoShowing);
	}

	@Test
	public void logInAndProfileAreGreyedAndLogInRefusesOffline()
	{
		Player p = Player.start();
		GameState game = p.activity.gameManager;
		p.tap(6);
		p.tap(12);
		assertTrue(p.menu().logInButton.tintColor < 0);
		p.tap(13);
		// Clearing the shadow's active network makes the device look offline to the checks that
		// the next tap 12 triggers.
		shadowOf((ConnectivityManager)p.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		p.tap(12);
		assertEquals(R.color.achievementLocked, p.menu().logInButton.tintColor);
		assertEquals(R.color.achievementLocked, p.menu().viewProfileButton.tintColor);
		// Tapping the greyed log-in code must not open the login panel.
		p.tap(33);
		assertFalse(game.loginPanel.attached);
	}

	@Test
	public void creditNamesShowWhenTheirTitleIsTappedAndEachTapIsLogged()
	{
		Player p = Player.start();
		p.tap(6);
		p.tap(16);
		assertFalse(p.screen().contains("Alex Carter"));
		p.tap(54);
		assertTrue(p.screen().contains("Alex Carter") && !p.screen().contains("Sam Porter"));
		File log = ah.b(p.activity);
		// Polling lets the entry for the tapped credit appear after the tap has returned.
		p.waitFor(() -> read(log).contains("ea=credits&ec=gameInfo&el=alexcarter&ev=1"));
		p.tap(17);
		assertTrue(p.screen().contains("creditsbutton [16]"));
		p.tap(16);
		assertFalse(p.screen().contains("Alex Carter"));
	}

	/**
	 * Reads the whole file as UTF-8 and gives an empty string on any failure, so waitFor keeps
	 * polling while the file is missing.
	 */
	static String read(File file)
	{
		try
		{
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		}
		catch(Exception ex)
		{
			return "";
		}
	}
}
