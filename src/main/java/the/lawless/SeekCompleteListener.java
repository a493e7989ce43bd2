/*
 * Handles the end of a video seek. It hides the loading overlay, preloads the lose image into it
 * while a level is playing, and clears videoRestarting so restart clicks work again. Unless the
 * game is paused, it resumes the video and, during a level, schedules a SeekTimerTask after 0.1 to
 * set the segment timers, forwarding restartAfterSeek.
 */
package the.lawless;

import android.media.MediaPlayer;
import android.view.View;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener
{
   final ShootingRangeView gameView;
   private final boolean restartAfterSeek;
   
   SeekCompleteListener(ShootingRangeView gameView, boolean restartAfterSeek)
   {
      super();
      this.gameView = gameView;
      this.restartAfterSeek = restartAfterSeek;
   }
   
   @Override
   public void onSeekComplete(MediaPlayer player)
   {
      this.gameView.loadingImage.setVisibility(View.GONE);
      if(this.gameView.playingLevel)
      {
         this.gameView.loadingImage.setImageBitmap(this.gameView.game.loadBitmap("loseIm", this.gameView.videoWidth, this.gameView.videoHeight));
      }
      this.gameView.videoRestarting = false;
      if(!this.gameView.paused)
      {
         this.gameView.videoView.resume();
         if(this.gameView.playingLevel)
         {
            this.gameView.scheduleTask(new SeekTimerTask(this, this.restartAfterSeek), 0.1F);
         }
      }
   }
}
