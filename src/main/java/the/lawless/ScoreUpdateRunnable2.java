/*
 * Resets the in-level display on the UI thread: it writes the score text, hides the tap indicator
 * and rebuilds the row of bullet icons. Every slot is first hidden along with its marker and
 * reloaded with a full bullet. Then only the slots within the level's shot limit are laid out and
 * shown.
 */
package the.lawless;

import android.view.View;
import android.widget.RelativeLayout;

class ScoreUpdateRunnable2 implements Runnable
{
   final ShootingRangeView gameView;
   
   ScoreUpdateRunnable2(ShootingRangeView gameView)
   {
      super();
      this.gameView = gameView;
   }
   
   @Override
   public void run()
   {
      this.gameView.scoreText.setText("Score: " + this.gameView.levelScore);
      this.gameView.tapIndicator.setVisibility(View.GONE);
      // The loop length comes from scoreTexts, so markerIcons and bulletIcons must be at least as
      // long.
      for(int index = 0; index < this.gameView.scoreTexts.length; ++index)
      {
         this.gameView.markerIcons[index].setVisibility(View.GONE);
         this.gameView.bulletIcons[index].setVisibility(View.GONE);
         this.gameView.bulletIcons[index].setImageBitmap(this.gameView.game.loadBitmap("bulletfull", 20, 45));
         // Only the first shotLimit icons are shown, and none when ammo is hidden.
         if(index < this.gameView.currentLevel.shotLimit && !this.gameView.game.hideAmmo)
         {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.gameView.bulletIcons[index].getLayoutParams();
            // Icons are 20 px wide with a 2 px gap: slot 0 is at 10, slot 1 at 32 and slot 3 at
            // 76.
            params.leftMargin = index * 22 + 10;
            params.width = 20;
            params.height = 45;
            params.topMargin = 5;
            this.gameView.bulletIcons[index].setLayoutParams(params);
            this.gameView.bulletIcons[index].setVisibility(View.VISIBLE);
         }
      }
   }
}
