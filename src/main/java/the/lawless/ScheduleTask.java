/*
 * Timer task that sets the segment's two timers from the video's current position. One timer
 * starts the run at the segment's startTime, and the other shows the note at the previous
 * segment's endTime plus delayAfter.
 */
package the.lawless;

import java.util.TimerTask;

class ScheduleTask extends TimerTask
{
   final ShootingRangeView gameView;
   
   ScheduleTask(ShootingRangeView gameView)
   {
      super();
      this.gameView = gameView;
   }
   
   @Override
   public void run()
   {
      // The delay is startTime minus the current position, so startTime 5 with position 2 gives a
      // delay of 3 in the same units.
      gameView.scheduleTask(new FirstScheduledTask(this),-gameView.videoView.getCurrentPosition() + gameView.currentLevel.startTime);
      gameView.scheduleSecondTask(new SecondScheduledTask(this), gameView.previousLevel.endTime + (-gameView.videoView.getCurrentPosition() + gameView.currentLevel.delayAfter));
   }
}
