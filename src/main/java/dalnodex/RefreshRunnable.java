/*
 * When run, has the owning panel reset its animations through resetAnimations.
 */
package dalnodex;

/**
 * Handles animation.
 *
 */

class RefreshRunnable implements Runnable {
    final SlidingPanelView owner;

    RefreshRunnable(SlidingPanelView owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.resetAnimations();
    }
}
