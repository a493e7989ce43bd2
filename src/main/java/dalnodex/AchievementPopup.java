/*
 * Shows achievement unlocks as a banner in its own application window above the activity. The
 * constructor builds the hidden window with a background image, an icon, a title and a
 * description, and adds it to the WindowManager at once. showAchievement hands the data to the UI
 * thread. display fills the banner and fades it in, and scheduleHide starts a timed fade-out task.
 * advanceQueue drops the shown item from the static pendingQueue, then either displays the next
 * one through the static current popup or calls dismiss, which removes the window.
 */
package dalnodex;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;

import the.lawless.R;

public class AchievementPopup {

    /**
     * Shared by every instance and created by the first constructor call; advanceQueue removes the
     * finished item and shows whatever is then at index 0.
     */
    public static ArrayList pendingQueue;

    public RelativeLayout banner;
    RelativeLayout root;
    public ImageView icon;
    public TextView titleView, descriptionView;
    public static AchievementPopup current;

    public AchievementPopup(Context context) {
        WindowManager wm = GameManager.getInstance().activity.getWindowManager();
        // Window-level container the size of the banner, hidden until an achievement is shown
        root = new RelativeLayout(context);
        root.setBackgroundColor(GameManager.getInstance().getColorValue(R.color.transparent));
        root.setVisibility(View.GONE);
        Rect rect = GameManager.getInstance().getScreenRect();
        // The banner is 10 percent of screen height and keeps the drawable's aspect ratio.
        // Example: on a 1000x1920 screen with a 400x100 image, height 192 and width 768.
        float bannerHeight = rect.height()*0.10f;
        float ratio = bannerHeight/GameManager.getInstance().getImageBounds(R.drawable.achievementbanner).height();
        float bannerWidth = GameManager.getInstance().getImageBounds(R.drawable.achievementbanner).width()*ratio;
        // FLAG_NOT_FOCUSABLE keeps key input with the activity beneath, and TRANSLUCENT lets the
        // game show through the transparent background.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams((int)bannerWidth,
                (int)bannerHeight, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Centred horizontally and 5 percent of screen height from the top; with the 1000x1920
        // example, x is (1000-768)/2 = 116 and y is 96.
        params.x = (int)((rect.width()-bannerWidth)*0.5f);
        params.y = (int)(rect.height()*0.05f);
        wm.addView(root, params);
        // Achievement banner container
        banner = new RelativeLayout(context);
        banner.setBackgroundColor(GameManager.getInstance().getColorValue(R.color.transparent));
        root.addView(banner);
        // The params only exist after addView, which gives the child RelativeLayout.LayoutParams;
        // each child below is therefore added before its params are read and cast.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)banner.getLayoutParams();
        lp.topMargin = 0;
        lp.height = (int)bannerHeight;
        lp.width = (int)bannerWidth;
        lp.leftMargin = 0;
        banner.setLayoutParams(lp);
        // Achievement banner background drawable
        ImageView mainBack = new ImageView(context);
        mainBack.setVisibility(View.VISIBLE);
        mainBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainBack.setImageBitmap(GameManager.getInstance().loadBitmap("achievementbanner", (int) bannerWidth, (int) bannerHeight));
        mainBack.setBackgroundColor(GameManager.getInstance().getColorValue(R.color.transparent));
        banner.addView(mainBack);
        RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams)mainBack.getLayoutParams();
        backgroundParams.topMargin = 0;
        backgroundParams.height = (int)bannerHeight;
        backgroundParams.width = (int)bannerWidth;
        backgroundParams.leftMargin = 0;
        mainBack.setLayoutParams(backgroundParams);
        // Achievement icon container
        icon = new ImageView(context);
        icon.setVisibility(View.VISIBLE);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setBackgroundColor(GameManager.getInstance().getColorValue(R.color.transparent));
        banner.addView(icon);
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams)icon.getLayoutParams();
        // The icon is a square 60 percent of the banner height, inset 15 percent from the top and
        // left; for a 192 px banner that is 115 px with 28 px margins.
        iconParams.topMargin = (int)(bannerHeight*.15f);
        iconParams.height = (int)(bannerHeight*.60f);
        iconParams.width = (int)(bannerHeight*.60f);
        iconParams.leftMargin = (int)(bannerHeight*.15f);
        icon.setLayoutParams(iconParams);
        // Achievement title
        titleView = new TextView(context);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("Achievement");
        titleView.setTextColor(GameManager.getInstance().getColorValue(R.color.black));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bannerHeight * 0.28f);
        titleView.setGravity(Gravity.LEFT);
        banner.addView(titleView);
        lp = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
        lp.topMargin = (int)(bannerWidth*.01f);
        lp.height = (int)(bannerHeight*.40f - bannerWidth*.01f);
        // The title begins 1 percent of the banner width past the icon's right edge; for 768x192
        // that is 7 + 115 + 28 = 150, leaving a width of 760 - 150 = 610.
        lp.leftMargin = (int)(bannerWidth*.01f) + iconParams.width + iconParams.leftMargin;
        lp.width = (int)(bannerWidth*.99f) - lp.leftMargin;
        titleView.setLayoutParams(lp);
        // Achievement description
        descriptionView = new TextView(context);
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText("Achievement Description");
        descriptionView.setTextColor(GameManager.getInstance().getColorValue(R.color.black));
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bannerHeight * 0.18f);
        descriptionView.setGravity(Gravity.LEFT);
        banner.addView(descriptionView);
        lp = (RelativeLayout.LayoutParams)descriptionView.getLayoutParams();
        lp.topMargin = (int)(bannerWidth*.01f + bannerHeight*.31f);
        lp.height = (int)(bannerHeight*.67f - bannerWidth*.01f);
        lp.leftMargin = iconParams.leftMargin + (int)(bannerWidth*.01f) + iconParams.width;
        lp.width = (int)(bannerWidth*.99f) - lp.leftMargin;
        descriptionView.setLayoutParams(lp);

        if(pendingQueue==null) {
            pendingQueue = new ArrayList();
        }
    }

    /**
     * Callable from any thread: the work, including the view changes, is posted to the activity's
     * UI thread wrapped in an AnimationEnqueuer.
     */
    public static void showAchievement(AchievementData data) {
        GameManager.getInstance().activity.runOnUiThread(new AnimationEnqueuer(data));
    }

    /**
     * Clears the static current popup, removes the window and drops every view reference, so this
     * instance must not be displayed again; a new one has to be constructed.
     */
    public void dismiss() {
        current = null;
        GameManager.getInstance().activity.getWindowManager().removeView(root);
        root = null;
        banner = null;
        icon = null;
        titleView = null;
        descriptionView = null;
    }

    /**
     * The icon bitmap is loaded at the icon's laid-out size, and the banner fades in over 500 ms;
     * setFillAfter keeps it opaque after the fade, and the listener gets both this popup and the
     * data.
     */
    public void display(AchievementData data) {
        icon.setImageBitmap(GameManager.getInstance().loadBitmap(data.unlockedImage, icon.getLayoutParams().width, icon.getLayoutParams().height));
        titleView.setText(data.title);
        descriptionView.setText(data.unlockedDescription);
        Animation anim = new AlphaAnimation(0, 1);
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setAnimationListener(new AnimationEndListener(this, data));
        banner.startAnimation(anim);
        root.setVisibility(View.VISIBLE);
    }

    /**
     * Each call starts a new Timer whose FadeOutTimerTask runs 1500 ms later on that timer's own
     * thread, not on the UI thread.
     */
    public void scheduleHide(AchievementData data) {
        banner.setVisibility(View.VISIBLE);
        new Timer().schedule(new FadeOutTimerTask(this, data), 1500);
    }

    /**
     * Hides the window and clears the kept alpha first, so the next fade starts again from zero.
     * The next item is shown through the static current popup rather than this instance, and an
     * empty queue leads to dismiss.
     */
    public void advanceQueue(AchievementData data) {
        root.setVisibility(View.GONE);
        banner.clearAnimation();
        pendingQueue.remove(data);
        if(pendingQueue.size()>0) {
            current.display((AchievementData) pendingQueue.get(0));
        } else {
            dismiss();
        }
    }

}
