/*
 * Runs shortly after a seek finishes and reschedules the segment timers from the video's new
 * position, as ScheduleTask does, but under two conditions. The run start is skipped once the
 * level is won, and the note timer is set only when restartFlag is true.
 */
package the.lawless;

import java.util.TimerTask;

class SeekTimerTask extends TimerTask
{
   final SeekCompleteListener seekListener;
   private final boolean restartFlag;
   
   SeekTimerTask(SeekCompleteListener seekListener, boolean restartFlag)
   {
      super();
      this.seekListener = seekListener;
      this.restartFlag = restartFlag;
   }
   
   @Override
   public void run()
   {
      if(!SeekTimerTask.this.seekListener.gameView.levelWon)
      {
         // The delay is startTime minus the current position, so startTime 8 and position 6.5 give
         // 1.5.
         SeekTimerTask.this.seekListener.gameView.scheduleTask(new SeekFirstTask(SeekTimerTask.this), -SeekTimerTask.this.seekListener.gameView.videoView.getCurrentPosition() + SeekTimerTask.this.seekListener.gameView.currentLevel.startTime);
      }
      // The note is scheduled only when the seek asked for it. It fires delayAfter seconds after
      // the previous segment's endTime.
      if(this.restartFlag)
      {
         SeekTimerTask.this.seekListener.gameView.scheduleSecondTask(new SeekSecondTask(SeekTimerTask.this), SeekTimerTask.this.seekListener.gameView.previousLevel.endTime + (-SeekTimerTask.this.seekListener.gameView.videoView.getCurrentPosition() + SeekTimerTask.this.seekListener.gameView.currentLevel.delayAfter));
      }
   }
}
