/*
 * Timer task that RestartImageRunnable2 schedules with a delay of 3.0 when retriesLeft is 0; it
 * calls showFailure on the game view from the timer thread.
 */
package the.lawless;

import java.util.TimerTask;

class RestartDelayTask extends TimerTask
{
   final RestartImageRunnable2 restartRunnable;
   
   RestartDelayTask(RestartImageRunnable2 restartRunnable)
   {
      super();
      this.restartRunnable = restartRunnable;
   }
   
   @Override
   public void run()
   {
      this.restartRunnable.restartTask.gameView.showFailure();
   }
}
