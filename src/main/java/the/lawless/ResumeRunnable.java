/*
 * On the UI thread, stops and removes the current video view, creates a fresh one, plays the
 * level's overlay video in it, and then resumes the game.
 */
package the.lawless;

class ResumeRunnable implements Runnable {
	final ResumeTask task;
	
	ResumeRunnable(ResumeTask resumeTask) {
		task = resumeTask;
	}
	
    @Override
    public void run() {
        task.task.game.videoView.stop();
        task.task.game.removeView(task.task.game.videoView);
        task.task.game.videoView = null;
        task.task.game.createVideoView();
        task.task.game.videoView.play(task.task.game.currentLevel.overlayVideoPath);
        
        task.task.game.resumeAfterPause();
    }
}
