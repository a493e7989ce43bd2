/*
 * Runs on the UI thread for ApMonitorTask and ends the menu's level-completion sequence, but only
 * while its points are still animating.
 */
package the.lawless;

class ApMonitorRunnable implements Runnable
{
   final ApMonitorTask timerTask;
   
   ApMonitorRunnable(ApMonitorTask timerTask)
   {
      super();
      this.timerTask = timerTask;
   }
   
   @Override
   public void run()
   {
      if(this.timerTask.menu.pointsAnimating)
      {
         this.timerTask.menu.finishLevelCompletion();
      }
   }
}
