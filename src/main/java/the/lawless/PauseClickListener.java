/*
 * Click handler whose only action is to show the game-over screen on the game view; unlike the
 * restart listeners, it does not check videoRestarting.
 */
package the.lawless;

import android.view.View;

class PauseClickListener implements View.OnClickListener
{
   final ShootingRangeView gameView;
   
   PauseClickListener(ShootingRangeView gameView)
   {
      super();
      this.gameView = gameView;
   }
   
   @Override
   public void onClick(View view)
   {
      gameView.showGameOver();
   }
}
