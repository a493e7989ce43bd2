package the.lawless;

import java.util.ArrayList;

/**
 * Carries the arguments of one leaderboard panel animation step so the step can run later as a
 * Runnable. The list references are stored as given.
 */
class AnimateRunnable implements Runnable
{
   final PathAnimationTask owner;
   private final float offsetX;
   private final ArrayList currentSpeed;
   private final ArrayList pathX;
   private final float pathY;
   private final float currentPos;
   private final float pathLength;
   private final float scaleFactor;
   private final float loopCount;
   private final float progress;
   
   AnimateRunnable(PathAnimationTask owner, float offsetX, ArrayList currentSpeed, ArrayList pathX, float pathY, float currentPos, float pathLength, float scaleFactor, float loopCount, float progress)
   {
      super();
      this.owner = owner;
      this.offsetX = offsetX;
      this.currentSpeed = currentSpeed;
      this.pathX = pathX;
      this.pathY = pathY;
      this.currentPos = currentPos;
      this.pathLength = pathLength;
      this.scaleFactor = scaleFactor;
      this.loopCount = loopCount;
      this.progress = progress;
   }
   
   @Override
   public void run()
   {
      this.owner.game.animateLeaderboardPanels(this.offsetX, this.currentSpeed, this.pathX, this.pathY, this.currentPos, this.pathLength, this.scaleFactor, this.loopCount, this.progress);
   }
}
