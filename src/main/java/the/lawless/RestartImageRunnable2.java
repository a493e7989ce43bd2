package the.lawless;

import android.view.View;

class RestartImageRunnable2 implements Runnable
{
   final RestartTimerTask restartTask;
   
   RestartImageRunnable2(RestartTimerTask restartTask)
   {
      super();
      this.restartTask = restartTask;
   }
   
   @Override
   public void run()
   {
      // The overlay is hidden before its bitmap is replaced with the restart image at video size.
      this.restartTask.gameView.loadingImage.setVisibility(View.GONE);
      this.restartTask.gameView.loadingImage.setImageBitmap(this.restartTask.gameView.game.loadBitmap("restartIm", this.restartTask.gameView.videoWidth, this.restartTask.gameView.videoHeight));
      // With no retries left, the failure screen is scheduled after a delay of 3.0.
      if(this.restartTask.gameView.game.retriesLeft == 0)
      {
         this.restartTask.gameView.scheduleSecondTask(new RestartDelayTask(this), 3.0F);
      }
   }
}
