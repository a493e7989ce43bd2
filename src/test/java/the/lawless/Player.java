package the.lawless;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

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
		// A banner still showing from the last game fades out on that game's window first
		if(dalnodex.AchievementPopup.current != null)
			new Player().waitFor(() -> dalnodex.AchievementPopup.current == null);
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

	/** Runs the main looper, with the clock, until the condition holds. */
	public void waitFor(BooleanSupplier condition)
	{
		for(int i = 0; i < 1500 && !condition.getAsBoolean(); i++)
		{
			idle(20);
			try
			{
				Thread.sleep(20);
			}
			catch(InterruptedException ex)
			{
			}
		}
		if(!condition.getAsBoolean())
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
		MainMenuScreen menu = menu();
		View view = menu.centerPanel != null && menu.centerPanel.attached ? find(menu.centerPanel.layout, action) : null;
		if(view == null)
			view = find(activity.getWindow().getDecorView(), action);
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

	/** The device's part of video: the surface exists and each player reports its 1024x768 size. */
	public ShootingRangeView video()
	{
		ShootingRangeView game = menu().videoView;
		if(game != null && game.videoView != null)
		{
			VideoPlayerView view = game.videoView;
			if(!view.surfaceReady)
			{
				for(android.view.SurfaceHolder.Callback callback : shadowOf((android.view.SurfaceView)view).getFakeSurfaceHolder().getCallbacks())
					callback.surfaceCreated(view.getHolder());
			}
			idle(50);
			if(view.player != null && !view.sizeReady)
			{
				org.robolectric.util.ReflectionHelpers.setField(shadowOf(view.player), "videoWidth", 1024);
				org.robolectric.util.ReflectionHelpers.setField(shadowOf(view.player), "videoHeight", 768);
				view.onVideoSizeChanged(view.player, 1024, 768);
			}
		}
		return game;
	}

	/** The playing video reaches its end. */
	public void finishVideo()
	{
		shadowOf(video().videoView.player).invokeCompletionListener();
		idle(100);
	}

	/**
	 * Plays the started level as a player who taps the targets of each segment in turn (or the
	 * screen corner when aiming is false), until the game closes the video and the menu is still.
	 */
	public void playLevel(boolean aiming)
	{
		play(aiming);
		waitFor(() -> !menu().animating);
	}

	/** As playLevel, returning as soon as the video is closed. */
	public void play(boolean aiming)
	{
		for(int i = 0; i < 600 && menu().videoShowing; i++)
		{
			ShootingRangeView game = video();
			for(int j = 0; j < 5; j++)
			{
				idle(40);
				try
				{
					Thread.sleep(40);
				}
				catch(InterruptedException ex)
				{
				}
			}
			if(!menu().videoShowing || game.currentLevel == null)
				continue;
			if(game.levelWon && game.videoView != null && game.videoView.player != null)
				finishVideo();
			else if(game.levelRunning || (game.failed && game.pauseMenu != null && game.pauseMenu.isShown()))
			{
				int count = game.currentLevel.targets.length;
				int k = 0;
				while(k < count - 1 && game.currentLevel.targets[k].active)
					k++;
				int[] point = aiming ? TARGETS[count][k] : new int[] {20, 700};
				touch(game, point[0], point[1]);
			}
		}
	}

	/** Where the placeholder hit maps put target k of n, on a 1024x768 screen. */
	static final int[][][] TARGETS = {{}, {{512, 384}}, {{256, 384}, {768, 384}}, {{200, 384}, {512, 384}, {824, 384}}, {},
			{{150, 250}, {400, 550}, {650, 250}, {870, 550}, {870, 200}}};

	public void touch(View view, int x, int y)
	{
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
	}

	// Menu helpers: swipes, keys and the video's surface.

	/** A finger swipe from the middle of the screen by dx, dy pixels in 100 ms. */
	public void swipe(float dx, float dy)
	{
		View root = activity.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 200, 0));
		for(int i = 1; i <= 5; i++)
		{
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 400 + dx * i / 5, 200 + dy * i / 5, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + dx, 200 + dy, 0));
		idle(1500);
	}

	/** Presses and releases a device key (KeyEvent.KEYCODE_BACK, KEYCODE_MENU). */
	public void press(int keyCode)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle(1500);
	}

	/** The device's part for the video on screen: its surface is created and its size reported, so it plays. */
	public VideoPlayerView startVideo()
	{
		return video().videoView;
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
