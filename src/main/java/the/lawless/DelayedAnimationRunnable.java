/*
 * UI-thread step of the delayed chain: it reaches the menu through the task, listener and bullet
 * listener, and finishes level completion only if points are still animating.
 */
package the.lawless;

class DelayedAnimationRunnable implements Runnable
{
   final DelayedAnimationTask task;
   
   DelayedAnimationRunnable(DelayedAnimationTask task)
   {
      super();
      this.task = task;
   }
   
   @Override
   public void run()
   {
      if(this.task.listener.animListener.menu.pointsAnimating)
      {
         this.task.listener.animListener.menu.finishLevelCompletion();
      }
   }
}
