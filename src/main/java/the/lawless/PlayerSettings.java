/*
 * Holds one level's text and asset fields, plus its progress kept as two parallel sets: plain
 * fields for normal play and Alt fields for hardcore. Each mode-aware getter and setter reads
 * GameState.getInstance2().hardcoreMode on every call and works only on the matching set. The same
 * call can therefore touch different fields once the mode changes.
 */
package the.lawless;

public class PlayerSettings {
    final GameState gameState;
	
	public String title;
	public String firstSegment;
	public String label;
	public String hint;
	public String note;
	public int lastScoreNormal;
    public int bestScoreNormal;
    public int starRatingNormal;
    public boolean unlockedNormal;
    public boolean completedNormal;
	public int lastScoreAlt;
	public int bestScoreAlt;
    public int starRatingAlt;
	public boolean unlockedAlt;
	public boolean completedAlt;
	public String assetPath;
	public String characterName;
	
	public int highScore;
	public int bestTime;
	public int sessionCount;
	public int sessionTotal;
	public int extraA;
	public int extraB;
	
	/**
	 * Starts with empty strings and zero numbers, and leaves both modes locked and not completed.
	 */
	public PlayerSettings(GameState gameState) {
		this.gameState = gameState;
		title = "";
		firstSegment = "";
		label = "";
		hint = "";
		note = "";
        lastScoreNormal = 0;
        bestScoreNormal = 0;
        starRatingNormal = 0;
        unlockedNormal = false;
        completedNormal = false;
        lastScoreAlt = 0;
        bestScoreAlt = 0;
        starRatingAlt = 0;
        unlockedAlt = false;
        completedAlt = false;
		assetPath = "";
		characterName = "";
		highScore = 0;
		bestTime = 0;
		sessionCount = 0;
		sessionTotal = 0;
		extraA = 0;
		extraB = 0;
	}
	
	public int getLastScore() {
	    return GameState.getInstance2().hardcoreMode ? lastScoreAlt : lastScoreNormal;
	}
	
	public void setLastScore(int value) {
		if (GameState.getInstance2().hardcoreMode) {
			lastScoreAlt = value;
		} else {
			lastScoreNormal = value;
		}
	}
	
	public void setLevelUnlocked(boolean value) {
		if (GameState.getInstance2().hardcoreMode) {
			unlockedAlt = value;
		} else {
			unlockedNormal = value;
		}
	}
	
	public int getBestScore() {
        return GameState.getInstance2().hardcoreMode ? bestScoreAlt : bestScoreNormal;
    }
	
	/**
	 * Setting a best score also marks the level completed in the current mode, so isCompleted
	 * turns true after the first call, even when the value is 0.
	 */
	public void setBestScore(int value) {
        if (GameState.getInstance2().hardcoreMode) {
            completedAlt = true;
            bestScoreAlt = value;
        } else {
            completedNormal = true;
            bestScoreNormal = value;
        }
    }
	
	public int getStarRating() {
		return GameState.getInstance2().hardcoreMode ? starRatingAlt : starRatingNormal;
	}
	
	public boolean isLevelUnlocked() {
        return GameState.getInstance2().hardcoreMode ? unlockedAlt : unlockedNormal;
    }
	
	public boolean isCompleted() {
        return GameState.getInstance2().hardcoreMode ? completedAlt : completedNormal;
    }
}
