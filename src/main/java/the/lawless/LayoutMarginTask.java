package the.lawless;

import android.widget.RelativeLayout;

class LayoutMarginTask implements Runnable {
    final GameTimerTask holder;
    LayoutMarginTask(GameTimerTask holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Shift the login panel up by part of its own height
        RelativeLayout.LayoutParams lp = holder.gameManager.loginPanel.getLayoutParams();
        // Example: a panel 500 px high gets topMargin -180, moving it 180 px up.
        lp.topMargin = (int)(-0.36f*lp.height);
        holder.gameManager.loginPanel.applyLayoutParams(lp);
    }
}
