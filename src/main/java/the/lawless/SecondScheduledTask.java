/*
 * Timer task that ScheduleTask sets for the note time; when it fires, it shows the note message on
 * the game view from the timer thread.
 */
package the.lawless;

import java.util.TimerTask;

class SecondScheduledTask extends TimerTask
{
   final ScheduleTask scheduleTask;
   
   SecondScheduledTask(ScheduleTask scheduleTask)
   {
      super();
      this.scheduleTask = scheduleTask;
   }
   
   @Override
   public void run()
   {
      scheduleTask.gameView.showNoteMessage();
   }
}
