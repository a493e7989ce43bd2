/*
 * Extends the engine singleton with the game's six levels. Each level has a normal and a hardcore
 * mode, and most state is indexed by level and mode. The constructor adds the levels first and
 * then builds twelve achievements per level and leaderboard arrays sized to the level count, so
 * every addLevel call must come before those loops. loadSettings and saveSettings mirror the same
 * keys in the shared preferences file. Log-in, registration, score posts and leaderboard fetches
 * answer through callback objects. Panels are built and shown through panelFactory, which must be
 * set before any panel method runs.
 */
package the.lawless;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import dalnodex.AchievementData;
import dalnodex.AchievementPopup;
import dalnodex.GameManager;
import dalnodex.LayoutGroup;
import dalnodex.LeaderboardClient;
import dalnodex.LeaderboardEntry;
import dalnodex.ViewElement;

/**
 * The game's singleton on top of the engine: levels and their stats per mode, achievements,
 * leaderboards, the account and its panels, and the store's messages.
 */
public class GameState extends GameManager
{
	/**
	 * A name's position is the index that getAchievement takes and that the constructor reaches
	 * with j % 6. ACHIEVEMENT_TITLES lines up with it by position.
	 */
	public static final String[] ACHIEVEMENTS = {"bronze", "silver", "gold", "special1", "special2", "special3"};
	public static final String[] ACHIEVEMENT_TITLES = {"Bronze", "Silver", "Gold", "Special 1", "Special 2", "Special 3"};
	/**
	 * A score of 1 earns one star, 1500 earns two and 3000 earns three. A score of 0 earns none.
	 */
	public static final int[] STAR_SCORES = {1, 1500, 3000};
	
	/**
	 * A level's index is its number in every array here and in the "level<i>_" setting keys. The
	 * last entry is the hidden level that unlockGandhiLevel opens.
	 */
	public ArrayList levels;
	/**
	 * getCurrentLevel uses this as an index without checking its range.
	 */
	public int currentLevel;
	public boolean hardcoreMode;
	/**
	 * Used as a set: only the keys matter, and each value is an empty string.
	 */
	public HashMap seenTutorials;
	public HashMap achievements;
	public boolean achievementsFlashing;
	public boolean leaderboardsFlashing;
	public boolean logInButtonFlashing;
	public boolean modeButtonFlashing;
	public boolean finishedFirstGame;
	public boolean gandhiUnlocked;
	public boolean hideAmmo;
	public int retriesLeft;
	public int pendingCount;
	public int pendingIndex;
	public Typeface font;
	/**
	 * Builds, pushes and pops panels. giveProduct, onPurchasesEmpty and mergeLeaderboard check it
	 * for null; the other panel methods need it set.
	 */
	public MainMenuScreen panelFactory;
	public boolean loggedIn;
	public String username;
	public String password;
	/**
	 * 0 while logged out. It is sent as the user id with scores and leaderboard requests.
	 */
	public int lawlessUserId;
	/**
	 * Holds the best unsent score per board id while logged out.
	 */
	public HashMap pendingScores;
	/**
	 * Messages queued while a video shows, oldest first.
	 */
	public ArrayList pendingMessages;
	public int pageSize;
	/**
	 * Indexed [level][friends][hardcore], where 1 means friends or hardcore.
	 */
	public ArrayList[][][] leaderboards;
	public boolean[][][] leaderboardsLoaded;
	public boolean[][][] leaderboardsComplete;
	/**
	 * The player's own row, indexed [level][hardcore].
	 */
	public LeaderboardEntry[][] playerEntries;
	public LayoutGroup loginPanel;
	public LayoutGroup infoPanel;
	public LayoutGroup sharePanel;
	public LayoutGroup purchasePromptPanel;
	public LayoutGroup webPanel;
	public ViewElement loginTitle;
	public ViewElement usernameField;
	public ViewElement emailField;
	public ViewElement passwordField;
	public ViewElement messageText;
	public ViewElement profileWebView;
	public int profileWebViewWidth;
	
