/*
 * Forwards one leaderboard panel animation to the game object as a Runnable, carrying every
 * argument captured at construction so the call can run later.
 */
package the.lawless;

import java.util.ArrayList;

class AnimateRunnable implements Runnable
{
   final PathAnimationTask owner;
   private final float animTime;
   private final ArrayList change0;
   private final ArrayList change1;
   private final float width;
   private final float height;
   private final float offsetX;
   private final float offsetY;
   private final float dX;
   private final float dY;
   
   AnimateRunnable(PathAnimationTask owner, float animTime, ArrayList change0, ArrayList change1, float width, float height, float offsetX, float offsetY, float dX, float dY)
   {
      super();
      this.owner = owner;
      this.animTime = animTime;
      this.change0 = change0;
      this.change1 = change1;
      this.width = width;
      this.height = height;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.dX = dX;
      this.dY = dY;
   }
   
   @Override
   public void run()
   {
      // The two lists and eight floats are passed in constructor order with no checks, so
      // animateLeaderboardPanels receives exactly what the creator supplied.
      this.owner.game.animateLeaderboardPanels(this.animTime, this.change0, this.change1, this.width, this.height, this.offsetX, this.offsetY, this.dX, this.dY);
   }
}
