/*
 * Handles the server reply to a signup request, holding the username and password that were
 * entered. A reply starting with ID: logs the user in on the GameState singleton, closes the login
 * panel, refreshes the story panels and account, applies pending scores and reloads remote scores.
 * Any other reply is shown to the user as error text.
 */
package the.lawless;

import dalnodex.ResultCallback;

class SignupCallback extends ResultCallback
{
   final GameState gameManager;
   private final String username;
   private final String password;
   
   SignupCallback(GameState gameManager, String username, String password)
   {
      super();
      this.gameManager = gameManager;
      this.username = username;
      this.password = password;
   }
   
   @Override
   public void onResult(Object result)
   {
      handleSignupResponse((String)result);
   }
   
   public void handleSignupResponse(String response)
   {
      // A successful signup answers with "ID:" followed by the new user id
      if(response.startsWith("ID:"))
      {
         GameState.getInstance2().loggedIn = true;
         GameState.getInstance2().username = this.username;
         // Parsing starts at index 4, skipping the colon and the character after it, so for "ID:
         // 42" the substring is "42". Whitespace is stripped first, and a non-numeric id throws
         // NumberFormatException.
         GameState.getInstance2().lawlessUserId = Integer.parseInt(dalnodex.GameManager.getInstance().stripWhitespace(response.substring(4)));
         GameState.getInstance2().password = this.password;
         GameState.getInstance2().hideLoginPanel();
         GameState.getInstance2().panelFactory.refreshStoryPanels();
         GameState.getInstance2().panelFactory.onItemSelected(34);
         this.gameManager.applyPendingScores();
         GameState.getInstance2().loadRemoteScores();
         GameState.getInstance2().refreshAccount();
         // The progress indicator is hidden on both branches once a reply is handled.
         GameState.getInstance2().loginPanel.hideProgress();
         this.gameManager.trackEvent("game_info", "accounts", "signup");
      }
      else
      {
         GameState.getInstance2().loginPanel.hideProgress();
         GameState.getInstance2().showMessage(response);
         this.gameManager.trackEvent("game_info", "accounts", "errorsigningup");
      }
   }
}