	public GameState()
	{
		super();
		levels = new ArrayList();
		// The titles also form the achievement ids, so renaming a level changes its ids and
		// orphans saved unlocks.
		addLevel("Training", "Training_1", "training", "Training", "Learn to shoot before the outlaws come to town.", "Learn to shoot.");
		addLevel("John Folsom", "John_Folsom", "john_folsom", "John_Folsom", "A horse thief hiding in the hills.", "The horse thief.");
		addLevel("Randy Jackson", "Randy_Jackson1", "randy_jackson", "Randy_Jackson", "A bank robber with a quick draw.", "The bank robber.");
		addLevel("James Quinn", "James_Quinn1", "james_quinn", "James_Quinn", "A gambler who never pays his debts.", "The gambler.");
		addLevel("Bill Steiner", "Bill_Steiner", "bill_steiner", "Bill_Steiner", "The leader of the gang, and the fastest gun in the west.", "The gang leader.");
		addLevel("Gandhi", "Gandhi", "gandhi", "Gandhi", "A hidden level.", "A hidden level.");
		((PlayerSettings)levels.get(0)).unlockedNormal = true;
		((PlayerSettings)levels.get(0)).unlockedAlt = true;
		achievements = new HashMap();
		// j from 0 to 5 gives normal achievements and 6 to 11 gives hardcore ones. For level 1
		// with j = 7, the id is "johnfolsomhardcoresilver", the title "Hardcore Silver", the text
		// "Hardcore Silver on John Folsom" and the image "achievement_silver".
		for(int i = 0; i < levels.size(); i++)
		{
			for(int j = 0; j < 12; j++)
			{
				String prefix = j < 6 ? "" : "hardcore";
				String title = (j < 6 ? "" : "Hardcore ") + ACHIEVEMENT_TITLES[j % 6];
				String id = achievementId(i, prefix + ACHIEVEMENTS[j % 6]);
				achievements.put(id, new AchievementData(id, title, title + " on " + ((PlayerSettings)levels.get(i)).title, "achievement_" + ACHIEVEMENTS[j % 6]));
			}
		}
		seenTutorials = new HashMap();
		pendingScores = new HashMap();
		pendingMessages = new ArrayList();
		username = "";
		password = "";
		// A block of leaderboard rows: fifteen pages of thirteen, as scrollLeaderboard loads them
		pageSize = 195;
		// All three arrays take their size from levels, so they cover exactly the levels added
		// above.
		leaderboards = new ArrayList[levels.size()][2][2];
		leaderboardsLoaded = new boolean[levels.size()][2][2];
		leaderboardsComplete = new boolean[levels.size()][2][2];
		playerEntries = new LeaderboardEntry[levels.size()][2];
		for(int i = 0; i < levels.size(); i++)
		{
			for(int j = 0; j < 4; j++)
			{
				// j / 2 picks the friends slot and j % 2 the hardcore slot. For example, j = 3
				// fills [i][1][1].
				leaderboards[i][j / 2][j % 2] = new ArrayList();
			}
		}
	}
	
	public static GameState getInstance2()
	{
		// The first call creates the game singleton; its constructor stores itself in instance.
		if(instance == null)
		{
			new GameState();
		}
		return (GameState)instance;
	}
	
	public void addLevel(String title, String firstSegment, String assetPath, String characterName, String hint, String note)
	{
		PlayerSettings level = new PlayerSettings(this);
		level.title = title;
		level.firstSegment = firstSegment;
		level.assetPath = assetPath;
		level.characterName = characterName;
		level.hint = hint;
		level.note = note;
		levels.add(level);
	}
	
	public String achievementId(int level, String suffix)
	{
		// Lowercases the title and removes spaces. Level 4 with "gold" gives "billsteinergold".
		return ((PlayerSettings)levels.get(level)).title.toLowerCase().replaceAll(" ", "") + suffix;
	}
	
	public void initialize()
	{
		activity = MainActivity.instance;
		// Masks out the screen size class. Large and xlarge screens both compare at or above
		// LARGE, so both count as tablets.
		tablet = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		font = Typeface.DEFAULT;
		// Runs after activity is assigned, because reading settings needs it.
		loadSettings();
	}
	
	public void onMenuCreated()
	{
		setupBilling();
		setupAds();
	}
	
	public void onTamperDetected()
	{
		logEvent("game_info", "tamper", "detected");
	}
	
	public void onActivityStart()
	{
		activity = MainActivity.instance;
	}
	
	public void onActivityResume()
	{
	}
	
	public void onActivityStop()
	{
		pauseAllSounds();
		saveSettingsInBackground();
	}
	
	public void onActivityDestroy()
	{
		// The keys are copied first, because releaseSound removes entries from sounds while the
		// loop runs.
		for(Object name : new ArrayList(sounds.keySet()))
		{
			releaseSound((String)name);
		}
	}
	
	public boolean handleBackPressed()
	{
		// The back key closes the profile page only while it is attached. true tells the caller
		// the key was handled.
		if(webPanel != null && webPanel.attached)
		{
			panelFactory.popPanel(webPanel);
			return true;
		}
		return false;
	}
	
