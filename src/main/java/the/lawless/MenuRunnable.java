/*
 * UI-thread step for MenuTimerTask that advances the menu's score counter by one tick.
 */
package the.lawless;

class MenuRunnable implements Runnable
{
   final MenuTimerTask timerTask;
   
   MenuRunnable(MenuTimerTask timerTask)
   {
      super();
      this.timerTask = timerTask;
   }
   
   @Override
   public void run()
   {
      this.timerTask.menu.tickScoreCount();
   }
}
