/*
 * Ties one animation to a type number and a callback panel: the constructor sets up event
 * forwarding, and playOn registers the animation with the callback and then starts it on a view.
 */
package dalnodex;

import android.view.View;
import android.view.animation.Animation;

/**
 * Starts an animation on a view and forwards its lifecycle events to a callback.
 */
public class AnimationController {
    final SlidingPanelView owner;
    public SlidingPanelView callback;
    public int animationType;
    public Animation animation;

    public AnimationController(SlidingPanelView owner, Animation animation, int type,
                               SlidingPanelView callBack) {
        this.owner = owner;
        callback = callBack;
        animationType = type;
        this.animation = animation;
        // Setting the listener replaces any listener already set on this Animation.
        this.animation.setAnimationListener(new AnimationCallbackListener(this));
    }

    public void playOn(View view) {
        // The animation is registered with the callback before the view starts it.
        callback.addRunningAnimation(animation);
        view.startAnimation(animation);
    }

}