	public PlayerSettings getCurrentLevel()
	{
		return (PlayerSettings)levels.get(currentLevel);
	}
	
	public int getApiLevel()
	{
		return apiLevel;
	}
	
	public Rect getScreenBounds()
	{
		return getScreenRect();
	}
	
	public String readAsset(String name)
	{
		try
		{
			InputStream input = activity.getAssets().open(name);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// read returns -1 at the end of the stream, which ends the loop.
			while((count = input.read(buffer)) > 0)
			{
				output.write(buffer, 0, count);
			}
			input.close();
			// Any failure returns "", so callers cannot tell a missing asset from an empty one.
			return output.toString("UTF-8");
		}
		catch(Exception ex)
		{
			logMessage("no asset " + name);
			return "";
		}
	}
	
	public AssetFileDescriptor openAssetFd(String path)
	{
		try
		{
			return activity.getAssets().openFd(path);
		}
		catch(Exception ex)
		{
			logMessage("no asset " + path);
			return null;
		}
	}
	
	public void spinView(TextView view, float degrees)
	{
		view.setRotation(degrees);
	}
	
	public void playSoundEffect(String name, boolean loop)
	{
		playSound(name, loop);
	}
	
	public String toEventLabel(String text)
	{
		// Keeps only lowercase letters and digits: "Bill Steiner!" becomes "billsteiner".
		return text.toLowerCase().replaceAll("[^a-z0-9]", "");
	}
	
	public void loadSettings()
	{
		// The base reads sound and ads first; the game's own keys follow.
		super.loadSettings();
		SharedPreferences settings = getSettings();
		hardcoreMode = settings.getBoolean("hardcoreMode", false);
		currentLevel = settings.getInt("currentLevel", 0);
		finishedFirstGame = settings.getBoolean("finishedFirstGame", false);
		gandhiUnlocked = settings.getBoolean("gandhiUnlocked", false);
		achievementsFlashing = settings.getBoolean("achievementsFlashing", false);
		leaderboardsFlashing = settings.getBoolean("leaderboardsFlashing", false);
		logInButtonFlashing = settings.getBoolean("logInButtonFlashing", false);
		modeButtonFlashing = settings.getBoolean("modeButtonFlashing", false);
		loggedIn = settings.getBoolean("loggedIn", false);
		username = settings.getString("username", "");
		password = settings.getString("password", "");
		lawlessUserId = settings.getInt("lawlessUserId", 0);
		seenTutorials.clear();
		// Saved as a string set and rebuilt as map keys with empty values.
		for(String path : settings.getStringSet("seenTutorials", new HashSet<String>()))
		{
			seenTutorials.put(path, "");
		}
		Set<String> unlocked = settings.getStringSet("achievements", new HashSet<String>());
		for(Iterator it = achievements.values().iterator(); it.hasNext();)
		{
			AchievementData achievement = (AchievementData)it.next();
			// An achievement is unlocked only if its id is in the saved set. Saved ids that match
			// no achievement are ignored.
			achievement.unlocked = unlocked.contains(achievement.id);
		}
		pendingScores.clear();
		for(String entry : settings.getStringSet("pendingScores", new HashSet<String>()))
		{
			// Each entry is "id=score", split at the first '='. "lawless_level2_hardcore=1800"
			// gives that key with the Integer 1800.
			pendingScores.put(entry.substring(0, entry.indexOf('=')), Integer.valueOf(entry.substring(entry.indexOf('=') + 1)));
		}
		for(int i = 0; i < levels.size(); i++)
		{
			PlayerSettings level = (PlayerSettings)levels.get(i);
			// The key names differ from the fields they hold: stars holds the last score, coins
			// the best score, gems the star rating, soundOn the unlock flag and vibration the
			// completed flag. saveSettings uses the same pairing.
			String key = "level" + i + "_";
			level.lastScoreNormal = settings.getInt(key + "starsNormal", 0);
			level.bestScoreNormal = settings.getInt(key + "coinsNormal", 0);
			level.starRatingNormal = settings.getInt(key + "gemsNormal", 0);
			// The fallback is the field's current value, so on a first run the training level
			// stays unlocked as the constructor set it.
			level.unlockedNormal = settings.getBoolean(key + "soundOnNormal", level.unlockedNormal);
			level.completedNormal = settings.getBoolean(key + "vibrationNormal", false);
			level.lastScoreAlt = settings.getInt(key + "starsAlt", 0);
			level.bestScoreAlt = settings.getInt(key + "coinsAlt", 0);
			level.starRatingAlt = settings.getInt(key + "gemsAlt", 0);
			level.unlockedAlt = settings.getBoolean(key + "soundOnAlt", level.unlockedAlt);
			level.completedAlt = settings.getBoolean(key + "vibrationAlt", false);
		}
	}
	
