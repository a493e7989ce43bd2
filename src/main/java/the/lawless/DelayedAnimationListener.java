/*
 * Listens to the last star's scale animation. When it ends, it schedules a DelayedAnimationTask on
 * a new Timer 200 ms later, and that task and DelayedAnimationRunnable finish level completion on
 * the UI thread.
 */
package the.lawless;

import android.view.animation.Animation;

import java.util.Timer;

class DelayedAnimationListener implements Animation.AnimationListener
{
   final BulletAnimationListener animListener;
   
   DelayedAnimationListener(BulletAnimationListener animListener)
   {
      super();
      this.animListener = animListener;
   }
   
   @Override
   public void onAnimationEnd(Animation animation)
   {
      (new Timer()).schedule(new DelayedAnimationTask(this), 200L);
   }
   
   @Override
   public void onAnimationRepeat(Animation animation)
   {
   }
   
   @Override
   public void onAnimationStart(Animation animation)
   {
   }
}
