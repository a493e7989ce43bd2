/*
 * Timer task that posts a LayoutMarginTask to the activity's UI thread, passing itself so the
 * runnable can reach gameManager.
 */
package the.lawless;

import java.util.TimerTask;

class GameTimerTask extends TimerTask
{
   final GameState gameManager;
   
   GameTimerTask(GameState gameManager)
   {
      super();
      this.gameManager = gameManager;
   }
   
   @Override
   public void run()
   {
      this.gameManager.activity.runOnUiThread(new LayoutMarginTask(this));
   }
}
