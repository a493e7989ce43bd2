/*
 * Passes each lifecycle event of an animation to the controller's callback, tagged with the
 * controller's animation type.
 */
package dalnodex;

import android.view.animation.Animation;

/**
 * Forwards animation lifecycle events to the controller's callback.
 *
 */

class AnimationCallbackListener implements Animation.AnimationListener {
    /**
     * The controller's fields are read at each event, so a later change to its callback or
     * animationType affects later events.
     */
    final AnimationController owner;

    AnimationCallbackListener(AnimationController owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The end event is sent to the callback's handleAnimationEnd.
        owner.callback.handleAnimationEnd(animation, owner.animationType);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        owner.callback.onAnimationRepeat(animation, owner.animationType);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.callback.onAnimationStart(animation, owner.animationType);
    }
}
