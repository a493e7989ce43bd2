/*
 * Runs on the UI thread to size and place the tap hint over the screen rect, show it, and bob it
 * up by half its height and back down; the level name sets both the layout and the timing.
 */
package the.lawless;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class LayoutAdjustRunnable implements Runnable {
	final TrainingSeekListener listener;
	
	LayoutAdjustRunnable(TrainingSeekListener seekListener) {
		listener = seekListener;
	}
	
    @Override
    public void run() {
        Rect rect = listener.game.game.getScreenRect();
        
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listener.game.tapIndicator.getLayoutParams();
        
        // Training_1 gets a fifth of each side, placed 60% across and 33% down the free space; a
        // 1000x500 rect gives 200x100 at left 480, top 132.
        if (listener.game.currentLevel.name.equals("Training_1")) {
        	params.width = (int)(rect.width()/5f);
	        params.height = (int)(rect.height()/5f);
	        params.leftMargin = (int)((rect.width()-params.width) * 0.6f);
	        params.topMargin = (int)((rect.height()-params.height) * 0.33f);
        } else {
        	// Any other level gets a sixth of each side, at 61% across and 40% down the free
        	// space.
        	params.width = (int)(rect.width()/6f);
	        params.height = (int)(rect.height()/6f);
	        params.leftMargin = (int)((rect.width()-params.width) * 0.61f);
	        params.topMargin = (int)((rect.height()-params.height) * 0.40f);
        }
        
        // Apply layout
        listener.game.tapIndicator.setLayoutParams(params);
        listener.game.tapIndicator.setVisibility(View.VISIBLE);

        // Animate tap hint
        Animation animation;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listener.game.tapIndicator.getLayoutParams();

        animation = new PausableTranslateAnimation(listener.game, 0.0f, 0.0f, 0.0f, layoutParams.height * -0.5f);

        // Half the level's time window, taken in seconds, becomes milliseconds; startTime 2 and
        // endTime 5 give 1500 ms, so the rise and the fall together fill the window.
        animation.setDuration((long)(((listener.game.currentLevel.endTime - listener.game.currentLevel.startTime) / 2f) * 1000f));
        if (listener.game.currentLevel.name.equals("Training_3")){
            // Training_3 uses the whole window for each leg, e.g. 3000 ms for those same times.
            animation.setDuration((long)((((listener.game.currentLevel.endTime - listener.game.currentLevel.startTime) * 2) / 2f) * 1000f));
        }
        animation.setFillAfter(false);
        animation.setRepeatCount(1);
        // The one repeat plays the move back down.
        animation.setRepeatMode(Animation.REVERSE);
        listener.game.tapIndicator.startAnimation(animation);
    }
}