	public void saveSettings()
	{
		// The base commits its own two keys separately before the editor below.
		super.saveSettings();
		// Builds the inverse of loadSettings: ids of unlocked achievements, and "id=score" strings
		// for pending scores.
		HashSet<String> unlocked = new HashSet<String>();
		for(Iterator it = achievements.values().iterator(); it.hasNext();)
		{
			AchievementData achievement = (AchievementData)it.next();
			if(achievement.unlocked)
				unlocked.add(achievement.id);
		}
		HashSet<String> pending = new HashSet<String>();
		for(Iterator it = pendingScores.keySet().iterator(); it.hasNext();)
		{
			String id = (String)it.next();
			pending.add(id + "=" + pendingScores.get(id));
		}
		SharedPreferences.Editor editor = getSettings().edit();
		editor.putBoolean("hardcoreMode", hardcoreMode).putInt("currentLevel", currentLevel);
		editor.putBoolean("finishedFirstGame", finishedFirstGame).putBoolean("gandhiUnlocked", gandhiUnlocked);
		editor.putBoolean("loggedIn", loggedIn).putString("username", username).putString("password", password).putInt("lawlessUserId", lawlessUserId);
		editor.putStringSet("seenTutorials", new HashSet<String>(seenTutorials.keySet())).putStringSet("achievements", unlocked).putStringSet("pendingScores", pending);
		for(int i = 0; i < levels.size(); i++)
		{
			PlayerSettings level = (PlayerSettings)levels.get(i);
			String key = "level" + i + "_";
			editor.putInt(key + "starsNormal", level.lastScoreNormal).putInt(key + "coinsNormal", level.bestScoreNormal).putInt(key + "gemsNormal", level.starRatingNormal);
			editor.putBoolean(key + "soundOnNormal", level.unlockedNormal).putBoolean(key + "vibrationNormal", level.completedNormal);
			editor.putInt(key + "starsAlt", level.lastScoreAlt).putInt(key + "coinsAlt", level.bestScoreAlt).putInt(key + "gemsAlt", level.starRatingAlt);
			editor.putBoolean(key + "soundOnAlt", level.unlockedAlt).putBoolean(key + "vibrationAlt", level.completedAlt);
		}
		// The flash flags go into the same editor, so one commit writes all the game's keys.
		putFlashFlags(editor).commit();
	}
	
	public void saveFlashFlags()
	{
		putFlashFlags(getSettings().edit()).commit();
	}
	
	/**
	 * Returns the editor for chaining; the caller commits it.
	 */
	public SharedPreferences.Editor putFlashFlags(SharedPreferences.Editor editor)
	{
		return editor.putBoolean("achievementsFlashing", achievementsFlashing).putBoolean("leaderboardsFlashing", leaderboardsFlashing)
				.putBoolean("logInButtonFlashing", logInButtonFlashing).putBoolean("modeButtonFlashing", modeButtonFlashing);
	}
	
	public void resetSeenTutorials()
	{
		seenTutorials.clear();
	}
	
	public void unlockGandhiLevel()
	{
		gandhiUnlocked = true;
		// The hidden level is the last in the list. Both of its modes are opened, and they persist
		// through the level keys once saved.
		PlayerSettings level = (PlayerSettings)levels.get(levels.size() - 1);
		level.unlockedNormal = true;
		level.unlockedAlt = true;
	}
	
	/**
	 * Stars come from the score: one for finishing, more at STAR_SCORES.
	 */
	public void updateStarRating(int level, int score, boolean hardcore)
	{
		int stars = 0;
		// Counts the thresholds met in order and stops at the first one missed: 1499 gives 1 star,
		// 1500 gives 2 and 3000 or more gives 3.
		while(stars < STAR_SCORES.length && score >= STAR_SCORES[stars])
		{
			stars++;
		}
		PlayerSettings settings = (PlayerSettings)levels.get(level);
		if(hardcore)
			settings.starRatingAlt = stars;
		else
			settings.starRatingNormal = stars;
	}
	
	public AchievementData getAchievement(int level, int index, boolean hardcore)
	{
		// index runs from 0 to 5. Level 0, index 2, hardcore gives "traininghardcoregold".
		return (AchievementData)achievements.get(achievementId(level, (hardcore ? "hardcore" : "") + ACHIEVEMENTS[index]));
	}
	
