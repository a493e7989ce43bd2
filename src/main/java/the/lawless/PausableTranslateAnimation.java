/*
 * Translate animation that can freeze in place. pauseAnimation sets a flag, and each
 * getTransformation call while paused moves the start time forward so the elapsed time stays
 * constant. resumeAnimation clears the flag, and the animation continues from where it froze.
 */
package the.lawless;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class PausableTranslateAnimation extends TranslateAnimation
{
   final ShootingRangeView gameView;
   private long pausedTime;
   private boolean paused;
   
   public PausableTranslateAnimation(ShootingRangeView gameView, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta)
   {
      super(fromXDelta, toXDelta, fromYDelta, toYDelta);
      this.pausedTime = 0L;
      this.paused = false;
      this.gameView = gameView;
   }
   
   public void pauseAnimation()
   {
      // Zero marks the elapsed time as not yet captured, so the next frame records it.
      this.pausedTime = 0L;
      this.paused = true;
   }
   
   public void resumeAnimation()
   {
      this.paused = false;
   }
   
   @Override
   public boolean getTransformation(long currentTime, Transformation outTransformation)
   {
      // While paused, keep shifting the start time so the animation stays at the same point
      if(this.paused && this.pausedTime == 0L)
      {
         // This is the elapsed time at the first paused frame, for example 300 if the animation
         // started at 1000 and this frame is at 1300.
         this.pausedTime = currentTime - this.getStartTime();
      }
      if(this.paused)
      {
         // With pausedTime 300, a frame at 2000 sets the start to 1700, so progress stays at 300.
         this.setStartTime(currentTime - this.pausedTime);
      }
      return super.getTransformation(currentTime, outTransformation);
   }
}
