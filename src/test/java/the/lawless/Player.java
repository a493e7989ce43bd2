package the.lawless;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import dalnodex.GameManager;
import dalnodex.LayoutGroup;
import dalnodex.ViewElement;
import scoreservice.ScoreServer;

/**
 * Test host: starts MainActivity as the player's device would and taps the menu's own views.
 */
public class Player
{
	public ActivityController<MainActivity> controller;
	public MainActivity activity;

	public static Player start()
	{
		GameManager.instance = null;
		ScoreServer.start();
		GameManager.serverAddress = ScoreServer.address();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		Player player = new Player();
		player.controller = Robolectric.buildActivity(MainActivity.class).setup();
		player.activity = player.controller.get();
		player.controller.windowFocusChanged(true);
		player.waitFor(() -> player.activity.menu != null);
		player.idle(1000);
		return player;
	}

	public interface Condition
	{
		boolean met();
	}

	/** Runs the main looper, with the clock, until the condition holds. */
	public void waitFor(Condition condition)
	{
		for(int i = 0; i < 500 && !condition.met(); i++)
		{
			idle(20);
			try
			{
				Thread.sleep(10);
			}
			catch(InterruptedException ex)
			{
			}
		}
		if(!condition.met())
			throw new AssertionError("timed out");
	}

	public void idle(long millis)
	{
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	public MainMenuScreen menu()
	{
		return activity.menu;
	}

	/** Taps the shown view carrying that action code, as a finger would. */
	public void tap(int action)
	{
		View view = find(activity.getWindow().getDecorView(), action);
		if(view == null)
			throw new AssertionError("no view for action " + action);
		view.performClick();
		idle(1500);
	}

	public View find(View root, int action)
	{
		if(root.getVisibility() != View.VISIBLE)
			return null;
		if(root.hasOnClickListeners() && root.getTag() instanceof Integer && (Integer)root.getTag() == action)
			return root;
		if(root instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup)root;
			for(int i = group.getChildCount() - 1; i >= 0; i--)
			{
				View found = find(group.getChildAt(i), action);
				if(found != null)
					return found;
			}
		}
		return null;
	}

	/** What is on screen: each visible element's text or image and its tap code. */
	public List<String> screen()
	{
		List<String> lines = new ArrayList<String>();
		MainMenuScreen menu = menu();
		LayoutGroup[] panels = {menu.topPanel, menu.leftPanel, menu.centerPanel, menu.rightPanel, menu.bottomPanel};
		for(LayoutGroup panel : panels)
		{
			if(panel != null && panel.attached)
				describe(panel, lines);
		}
		return lines;
	}

	void describe(LayoutGroup panel, List<String> lines)
	{
		for(Object child : panel.children)
		{
			ViewElement element = (ViewElement)child;
			if(element.view == null || element.getVisibility() != View.VISIBLE)
				continue;
			if(element.group != null)
			{
				describe(element.group, lines);
				continue;
			}
			String what = element.text != null && element.text.length() > 0 ? element.text : element.imageName;
			if(what != null)
				lines.add(what + (element.tag > 0 ? " [" + element.tag + "]" : ""));
		}
	}

	// Added for the leaderboard and accounts tests
	/** Posts a form to the running server stand-in, as other players' games would; returns its answer. */
	public static String post(String path, String form) throws java.io.IOException
	{
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection)new java.net.URL(ScoreServer.address() + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(connection.getInputStream().readAllBytes(), "ISO-8859-1").trim();
	}
}