	/**
	 * An achievement unlocks once: it is saved, logged and shown in the banner.
	 */
	public void unlockAchievement(String id)
	{
		AchievementData achievement = (AchievementData)achievements.get(id);
		// Unknown ids and repeat unlocks return without saving or showing anything.
		if(achievement == null || achievement.unlocked)
			return;
		achievement.unlocked = true;
		saveSettings();
		logEvent("game_info", "achievement", id);
		AchievementPopup.showAchievement(achievement);
	}
	
	public String boardId(int level, boolean hardcore)
	{
		// Level 2 in hardcore gives "lawless_level2_hardcore".
		return "lawless_level" + level + (hardcore ? "_hardcore" : "");
	}
	
	/**
	 * World and friends boards of every level and mode, and the player's own rows when logged in.
	 */
	public void loadRemoteScores()
	{
		if(!isNetworkAvailable())
			return;
		String ids = "";
		// i runs to twice the level count; even values give normal boards and odd values hardcore
		// ones. Six levels give twelve comma-joined ids.
		for(int i = 0; i < levels.size() * 2; i++)
		{
			ids += (i > 0 ? "," : "") + boardId(i / 2, i % 2 == 1);
		}
		// A null user id is sent while logged out.
		String userId = loggedIn ? "" + lawlessUserId : null;
		LeaderboardClient client = new LeaderboardClient();
		// Asks for the world and friends boards from row 1 to pageSize in one request each.
		client.fetchHighScores(ids, userId, "world", 1, pageSize, new FillLevelsAlternateCallback(this));
		client.fetchHighScores(ids, userId, "friends", 1, pageSize, new FillLevelsSettingCallback(this));
		if(loggedIn)
			client.fetchHighScores(ids, userId, null, 0, 0, new FillLevelsCallback(this));
	}
	
	public void loadLeaderboardRange(int level, boolean friends, boolean hardcore, int start, int end)
	{
		// start counts from zero, while the server's range counts from one. A start of 195 and an
		// end of 390 ask for rows 196 to 390.
		new LeaderboardClient().fetchHighScores(boardId(level, hardcore), loggedIn ? "" + lawlessUserId : null, friends ? "friends" : "world", start + 1, end, new GameCallback(this, level, friends, hardcore, start, end));
	}
	
	/**
	 * Puts rows start to end of a board in place; a block shorter than asked is the board's end.
	 */
	public void mergeLeaderboard(int level, boolean friends, boolean hardcore, int start, int end, ArrayList entries)
	{
		ArrayList board = leaderboards[level][friends ? 1 : 0][hardcore ? 1 : 0];
		// Cuts the board back to start rows, so the new block replaces everything from start
		// onward.
		while(board.size() > start)
		{
			board.remove(board.size() - 1);
		}
		for(Object item : entries)
		{
			LeaderboardEntry entry = (LeaderboardEntry)item;
			// A relation of 1 marks the player, giving type 2. Other rows get 1 on the friends
			// board and 0 on the world board.
			entry.entryType = entry.relation == 1 ? 2 : (friends ? 1 : 0);
			board.add(entry);
		}
		leaderboardsLoaded[level][friends ? 1 : 0][hardcore ? 1 : 0] = true;
		// A block shorter than asked means the board is complete. Asking for 195 and getting 40
		// marks it complete; getting exactly 195 leaves it open.
		leaderboardsComplete[level][friends ? 1 : 0][hardcore ? 1 : 0] = entries.size() < end - start;
		if(panelFactory != null)
			panelFactory.handleLeaderboardScroll(level, friends, hardcore);
	}
	
	public ArrayList getLeaderboard(int level, boolean friends, boolean hardcore)
	{
		return leaderboards[level][friends ? 1 : 0][hardcore ? 1 : 0];
	}
	
	public boolean isLeaderboardLoaded(int level, boolean friends, boolean hardcore)
	{
		return leaderboardsLoaded[level][friends ? 1 : 0][hardcore ? 1 : 0];
	}
	
	public boolean isLeaderboardComplete(int level, boolean friends, boolean hardcore)
	{
		return leaderboardsComplete[level][friends ? 1 : 0][hardcore ? 1 : 0];
	}
	
	public void setYourScore(LeaderboardEntry entry, int level, boolean hardcore)
	{
		entry.entryType = 2;
		entry.worldRank = entry.position;
		// The friends rank is 1 plus the number of friends rows with a higher score; ties do not
		// push the player down. With friends at 3000, 2500 and 2000 and the player at 2500, the
		// rank is 2.
		entry.friendsRank = 1;
		for(Object item : getLeaderboard(level, true, hardcore))
		{
			if(((LeaderboardEntry)item).score > entry.score)
				entry.friendsRank++;
		}
		playerEntries[level][hardcore ? 1 : 0] = entry;
	}
	
