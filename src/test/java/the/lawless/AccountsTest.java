/*
 * Tests the account flow against a local ScoreServer run inside the test. start seeds two accounts
 * and a score, then writes the settings preferences before Player.start, so the game launches
 * already logged in or out. submit types into the log-in fields held by GameState and fires the Go
 * editor action. It then waits until the log-in succeeds or an info panel appears. Calling
 * Player.start again and re-reading GameState.getInstance2 shows what was saved.
 */
package the.lawless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import scoreservice.ScoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AccountsTest
{
	GameState game;

	/** Server with account ann (id 1, 900 on level 1) and bo (id 2, no score); opens settings, logged in as ann or not. */
	Player start(boolean loggedIn) throws Exception
	{
		ScoreServer.start();
		// Reset right after start so the tests can rely on ids counting up from 1 in the order
		// accounts are registered: ann gets 1, bo 2, and a later sign-up 3.
		ScoreServer.reset();
		Player.post("/scores/register.cfm", "username=ann&email=ann@x&password=pw");
		Player.post("/scores/register.cfm", "username=bo&email=bo@x&password=pw");
		// lawless_level0 is the board that getPlayerEntry(0, false) reads in logOutClearsAccount,
		// where this 900 must appear and then go away.
		Player.post("/scores/post_new_high_score.cfm", "leaderboard_id=lawless_level0&lawless_id=1&score=900");
		// Written before Player.start so the game reads these values at launch. commit writes them
		// at once, so they are stored before the game reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("loggedIn", loggedIn)
			.putString("username", loggedIn ? "ann" : "").putString("password", loggedIn ? "pw" : "").putInt("lawlessUserId", loggedIn ? 1 : 0).commit();
		Player player = Player.start();
		game = GameState.getInstance2();
		// Tag 6 moves to the second menu page, where the settings button (tag 12) is shown, as
		// MenuTest checks.
		player.tap(6);
		player.tap(12);
		return player;
	}

	/** Types into the log-in panel and presses the keyboard's Go key on the password field. */
	void submit(Player player, String user, String email, String password)
	{
		((EditText)game.usernameField.view).setText(user);
		if(email != null)
			((EditText)game.emailField.view).setText(email);
		((EditText)game.passwordField.view).setText(password);
		((EditText)game.passwordField.view).onEditorAction(EditorInfo.IME_ACTION_GO);
		// Either outcome ends the wait: success sets loggedIn, and a refused or failed log-in
		// shows infoPanel. This lets the failure cases return as well.
		player.waitFor(() -> game.loggedIn || game.infoPanel.attached);
		player.idle(1000);
	}

	@Test
	public void logInSendsPendingScoresAndIsSaved() throws Exception
	{
		Player player = start(false);
		// Sent while no one is logged in. The log-in below must then post it as bo's score for
		// level index 1 and empty pendingScores.
		game.requestScores(1, false, 700, null);
		player.tap(33);
		submit(player, "bo", null, "pw");
		// bo was registered second, so the server gave him id 2.
		assertEquals(2, game.lawlessUserId);
		assertEquals("Log Out", game.panelFactory.logInButton.text);
		player.waitFor(() -> game.getPlayerEntry(1, false).score == 700);
		assertTrue(game.pendingScores.isEmpty());
		// A fresh start has only the saved settings to go on, so these checks show that the log-in
		// was saved.
		Player.start();
		assertTrue(GameState.getInstance2().loggedIn);
		assertEquals("bo", GameState.getInstance2().username);
		assertEquals(2, GameState.getInstance2().lawlessUserId);
	}

	@Test
	public void signUpCreatesAccount() throws Exception
	{
		Player player = start(false);
		player.tap(33);
		player.tap(32);
		assertEquals(View.VISIBLE, game.emailField.view.getVisibility());
		submit(player, "cy", "cy@x", "pw2");
		assertEquals(3, game.lawlessUserId);
		// Logging in by e-mail returns the new id as the reply body, which shows that the sign-up
		// reached the server.
		assertEquals("3", Player.post("/scores/login.cfm", "username=cy@x&password=pw2"));
	}

	@Test
	public void wrongPasswordAndServerDownShowMessages() throws Exception
	{
		Player player = start(false);
		player.tap(33);
		submit(player, "ann", null, "bad");
		assertEquals("Username/e-mail or password is wrong", game.messageText.getText());
		assertFalse(game.loggedIn);
		// The second attempt uses the right password with the server stopped, so the message now
		// comes from the connection failing, not from the credentials.
		player.tap(48);
		ScoreServer.stop();
		submit(player, "ann", null, "pw");
		assertEquals("Error logging in", game.messageText.getText());
		assertFalse(game.loggedIn);
		// A failed connection leaves the log-in panel open for another try.
		assertTrue(game.loginPanel.attached);
	}

	@Test
	public void viewProfileOpensMembersPage() throws Exception
	{
		Player player = start(true);
		player.tap(41);
		WebView web = (WebView)game.profileWebView.view;
		assertTrue(game.webPanel.attached);
		assertEquals("username=ann&password=pw", game.profileWebView.postData);
		// Robolectric does not run the page, so its finished callback is called by hand. The
		// client then loads the members page with ann's id and the 800dp width set in @Config.
		shadowOf(web).getWebViewClient().onPageFinished(web, game.profileWebView.url);
		assertEquals("http://www.members-portal.example/members/member_app.cfm?id=1&width=800", shadowOf(web).getLastLoadedUrl());
		player.activity.onBackPressed();
		player.idle(1000);
		assertFalse(game.webPanel.attached);
	}

	@Test
	public void logOutClearsAccount() throws Exception
	{
		Player player = start(true);
		// Waiting for ann's 900 first means the later zero shows the score was cleared, not that
		// it never loaded.
		player.waitFor(() -> game.getPlayerEntry(0, false).score == 900);
		player.tap(33);
		assertFalse(game.loggedIn);
		assertEquals("Log In", game.panelFactory.logInButton.text);
		// The -1 default tells a stored 0 apart from a missing key.
		assertEquals(0, game.getSettings().getInt("lawlessUserId", -1));
		player.tap(33);
		submit(player, "bo", null, "pw");
		player.idle(2000);
		// bo has no score on this board, so his entry must not keep ann's 900 after the account
		// change.
		assertEquals(0, game.getPlayerEntry(0, false).score);
	}
}
