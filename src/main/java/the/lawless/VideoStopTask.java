/*
 * Timer task that posts a VideoStopRunnable to the activity's UI thread, since removing and adding
 * views must happen there.
 */
package the.lawless;

import java.util.TimerTask;

class VideoStopTask extends TimerTask
{
   final ShootingRangeView gameView;
   
   VideoStopTask(ShootingRangeView gameView)
   {
      super();
      this.gameView = gameView;
   }
   
   @Override
   public void run()
   {
      this.gameView.game.activity.runOnUiThread(new VideoStopRunnable(this));
   }
}
