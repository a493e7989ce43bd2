package the.lawless;

import android.view.KeyEvent;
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
      // 2 is EditorInfo.IME_ACTION_GO. The Go key submits the registration, not the login; other
      // actions return false.
      if(actionId == 2)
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