	public LeaderboardEntry getPlayerEntry(int level, boolean hardcore)
	{
		LeaderboardEntry entry = playerEntries[level][hardcore ? 1 : 0];
		// Returns a blank entry when logged out or when no row is stored, so the result is never
		// null.
		return entry != null && loggedIn ? entry : new LeaderboardEntry();
	}
	
	public String formatRank(int rank)
	{
		String suffix = "th";
		// Endings 11 to 13 take "th", as in 11th and 112th. Other ranks go by the last digit: 1st,
		// 22nd, 103rd, 14th.
		if(rank % 100 < 11 || rank % 100 > 13)
		{
			if(rank % 10 == 1)
				suffix = "st";
			else if(rank % 10 == 2)
				suffix = "nd";
			else if(rank % 10 == 3)
				suffix = "rd";
		}
		return rank + suffix;
	}
	
	/**
	 * Posts the score when logged in; otherwise the best one is kept until the next log-in.
	 */
	public void requestScores(int level, boolean hardcore, int score, StatusCallback callback)
	{
		String id = boardId(level, hardcore);
		if(loggedIn)
		{
			new LeaderboardClient().postHighScore(score, id, "" + lawlessUserId, callback);
		}
		else if(!pendingScores.containsKey(id) || (Integer)pendingScores.get(id) < score)
		{
			pendingScores.put(id, score);
		}
	}
	
	public void applyPendingScores()
	{
		for(Iterator it = pendingScores.keySet().iterator(); it.hasNext();)
		{
			String id = (String)it.next();
			// Each score is posted with no callback. The map is cleared and saved right after,
			// whatever the results.
			new LeaderboardClient().postHighScore((Integer)pendingScores.get(id), id, "" + lawlessUserId, null);
		}
		pendingScores.clear();
		saveSettings();
	}
	
	public void buildLoginPanel()
	{
		// Lays out in fractions of the screen: 60% wide with a 20% margin, one row per tenth of
		// the height. A 1280 by 720 screen gives width 768, left 256 and row 72.
		float width = getScreenRect().width() * 0.6f;
		float left = getScreenRect().width() * 0.2f;
		float row = getScreenRect().height() * 0.1f;
		loginPanel = panelFactory.createPanel(getScreenRect().height());
		loginPanel.backgroundColor = R.color.transparentBlack;
		panelFactory.addText(loginPanel, "Log In", row * 0.8f, R.color.white, Gravity.CENTER, left, row, width, row);
		loginTitle = panelFactory.lastElement(loginPanel);
		panelFactory.addEditField(loginPanel, "", row * 0.4f, R.color.black, Gravity.LEFT, InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NEXT, left, row * 2.5f, width, row);
		usernameField = panelFactory.lastElement(loginPanel);
		// Tags 1 to 3 mark the three fields.
		usernameField.tag = 1;
		panelFactory.addEditField(loginPanel, "", row * 0.4f, R.color.black, Gravity.LEFT, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_ACTION_NEXT, left, row * 3.7f, width, row);
		emailField = panelFactory.lastElement(loginPanel);
		emailField.tag = 2;
		panelFactory.addEditField(loginPanel, "", row * 0.4f, R.color.black, Gravity.LEFT, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_GO, left, row * 4.9f, width, row);
		passwordField = panelFactory.lastElement(loginPanel);
		passwordField.tag = 3;
		panelFactory.addButton(loginPanel, "Sign Up", 32, "rankbar", row * 0.4f, R.color.black, Gravity.CENTER, left, row * 6.4f, width * 0.45f, row);
		panelFactory.addButton(loginPanel, "Back", 30, "rankbar", row * 0.4f, R.color.black, Gravity.CENTER, left + width * 0.55f, row * 6.4f, width * 0.45f, row);
		// The reset needs the fields that were just assigned.
		resetLoginForm();
	}
	
	/**
	 * Back to the log-in form: empty fields, no e-mail, and the Go key logs in.
	 */
	public void resetLoginForm()
	{
		loginTitle.setText("Log In");
		usernameField.text = "";
		emailField.text = "";
		passwordField.text = "";
		// GONE also removes the e-mail field from the layout, not just from view.
		emailField.setVisibility(View.GONE);
		passwordField.setOnEditorActionListener(new SubmitEditorListener(this));
	}
	
