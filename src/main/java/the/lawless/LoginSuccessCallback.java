/*
 * Handles a login reply for the username and password the callback was built with. After
 * whitespace is stripped, the reply must be a positive whole number, which is taken as the user
 * id; otherwise an error message is shown. On success the credentials and id go into the shared
 * GameState, and the login panel is hidden. Story panels and account data are refreshed, pending
 * scores are applied and remote scores are loaded.
 */
package the.lawless;

import dalnodex.GameManager;
import dalnodex.ResultCallback;

class LoginSuccessCallback extends ResultCallback {
    private final String username;
    final GameState gameManager;
    private final String password;

    LoginSuccessCallback(GameState gameManager, String username, String password) {
        this.gameManager = gameManager;
        this.username = username;
        this.password = password;
    }

    public void handleLoginResponse(String result) {
        String stripped = GameManager.getInstance().stripWhitespace(result);
        // isNumeric is checked first, so parseInt is reached only for numeric text; "42" succeeds
        // with id 42, while "0" fails.
        if (!GameManager.getInstance().isNumeric(stripped) || Integer.parseInt(stripped) <= 0) {
            // Failure
            GameState.getInstance2().loginPanel.hideProgress();
            GameState.getInstance2().showMessage("Username/e-mail or password is wrong");
            gameManager.trackEvent("game_info", "accounts", "errorloggedin");
            return;
        }
        // Success
        GameState.getInstance2().loggedIn = true;
        GameState.getInstance2().username = username;
        GameState.getInstance2().lawlessUserId = Integer.parseInt(stripped);
        GameState.getInstance2().password = password;
        GameState.getInstance2().hideLoginPanel();
        GameState.getInstance2().panelFactory.refreshStoryPanels();
        GameState.getInstance2().panelFactory.onItemSelected(34);
        gameManager.applyPendingScores();
        GameState.getInstance2().loadRemoteScores();
        GameState.getInstance2().refreshAccount();
        GameState.getInstance2().loginPanel.hideProgress();
        gameManager.trackEvent("game_info", "accounts", "loggedin");
    }

    @Override
    public void onResult(Object result) {
        handleLoginResponse((String)result);
    }
}
