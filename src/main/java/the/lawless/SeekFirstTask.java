/*
 * Timer task that SeekTimerTask sets for the segment's start time; it starts the current run on
 * the game view.
 */
package the.lawless;

import java.util.TimerTask;

class SeekFirstTask extends TimerTask
{
   final SeekTimerTask seekTask;
   
   SeekFirstTask(SeekTimerTask seekTask)
   {
      super();
      this.seekTask = seekTask;
   }
   
   @Override
   public void run()
   {
      this.seekTask.seekListener.gameView.startCurrentRun();
   }
}
