/*
 * Takes a failed login request's result as an Exception, hides the login panel's progress
 * indicator, shows an error message and records an accounts tracking event.
 */
package the.lawless;

import dalnodex.ResultCallback;

class LoginErrorCallback extends ResultCallback {
    final GameState gameManager;

    LoginErrorCallback(GameState gameManager) {
        this.gameManager = gameManager;
    }

    public void handleLoginError(Exception exception) {
        // Failure
        GameState.getInstance2().loginPanel.hideProgress();
        GameState.getInstance2().showMessage("Error logging in");
        gameManager.trackEvent("game_info", "accounts", "errorloggedin");
    }

    @Override
    public void onResult(Object result) {
        handleLoginError((Exception)result);
    }
}
