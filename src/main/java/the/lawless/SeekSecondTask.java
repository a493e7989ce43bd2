/*
 * Timer task that SeekTimerTask sets for the note time when its restart flag is true; it shows the
 * note message on the game view.
 */
package the.lawless;

import java.util.TimerTask;

class SeekSecondTask extends TimerTask
{
   final SeekTimerTask seekTask;
   
   SeekSecondTask(SeekTimerTask seekTask)
   {
      super();
      this.seekTask = seekTask;
   }
   
   @Override
   public void run()
   {
      this.seekTask.seekListener.gameView.showNoteMessage();
   }
}
