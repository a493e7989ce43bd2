/*
 * Keyboard action handler for a text field. It calls the GameState singleton from getInstance2
 * instead of the gameManager passed in, and returning true tells the TextView the action was
 * consumed, so the IME default is skipped.
 */
package the.lawless;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LoginEditorListener implements TextView.OnEditorActionListener
{
   final GameState gameManager;
   
   LoginEditorListener(GameState gameManager)
   {
      super();
      this.gameManager = gameManager;
   }
   
   @Override
   public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
   {
      boolean handled;
      // The Go key submits the registration, not the login; other actions return false.
      if(actionId == EditorInfo.IME_ACTION_GO)
      {
         GameState.getInstance2().submitRegistration();
         handled = true;
      }
      else
      {
         handled = false;
      }
      return handled;
   }
}
