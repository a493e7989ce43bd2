/*
 * Timer task that posts a MenuRunnable to the UI thread on each run, so the score count ticks on
 * the thread that owns the views.
 */
package the.lawless;

import java.util.TimerTask;

class MenuTimerTask extends TimerTask
{
   final MainMenuScreen menu;
   
   MenuTimerTask(MainMenuScreen menu)
   {
      super();
      this.menu = menu;
   }
   
   @Override
   public void run()
   {
      this.menu.app.activity.runOnUiThread(new MenuRunnable(this));
   }
}