	public void showRegisterPage()
	{
		loginTitle.setText("Sign Up");
		emailField.setVisibility(View.VISIBLE);
		passwordField.setOnEditorActionListener(new LoginEditorListener(this));
	}
	
	public void showLoginPanel()
	{
		panelFactory.pushPanel(loginPanel);
	}
	
	public void closeLoginPanel()
	{
		panelFactory.popPanel(loginPanel);
	}
	
	public void hideLoginPanel()
	{
		hideKeyboard();
		closeLoginPanel();
		resetLoginForm();
	}
	
	public void setKeyboardVisible(int tag)
	{
		super.setKeyboardVisible(tag);
		// While the log-in panel is attached, GameTimerTask runs once after 300 ms on the Timer's
		// own thread.
		if(loginPanel != null && loginPanel.attached)
			new Timer().schedule(new GameTimerTask(this), 300);
	}
	
	public void submitLogin()
	{
		Map<String, String> args = new HashMap<String, String>();
		// The fields are read before the keyboard is hidden. The same username and password go to
		// the success callback.
		args.put("username", usernameField.getText());
		args.put("password", passwordField.getText());
		hideKeyboard();
		// The panel's progress indicator shows while the request runs.
		loginPanel.showProgress();
		postRequest(serverAddress + "/scores/login.cfm", args, new LoginSuccessCallback(this, args.get("username"), args.get("password")), new LoginErrorCallback(this));
	}
	
	public void submitRegistration()
	{
		Map<String, String> args = new HashMap<String, String>();
		args.put("username", usernameField.getText());
		args.put("email", emailField.getText());
		args.put("password", passwordField.getText());
		hideKeyboard();
		loginPanel.showProgress();
		postRequest(serverAddress + "/scores/register.cfm", args, new SignupCallback(this, args.get("username"), args.get("password")), new SignupErrorCallback(this));
	}
	
	public void refreshAccount()
	{
		saveSettings();
	}
	
	public void logOut()
	{
		loggedIn = false;
		username = "";
		password = "";
		lawlessUserId = 0;
		// A fresh array drops the player's rows for every level.
		playerEntries = new LeaderboardEntry[levels.size()][2];
		saveSettings();
		// Boards are fetched again, this time without a user id.
		loadRemoteScores();
		panelFactory.refreshStoryPanels();
	}
	
	public void viewProfile(int memberId)
	{
		if(!loggedIn)
			return;
		// The web panel is built once on first use and then reused.
		if(webPanel == null)
		{
			webPanel = panelFactory.createPanel(getScreenRect().height());
			webPanel.backgroundColor = R.color.white;
			profileWebViewWidth = getScreenRect().width();
			panelFactory.addWebView(webPanel, null, 0, 0, profileWebViewWidth, getScreenRect().height());
			profileWebView = panelFactory.lastElement(webPanel);
			profileWebView.setWebViewClient(new LoginWebViewClient(this));
		}
		// A negative member id opens the player's own profile.
		profileWebView.memberId = memberId < 0 ? lawlessUserId : memberId;
		profileWebView.setVisibility(View.INVISIBLE);
		panelFactory.pushPanel(webPanel);
		webPanel.showProgress();
		// The username and password are URL-encoded into the POST body.
		profileWebView.loadPostUrl("http://www.members-portal.example/members/default.cfm", "username=" + Uri.encode(username) + "&password=" + Uri.encode(password));
	}
	
	public void buildMessagePanel()
	{
		float row = getScreenRect().height() * 0.1f;
		infoPanel = panelFactory.createPanel(getScreenRect().height());
		infoPanel.backgroundColor = R.color.transparentBlack;
		panelFactory.addText(infoPanel, "", row * 0.5f, R.color.white, Gravity.CENTER, getScreenRect().width() * 0.1f, row * 2, getScreenRect().width() * 0.8f, row * 3);
		messageText = panelFactory.lastElement(infoPanel);
		panelFactory.addButton(infoPanel, "OK", 48, "rankbar", row * 0.4f, R.color.black, Gravity.CENTER, getScreenRect().width() * 0.35f, row * 6, getScreenRect().width() * 0.3f, row);
	}
	
	/**
	 * Shows the text in the message panel; while a level plays it waits for checkPendingMessages.
	 */
	public void showMessage(String message)
	{
		// While a video shows, messages queue up. checkPendingMessages shows them one per call,
		// oldest first.
		if(panelFactory.videoShowing)
		{
			pendingMessages.add(message);
			return;
		}
		messageText.setText(message);
		openInfoPanel();
	}
	
