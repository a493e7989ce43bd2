/*
 * Timer task that posts RestartImageRunnable2 to the activity's UI thread, passing itself so the
 * runnable reaches gameView through restartTask.
 */
package the.lawless;

import java.util.TimerTask;

class RestartTimerTask extends TimerTask
{
   final ShootingRangeView gameView;
   
   RestartTimerTask(ShootingRangeView gameView)
   {
      super();
      this.gameView = gameView;
   }
   
   @Override
   public void run()
   {
      this.gameView.game.activity.runOnUiThread(new RestartImageRunnable2(this));
   }
}
