/*
 * Shows a centred message box with a close cross over the game view, building it on first use and
 * reusing it afterwards. The popup lives in gameView.pauseMenu: child 0 is the message TextView
 * and child 1 is the close ImageView, and later calls rely on that order to find the text. Each
 * call sets the text, recomputes the box width and position from the current screen size, and
 * makes the popup visible.
 */
package the.lawless;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class MessagePopupRunnable implements Runnable
{
   final ShootingRangeView gameView;
   private final String message;
   
   MessagePopupRunnable(ShootingRangeView gameView, String message)
   {
      super();
      this.gameView = gameView;
      this.message = message;
   }
   
   @Override
   public void run()
   {
      int popupWidth;
      RelativeLayout.LayoutParams closeParams;
      // The box is 600 px wide on tablets and 500 px otherwise.
      if(!gameView.game.tablet)
      {
         popupWidth = 500;
      }
      else
      {
         popupWidth = 600;
      }
      // Built only once; later calls only update the existing views.
      if(gameView.pauseMenu == null)
      {
         gameView.pauseMenu = new RelativeLayout(gameView.self.getContext());
         gameView.addView(gameView.pauseMenu);
         TextView messageView = new TextView(gameView.pauseMenu.getContext());
         messageView.setTextColor(gameView.game.getColorValue(R.color.white));
         messageView.setTextSize(18.0F);
         messageView.setBackgroundResource(R.drawable.roundedrect);
         messageView.setGravity(Gravity.CENTER);
         messageView.setPadding(20, 15, 20, 20);
         gameView.pauseMenu.addView(messageView);
         ImageView closeButton = new ImageView(gameView.pauseMenu.getContext());
         closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
         closeButton.setImageBitmap(gameView.game.loadBitmap("cross", 40, 40));
         closeButton.setBackgroundColor(gameView.game.getColorValue(R.color.transparent));
         gameView.pauseMenu.addView(closeButton);
         closeParams = (RelativeLayout.LayoutParams)closeButton.getLayoutParams();
         closeParams.width = 40;
         closeParams.height = 40;
         // Close button sits at the top right corner of the centered message box
         closeParams.leftMargin = -25 + (int)(-(0.5F * (float)popupWidth) + 0.5F * gameView.game.getScreenRect().width()) + popupWidth;
         // The cross sits 10 px above the box top: at 40% of screen height on tablets, reassigned
         // below to 25% on phones.
         closeParams.topMargin = -10 + (int)(0.4F * gameView.game.getScreenRect().height());
         if(!gameView.game.tablet)
         {
            closeParams.topMargin = -10 + (int)(0.25F * gameView.game.getScreenRect().height());
         }
         closeButton.setLayoutParams(closeParams);
      }
      // Child 0 is the message view, which was added first when the popup was built.
      TextView messageText = (TextView)gameView.pauseMenu.getChildAt(0);
      messageText.setText(this.message);
      RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)messageText.getLayoutParams();
      textParams.width = popupWidth;
      // Centres the box horizontally at half the screen width minus half the box width, for
      // example 640 minus 250 gives 390 on a 1280 px screen with a 500 px box.
      textParams.leftMargin = (int)(-(0.5F * textParams.width) + 0.5F * gameView.game.getScreenRect().width());
      // Kept in step with the cross's topMargin, which sits 10 px higher.
      textParams.topMargin = (int)(0.4F * gameView.game.getScreenRect().height());
      if(!gameView.game.tablet)
      {
         textParams.topMargin = (int)(0.25F * gameView.game.getScreenRect().height());
      }
      messageText.setLayoutParams(textParams);
      gameView.pauseMenu.setVisibility(View.VISIBLE);
   }
}
