/*
 * UI-thread step that swaps the loading overlay's bitmap to the lose image, decoded at the video's
 * width and height so it fills the same area.
 */
package the.lawless;

class LoseImageRunnable implements Runnable
{
   final ShootingRangeView gameView;
   
   LoseImageRunnable(ShootingRangeView gameView)
   {
      super();
      this.gameView = gameView;
   }
   
   @Override
   public void run()
   {
      this.gameView.loadingImage.setImageBitmap(this.gameView.game.loadBitmap("loseIm", this.gameView.videoWidth, this.gameView.videoHeight));
   }
}
