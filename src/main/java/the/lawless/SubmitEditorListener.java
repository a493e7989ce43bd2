package the.lawless;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SubmitEditorListener implements TextView.OnEditorActionListener
{
   final GameState gameManager;
   
   SubmitEditorListener(GameState gameManager)
   {
      super();
      this.gameManager = gameManager;
   }
   
   @Override
   public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
   {
      boolean handled;
      // The keyboard's Go key submits the login; other actions return false so default handling
      // runs.
      if(actionId == EditorInfo.IME_ACTION_GO)
      {
         GameState.getInstance2().submitLogin();
         handled = true;
      }
      else
      {
         handled = false;
      }
      return handled;
   }
}
