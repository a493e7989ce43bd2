/*
 * Click handler that clears the menu buttons and continues the level, dropping any click made
 * while the video is restarting.
 */
package the.lawless;

import android.view.View;

class ClickRestartListener implements View.OnClickListener
{
   final ShootingRangeView gameView;
   
   ClickRestartListener(ShootingRangeView gameView)
   {
      super();
      this.gameView = gameView;
   }
   
   @Override
   public void onClick(View view)
   {
      if(!gameView.videoRestarting)
      {
         gameView.removeMenuButtons();
         gameView.continueLevel();
      }
   }
}
