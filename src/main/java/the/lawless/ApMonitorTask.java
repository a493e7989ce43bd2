/*
 * Timer task whose run moves from the timer thread to the activity's UI thread by posting an
 * ApMonitorRunnable that reads this task's menu.
 */
package the.lawless;

import java.util.TimerTask;

class ApMonitorTask extends TimerTask
{
   final MainMenuScreen menu;
   
   ApMonitorTask(MainMenuScreen menu)
   {
      super();
      this.menu = menu;
   }
   
   @Override
   public void run()
   {
      this.menu.app.activity.runOnUiThread(new ApMonitorRunnable(this));
   }
}
