/*
 * Replaces the game's video player on the UI thread: it stops and removes the current view, clears
 * the field, builds a fresh view with createVideoView and plays videoPath in it.
 */
package the.lawless;

class VideoStopRunnable implements Runnable
{
   final VideoStopTask stopTask;
   
   VideoStopRunnable(VideoStopTask stopTask)
   {
      super();
      this.stopTask = stopTask;
   }
   
   @Override
   public void run()
   {
      this.stopTask.gameView.videoView.stop();
      this.stopTask.gameView.removeView(this.stopTask.gameView.videoView);
      // The play call below reads the videoView field, so createVideoView has to assign it again.
      this.stopTask.gameView.videoView = null;
      this.stopTask.gameView.createVideoView();
      this.stopTask.gameView.videoView.play(this.stopTask.gameView.videoPath);
   }
}