	public void checkPendingMessages()
	{
		// Removes and shows only the oldest message on each call.
		if(pendingMessages.size() > 0)
			showMessage((String)pendingMessages.remove(0));
	}
	
	public void openInfoPanel()
	{
		panelFactory.pushPanel(infoPanel);
	}
	
	public void closeInfoPanel()
	{
		panelFactory.popPanel(infoPanel);
	}
	
	public void showLearnMore()
	{
		showMessage("Buy Remove Ads in the store to unlock the full game without ads.");
	}
	
	public void buildThankYouPanel()
	{
		float row = getScreenRect().height() * 0.1f;
		float width = getScreenRect().width();
		sharePanel = panelFactory.createPanel(getScreenRect().height());
		sharePanel.backgroundColor = R.color.transparentBlack;
		panelFactory.addText(sharePanel, "Thank you for your purchase!\nTell your friends about the game.", row * 0.5f, R.color.white, Gravity.CENTER, width * 0.1f, row * 2, width * 0.8f, row * 2);
		panelFactory.addImageButton(sharePanel, 37, "posttwitterbutton", width * 0.2f, row * 4.5f, width * 0.25f, row * 1.5f);
		panelFactory.addImageButton(sharePanel, 38, "postfacebookbutton", width * 0.55f, row * 4.5f, width * 0.25f, row * 1.5f);
		panelFactory.addButton(sharePanel, "Close", 81, "rankbar", row * 0.4f, R.color.black, Gravity.CENTER, width * 0.35f, row * 6.5f, width * 0.3f, row);
		purchasePromptPanel = panelFactory.createPanel(getScreenRect().height());
		purchasePromptPanel.backgroundColor = R.color.transparentBlack;
		panelFactory.addText(purchasePromptPanel, "Remove the ads and unlock the full game in the store.", row * 0.5f, R.color.white, Gravity.CENTER, width * 0.1f, row * 2, width * 0.8f, row * 2);
		panelFactory.addButton(purchasePromptPanel, "Store", 51, "rankbar", row * 0.4f, R.color.black, Gravity.CENTER, width * 0.2f, row * 5, width * 0.25f, row);
		panelFactory.addButton(purchasePromptPanel, "Close", 82, "rankbar", row * 0.4f, R.color.black, Gravity.CENTER, width * 0.55f, row * 5, width * 0.25f, row);
	}
	
	public void closeSharePanel()
	{
		panelFactory.popPanel(sharePanel);
	}
	
	public void closePurchasePrompt()
	{
		setPurchasePromptVisible(false);
	}
	
	public void setPurchasePromptVisible(boolean visible)
	{
		if(visible)
			panelFactory.pushPanel(purchasePromptPanel);
		else
			panelFactory.popPanel(purchasePromptPanel);
	}
	
	public void unlockFullGame()
	{
		// Starts a purchase only while ads are still enabled.
		if(adsEnabled)
			purchaseItem(REMOVE_ADS);
	}
	
	public void giveProduct(String sku)
	{
		// The base clears ads and saves first; the panel updates follow.
		super.giveProduct(sku);
		if(panelFactory != null)
		{
			panelFactory.onItemSelected(44);
			panelFactory.onItemSelected(52);
			panelFactory.pushPanel(sharePanel);
		}
	}
	
	public void onPurchaseFailed(String sku)
	{
		super.onPurchaseFailed(sku);
		showMessage("The purchase was not completed.");
	}
	
	public void onProductNotGranted()
	{
		super.onProductNotGranted();
		showMessage("The purchase could not be validated.");
	}
	
	public void onPurchasesEmpty()
	{
		// The base only logs nothing here; this override just selects item 52 when the factory
		// exists.
		if(panelFactory != null)
			panelFactory.onItemSelected(52);
	}
	
	public void openUrl(String url)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	public void openReviewPage()
	{
		// The market scheme opens the store's page for this package.
		openUrl("market://details?id=" + activity.getPackageName());
	}
	
	public void shareOnTwitter(String message, String link, String via)
	{
		// Each part is encoded with Uri.encode before it goes into the query.
		openUrl("https://twitter.com/intent/tweet?text=" + Uri.encode(message) + "&url=" + Uri.encode(link) + "&via=" + Uri.encode(via));
	}
	
	public void shareOnFacebook(String appId, String message, String link, String redirect)
	{
		openUrl("https://www.facebook.com/dialog/feed?app_id=" + Uri.encode(appId) + "&link=" + Uri.encode(link) + "&description=" + Uri.encode(message) + "&redirect_uri=" + Uri.encode(redirect));
	}
}
