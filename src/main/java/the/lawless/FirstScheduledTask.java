/*
 * Timer task that ScheduleTask sets for the segment's start time; it calls startCurrentRun on the
 * game view directly from the timer thread.
 */
package the.lawless;

import java.util.TimerTask;

class FirstScheduledTask extends TimerTask
{
   final ScheduleTask scheduleTask;
   
   FirstScheduledTask(ScheduleTask scheduleTask)
   {
      super();
      this.scheduleTask = scheduleTask;
   }
   
   @Override
   public void run()
   {
      scheduleTask.gameView.startCurrentRun();
   }
}
