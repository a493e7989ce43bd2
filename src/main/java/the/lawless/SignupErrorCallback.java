/*
 * Failure path of a signup request: it hides the login progress, shows a fixed error message and
 * records the same errorsigningup event as a rejected signup. onResult casts its argument to
 * Exception, which handleSignupError then does not read.
 */
package the.lawless;

import dalnodex.ResultCallback;

class SignupErrorCallback extends ResultCallback
{
   final GameState gameManager;
   
   SignupErrorCallback(GameState gameManager)
   {
      super();
      this.gameManager = gameManager;
   }
   
   public void handleSignupError(Exception error)
   {
      GameState.getInstance2().loginPanel.hideProgress();
      GameState.getInstance2().showMessage("Error Signing up");
      this.gameManager.trackEvent("game_info", "accounts", "errorsigningup");
   }
   
   @Override
   public void onResult(Object result)
   {
      handleSignupError((Exception)result);
   }
}
