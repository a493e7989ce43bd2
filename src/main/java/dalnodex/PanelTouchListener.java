/*
 * Passes each touch to the touched view and then to the panel's gesture detector, after recording
 * the view in touchedView; the detector's answer decides whether the touch is consumed.
 */
package dalnodex;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that dispatches touch events to the swipe-detection gesture recogniser.
 */
class PanelTouchListener implements View.OnTouchListener {

    final SlidingPanelView slideLayout;

    PanelTouchListener(SlidingPanelView slideLayout) {
        this.slideLayout = slideLayout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        SlidingPanelView panel = this.slideLayout;
        panel.touchedView = v;
        v.onTouchEvent(event);
        return panel.gestureDetector.onTouchEvent(event);
    }
}
