/*
 * Chains the star reveal at the end of a level: when one bullet animation ends, the next star view
 * pops with a shrinking scale and the menu is asked to animate the following star. starsEarned
 * indexes starViews and counts up to starsTotal. When the last star is reached, its scale
 * animation gets a DelayedAnimationListener that later finishes level completion.
 */
package the.lawless;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

class BulletAnimationListener implements Animation.AnimationListener
{
   final MainMenuScreen menu;
   
   BulletAnimationListener(MainMenuScreen menu)
   {
      super();
      this.menu = menu;
   }
   
   @Override
   public void onAnimationEnd(Animation animation)
   {
      // Once pointsAnimating is false, further ends are ignored and the chain stops.
      if(this.menu.pointsAnimating)
      {
         View starView = (View)this.menu.starViews.get(this.menu.starsEarned);
         this.menu.starsEarned++;
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)starView.getLayoutParams();
         // Scales from 1.5 to 1.0 about the view's centre, so a 60 by 40 view pivots at (30, 20).
         Animation scaleAnimation = new ScaleAnimation(1.5F, 1.0F, 1.5F, 1.0F, params.width / 2.0F, params.height / 2.0F);
         scaleAnimation.setDuration(200L);
         scaleAnimation.setFillAfter(false);
         if(this.menu.starsEarned == this.menu.starsTotal)
         {
            scaleAnimation.setAnimationListener(new DelayedAnimationListener(this));
         }
         starView.startAnimation(scaleAnimation);
         if(this.menu.starsEarned < this.menu.starsTotal)
         {
            this.menu.animateNextStar();
         }
         else
         {
            // With starsTotal 3, the third end moves starsEarned from 2 to 3 and attaches the
            // delayed listener, and this step leaves it at 4.
            this.menu.starsEarned++;
         }
      }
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
