/*
 * Retry click handler. Unless a video restart is under way, it marks the run as not the first try,
 * removes the menu buttons, resumes the game, retries the level and restarts the frame loop, in
 * that order.
 */
package the.lawless;

import android.view.View;

class ResetClickListener implements View.OnClickListener
{
   final ShootingRangeView gameView;
   
   ResetClickListener(ShootingRangeView gameView)
   {
      super();
      this.gameView = gameView;
   }
   
   @Override
   public void onClick(View view)
   {
      if(!gameView.videoRestarting)
      {
         gameView.firstTry = false;
         gameView.removeMenuButtons();
         gameView.resumeGame();
         gameView.retryLevel();
         gameView.startFrameLoop();
      }
   }
}
