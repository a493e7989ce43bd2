package the.lawless;

/**
 * Keeps a Normal and an Alt copy of each counter and flag. Accessors pick the Alt copy whenever
 * GameState.getInstance2().hardcoreMode is true at call time, so switching the mode switches which
 * set is read and written.
 */
public class PlayerSettings {
    final GameState gameState;
	
	public String title;
	public String subtitle;
	public String label;
	public String hint;
	public String note;
	public int starsNormal;
    public int coinsNormal;
    public int gemsNormal;
    public boolean soundOnNormal;
    public boolean vibrationNormal;
	public int starsAlt;
	public int coinsAlt;
    public int gemsAlt;
	public boolean soundOnAlt;
	public boolean vibrationAlt;
	public String assetPath;
	public String characterName;
	
	public int highScore;
	public int bestTime;
	public int sessionCount;
	public int sessionTotal;
	public int extraA;
	public int extraB;
	
	/**
	 * Strings start empty rather than null, and every counter and flag starts at zero or false in
	 * both modes.
	 */
	public PlayerSettings(GameState gameState) {
		this.gameState = gameState;
		title = "";
		subtitle = "";
		label = "";
		hint = "";
		note = "";
        starsNormal = 0;
        coinsNormal = 0;
        gemsNormal = 0;
        soundOnNormal = false;
        vibrationNormal = false;
        starsAlt = 0;
        coinsAlt = 0;
        gemsAlt = 0;
        soundOnAlt = false;
        vibrationAlt = false;
		assetPath = "";
		characterName = "";
		highScore = 0;
		bestTime = 0;
		sessionCount = 0;
		sessionTotal = 0;
		extraA = 0;
		extraB = 0;
	}
	
	public int getStars() {
	    return GameState.getInstance2().hardcoreMode ? starsAlt : starsNormal;
	}
	
	/**
	 * Writes only the copy for the current mode; the other mode's value is left untouched.
	 */
	public void setStars(int value) {
		if (GameState.getInstance2().hardcoreMode) {
			starsAlt = value;
		} else {
			starsNormal = value;
		}
	}
	
	public void setSoundOn(boolean value) {
		if (GameState.getInstance2().hardcoreMode) {
			soundOnAlt = value;
		} else {
			soundOnNormal = value;
		}
	}
	
	public int getCoins() {
        return GameState.getInstance2().hardcoreMode ? coinsAlt : coinsNormal;
    }
	
	public void setCoins(int value) {
        if (GameState.getInstance2().hardcoreMode) {
            vibrationAlt = true;
            coinsAlt = value;
        } else {
            vibrationNormal = true;
            coinsNormal = value;
        }
    }
	
	public int getGems() {
		return GameState.getInstance2().hardcoreMode ? gemsAlt : gemsNormal;
	}
	
	public boolean isSoundOn() {
        return GameState.getInstance2().hardcoreMode ? soundOnAlt : soundOnNormal;
    }
	
	public boolean isVibrationOn() {
        return GameState.getInstance2().hardcoreMode ? vibrationAlt : vibrationNormal;
    }
}
