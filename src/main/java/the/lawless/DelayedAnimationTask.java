/*
 * Timer task fired 200 ms after the last star animation ends. It only posts a
 * DelayedAnimationRunnable to the activity's UI thread, because views may be touched only from
 * that thread.
 */
package the.lawless;

import java.util.TimerTask;

class DelayedAnimationTask extends TimerTask
{
   final DelayedAnimationListener listener;
   
   DelayedAnimationTask(DelayedAnimationListener listener)
   {
      super();
      this.listener = listener;
   }
   
   @Override
   public void run()
   {
      this.listener.animListener.menu.app.activity.runOnUiThread(new DelayedAnimationRunnable(this));
   }
}
