/*
 * Full-screen RelativeLayout that shows up to five panels (top, bottom, center, right, left) plus
 * pushed full-screen panels, and changes them with fades and slides. transitionPanelSet records
 * the next panel set in the next fields. It then either installs the set at once or fades a black
 * overlay in, installing the set when handleAnimationEnd gets code 8 and then fading the overlay
 * out. showTopPanel, showBottomPanel and swapPanels keep the outgoing panel in a prev field and
 * either detach it or animate it out. Deferred fade-ins wait in the AnimationController fields.
 * While animating is true, flings and view clicks are ignored.
 */
package dalnodex;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Timer;

import the.lawless.R;

public class SlidingPanelView extends RelativeLayout implements
        GestureDetector.OnGestureListener {

    /**
     * Fade-ins held back by a deferred show call. Each is played, and its panel made visible, when
     * handleAnimationEnd receives the outgoing panel's end code: 1 for center and sides, 3 for
     * bottom, 5 for top. Each show call first resets its own field to null.
     */
    public AnimationController bottomPanelAnim;
    public AnimationController topPanelAnim;
    public AnimationController centerPanelAnim;
    public AnimationController rightPanelAnim;
    public AnimationController leftPanelAnim;
    /**
     * Overlay fade-out with end code 9, played from handleAnimationEnd once the overlay fade-in
     * (code 8) ends.
     */
    public AnimationController overlayAnim;
    /**
     * Arguments of the last transitionPanelSet call, kept so that the panel set can be installed
     * after the overlay has faded in.
     */
    public LayoutGroup nextTopPanel;
    public LayoutGroup nextBottomPanel;
    public LayoutGroup nextCenterPanel;
    public LayoutGroup nextRightPanel;
    public LayoutGroup nextLeftPanel;
    public LayoutGroup transitionPanel;
    public float nextOffset;
    /**
     * Horizontal shift of the side panels, stored by swapPanels. layoutPanels puts the right
     * panel's left edge at offset and the left panel's left edge at minus offset.
     */
    public float offset;
    public boolean nextSlide;
    public boolean nextSidesReplaced;
    public boolean nextMoveRight;
    /**
     * When true, layoutPanels leaves the right and left panels alone, and resetAnimations detaches
     * them and sets them to null.
     */
    public boolean sidesReplaced;
    /**
     * View last touched, set by PanelTouchListener before the gesture detector sees the event.
     */
    public View touchedView;
    public LayoutGroup topPanel = null;
    public LayoutGroup centerPanel;
    public LayoutGroup rightPanel;
    public LayoutGroup leftPanel;
    /**
     * Panels replaced by the latest show or swap call. They are detached at once when no animation
     * is used; otherwise resetAnimations clears and detaches them.
     */
    public LayoutGroup prevTopPanel;
    public LayoutGroup prevCenterPanel = null;
    public LayoutGroup prevBottomPanel;
    public LayoutGroup bottomPanel = null;
    public View overlayView;
    public Typeface defaultFont;
    /**
     * True while a transition runs. onFling and onViewClick do nothing until it is cleared, which
     * happens in transitionPanelSet's immediate branch, in dismissPanel without animation, or in
     * resetAnimations.
     */
    public boolean animating = false;
    public GameManager app = GameManager.getInstance();
    /**
     * Fade-outs scheduled on a Timer because there was no outgoing panel. onAnimationEnded removes
     * each finished animation and posts a RefreshRunnable once the list is empty.
     */
    public ArrayList runningAnimations = new ArrayList();
    public GestureDetectorCompat gestureDetector;
    public View.OnTouchListener touchListener;
    /**
     * gestureTag is passed to the swipe hooks. pushPanel switches it to transitionTag and, on the
     * first push only, saves the old value in savedTag. dismissPanel restores it when
     * pushedPanelCount returns to zero.
     */
    public int gestureTag = 0;
    public int transitionTag = 0;
    public int savedTag = 0;
    public int pushedPanelCount = 0;

    public SlidingPanelView(Context context) {
        super(context);
        // Lets panels draw beyond this view's bounds. layoutPanels places the left panel at a
        // negative left margin and can run the right panel past the right edge.
        setClipChildren(false);
        setClickable(true);

        // Plain full-screen view added first, so it lies beneath every panel. Its touches go to
        // PanelTouchListener and from there to gestureDetector, which calls back into this class's
        // OnGestureListener methods.
        View bgElement = new View(context);
        addView(bgElement);

        // addView has already given the child RelativeLayout.LayoutParams, and the cast relies on
        // that.
        android.widget.RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bgElement.getLayoutParams();
        bgParams.width = this.app.getScreenRect().width();
        bgParams.height = this.app.getScreenRect().height();
        bgParams.leftMargin = 0;
        bgParams.topMargin = 0;
        bgElement.setLayoutParams(bgParams);

        gestureDetector = new GestureDetectorCompat(getContext(), this);
        touchListener = new PanelTouchListener(this);
        bgElement.setOnTouchListener(touchListener);

        // Black cover used by transitionPanelSet fades and hidden until then. It is given the same
        // LayoutParams object as bgElement, so both cover the full screen.
        overlayView = new View(getContext());
        overlayView.setBackgroundColor(this.app.getColorValue(R.color.black));
        overlayView.setVisibility(View.GONE);
        addView(overlayView);
        overlayView.setLayoutParams(bgParams);
    }

    public void refreshPanels() {
        if (topPanel != null)
            topPanel.refreshChildren();
        if (leftPanel != null)
            leftPanel.refreshChildren();
        if (centerPanel != null)
            centerPanel.refreshChildren();
        if (rightPanel != null)
            rightPanel.refreshChildren();
        if (bottomPanel != null)
            bottomPanel.refreshChildren();
    }

    /**
     * Worked example for a 720 x 1280 screen with a 100-high top panel, an 80-high bottom panel
     * and offset 300. The center gets top margin 100 and height 1100. The right panel gets left
     * margin 300 and right margin -420, and the left panel gets left margin -300; all three are
     * 720 wide.
     */
    public void layoutPanels() {
        int topMarginOffset = 0;
        if (topPanel != null) {
            topMarginOffset += (int) topPanel.bounds.height();
        }

        int panelHeight = this.app.getScreenRect().height() - topMarginOffset;
        if (bottomPanel != null) {
            panelHeight = (int) (panelHeight - bottomPanel.bounds.height());
        }

        if (centerPanel != null) {
            android.widget.RelativeLayout.LayoutParams centerParams = centerPanel.getLayoutParams();
            centerParams.leftMargin = 0;
            centerParams.topMargin = topMarginOffset;
            centerParams.width = this.app.getScreenRect().width();
            centerParams.height = panelHeight;
            centerPanel.applyLayoutParams(centerParams);
        }

        if (rightPanel != null && !sidesReplaced) {
            android.widget.RelativeLayout.LayoutParams rightParams = rightPanel.getLayoutParams();
            rightParams.leftMargin = (int) offset;
            rightParams.topMargin = topMarginOffset;
            rightParams.width = this.app.getScreenRect().width();
            float widthDiff = rightParams.width - offset;
            if (widthDiff > 0.0F) {
                rightParams.rightMargin = (int) (-1.0F * widthDiff);
            }
            rightParams.height = panelHeight;
            rightPanel.applyLayoutParams(rightParams);
        }

        if (leftPanel != null && !sidesReplaced) {
            android.widget.RelativeLayout.LayoutParams leftParams = leftPanel.getLayoutParams();
            leftParams.leftMargin = (int) (-1.0F * offset);
            leftParams.topMargin = topMarginOffset;
            leftParams.width = this.app.getScreenRect().width();
            leftParams.height = panelHeight;
            leftPanel.applyLayoutParams(leftParams);
        }
    }

    public void onItemSelected(int tag) {
    }

    public void onSwipeLeft(int gestureMode) {
    }

    public void onSwipeRight(int gestureMode) {
    }

    public void onSwipeUp(int gestureMode) {
    }

    public void onSwipeDown(int gestureMode) {
    }

    /**
     * Returning true makes PanelTouchListener consume the down event. The touched view then keeps
     * receiving the rest of the gesture, so the detector can report a fling.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Only the dominant axis counts, and it needs more than 100 px of travel and more than 100
        // px/s of speed. Example: dx -250, dy 40 and vx -900 call onSwipeLeft(gestureTag), while
        // dx 60 and dy 90 call nothing. Any exception is printed and the fling is dropped, and
        // false is always returned.
        if (!animating) {
            try {
                float deltaY = e2.getY() - e1.getY();
                float deltaX = e2.getX() - e1.getX();

                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (Math.abs(deltaX) > 100 && Math.abs(velocityX) > 100) {
                        if (deltaX > 0) {
                            onSwipeRight(gestureTag);
                        } else {
                            onSwipeLeft(gestureTag);
                        }
                    }
                } else if (Math.abs(deltaY) > 100 && Math.abs(velocityY) > 100) {
                    if (deltaY > 0) {
                        onSwipeDown(gestureTag);
                    } else {
                        onSwipeUp(gestureTag);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    /**
     * Replaces the activity's content with the mainmenu layout and puts this view, at full screen
     * size, inside its menulay container. The view is first removed from any earlier parent, which
     * must be a RelativeLayout, because a view that still has a parent cannot be added again.
     */
    public void show() {
        this.app.activity.setContentView(R.layout.mainmenu);
        RelativeLayout mainMenu = (RelativeLayout) this.app.activity.findViewById(R.id.menulay);

        if (getParent() != null) {
            ((RelativeLayout) getParent()).removeView(this);
        }

        mainMenu.addView(this);

        android.widget.RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.width = this.app.getScreenRect().width();
        layoutParams.height = this.app.getScreenRect().height();
        setLayoutParams(layoutParams);
    }

    /**
     * Duration is in seconds: 0.3 gives a 300 ms AlphaAnimation, and fillAfter keeps the end
     * alpha. Zero or less returns null. The show and swap methods animate only when both their
     * fade-in and fade-out are non-null, so a zero on either side switches the panel at once.
     */
    public Animation fadeAnimation(float duration, boolean fadeIn) {
        Animation fadeAnim;
        if (duration <= 0) {
            fadeAnim = null;
        } else {
            float fromAlpha = fadeIn ? 0.0F : 1.0F;
            float toAlpha = fadeIn ? 1.0F : 0.0F;
            fadeAnim = new AlphaAnimation(fromAlpha, toAlpha);
            fadeAnim.setDuration((long) (1000.0F * duration));
            fadeAnim.setFillAfter(true);
        }
        return fadeAnim;
    }

    /**
     * X offsets are in pixels and duration is in seconds. With distance 720 and direction 0,
     * sliding in runs from 720 to 0 and sliding out from 0 to -720. Direction 1 negates both, so
     * the panel enters from -720 or leaves toward 720. Any other direction acts like 0, and a
     * duration of zero or less returns null.
     */
    public Animation slideAnimation(int direction, float duration, boolean slideIn, float distance) {
        Animation slideAnim;
        if (duration <= 0) {
            slideAnim = null;
        } else {
            float startX = slideIn ? distance : 0.0F;
            float endX = slideIn ? 0.0F : distance * -1.0F;
            if (direction == 1) {
                startX *= -1.0F;
                endX *= -1.0F;
            }
            slideAnim = new TranslateAnimation(startX, endX, 0.0F, 0.0F);
            slideAnim.setDuration((long) (1000.0F * duration));
            slideAnim.setFillAfter(true);
        }
        return slideAnim;
    }

    /**
     * The single height serves as both height and full height.
     */
    public LayoutGroup createPanel(float height) {
        return createPanel(height, height);
    }

    public LayoutGroup createPanel(float height, float fullHeight) {
        return new LayoutGroup(this, getContext(), height, fullHeight);
    }

    /**
     * Same as the full form with slide and sidesReplaced true.
     */
    public void showPanelSet(float fadeOutDuration, float fadeInDuration,
                                   LayoutGroup newTop, LayoutGroup newBottom,
                                   LayoutGroup newCenter, float offset) {
        transitionPanelSet(fadeOutDuration, fadeInDuration, newTop, newBottom, newCenter,
                null, null, true, true, offset);
    }

    /**
     * Same as the full form with slide true and sidesReplaced false.
     */
    public void showPanelSetPair(float fadeOutDuration, float fadeInDuration,
                                   LayoutGroup newTop, LayoutGroup newBottom,
                                   LayoutGroup newCenter, LayoutGroup newRight,
                                   LayoutGroup newLeft, float offset) {
        transitionPanelSet(fadeOutDuration, fadeInDuration, newTop, newBottom, newCenter,
                newRight, newLeft, true, false, offset);
    }

    /**
     * Same as the full form with moveRight false.
     */
    public void transitionPanelSet(float fadeOutDuration, float fadeInDuration,
                                   LayoutGroup newTop, LayoutGroup newBottom,
                                   LayoutGroup newCenter, LayoutGroup newRight,
                                   LayoutGroup newLeft, boolean slide,
                                   boolean sidesReplaced, float offset) {
        transitionPanelSet(fadeOutDuration, fadeInDuration, newTop, newBottom, newCenter,
                newRight, newLeft, slide, false, sidesReplaced, offset);
    }

    /**
     * newTop becomes the top panel, newBottom the bottom panel and newCenter the center. The
     * other arguments reach swapPanels under the same names.
     */
    public void transitionPanelSet(float fadeOutDuration, float fadeInDuration,
                                   LayoutGroup newTop, LayoutGroup newBottom,
                                   LayoutGroup newCenter, LayoutGroup newRight,
                                   LayoutGroup newLeft, boolean slide,
                                   boolean moveRight, boolean sidesReplaced,
                                   float offset) {
        // On the fade path animating stays true here; only the immediate branch below clears it.
        this.animating = true;
        // Reset so that handleAnimationEnd's code 8 branch, which checks overlayAnim, does nothing
        // unless this call started a fade.
        overlayAnim = null;
        this.nextTopPanel = newTop;
        this.nextBottomPanel = newBottom;
        this.nextCenterPanel = newCenter;
        this.nextRightPanel = newRight;
        this.nextLeftPanel = newLeft;
        this.nextSlide = slide;
        this.nextSidesReplaced = sidesReplaced;
        this.nextMoveRight = moveRight;
        this.nextOffset = offset;

        // With a positive total, the overlay fades in with code 8 and is raised above all panels,
        // while its fade-out waits in overlayAnim. Example: fadeOutDuration 0.2 and fadeInDuration
        // 0.3 give a 300 ms fade-in followed by a 200 ms fade-out.
        if (fadeOutDuration + fadeInDuration > 0.0F) {
            Animation fadeInAnim = fadeAnimation(fadeInDuration, true);
            Animation fadeOutAnim = fadeAnimation(fadeOutDuration, false);
            new AnimationController(this, fadeInAnim, 8, this)
                    .playOn(overlayView);
            bringChildToFront(overlayView);
            overlayView.setVisibility(View.VISIBLE);
            overlayAnim = new AnimationController(this, fadeOutAnim,
                    9, this);
        } else {
            // With no fade, the set is installed at once with null animations, so each replaced
            // panel is detached immediately.
            overlayView.setVisibility(View.GONE);
            showTopPanel(this.nextTopPanel, null, null, false);
            showBottomPanel(this.nextBottomPanel, null, null, false);
            swapPanels(this.nextCenterPanel, this.nextRightPanel, this.nextLeftPanel,
                    null, null, null, null, nextSlide, nextMoveRight,
                    nextSidesReplaced, nextOffset, false);
            this.animating = false;
        }
    }

    /**
     * Branches on the end code given to each AnimationController. Code 1 plays the held center and
     * side fade-ins, 3 the held bottom one and 5 the held top one. Code 8 installs the next panel
     * set behind the opaque overlay and starts the overlay's fade-out. Code -1 finishes a pushed
     * panel and -2 a dismissed one. Codes such as 0, 2, 4, 6, 7 and 9 only reach onAnimationEnded.
     */
    public void handleAnimationEnd(Animation animation, int animType) {
        if (animType == 1) {
            if (centerPanel != null && centerPanelAnim != null) {
                centerPanelAnim.playOn(centerPanel.layout);
                centerPanel.layout.setVisibility(View.VISIBLE);
            }
            if (rightPanel != null && rightPanelAnim != null) {
                rightPanelAnim.playOn(rightPanel.layout);
                rightPanel.layout.setVisibility(View.VISIBLE);
            }
            if (leftPanel != null && leftPanelAnim != null) {
                leftPanelAnim.playOn(leftPanel.layout);
                leftPanel.layout.setVisibility(View.VISIBLE);
            }
        } else if (animType == 3) {
            if (bottomPanelAnim != null) {
                if (bottomPanel != null) {
                    bottomPanelAnim.playOn(bottomPanel.layout);
                    bottomPanel.layout.setVisibility(View.VISIBLE);
                }
            }
        } else if (animType == 5) {
            if (topPanelAnim != null) {
                if (topPanel != null) {
                    topPanelAnim.playOn(topPanel.layout);
                    topPanel.layout.setVisibility(View.VISIBLE);
                }
            }
        } else if (animType == 8) {
            if (overlayAnim != null) {
                if (overlayView != null) {
                    showTopPanel(nextTopPanel, null, null, false);
                    showBottomPanel(nextBottomPanel, null, null, false);
                    swapPanels(nextCenterPanel, nextRightPanel, nextLeftPanel,
                            null, null, null, null, nextSlide, nextMoveRight,
                            nextSidesReplaced, nextOffset, false);
                    // swapPanels has just raised the top and bottom panels, so the overlay is
                    // raised again before it fades out.
                    bringChildToFront(overlayView);
                    overlayAnim.playOn(overlayView);
                }
            }
        } else if (animType == -1) {
            transitionPanel.layout.clearAnimation();
        } else if (animType == -2) {
            transitionPanel.layout.clearAnimation();
            transitionPanel.detach();
        }
        // Every code ends here, including those with no branch, so runningAnimations is kept up to
        // date.
        onAnimationEnded(animation);
    }

    public void onAnimationStart(Animation animation, int animType) {
    }

    public void onAnimationRepeat(Animation animation, int animType) {
    }

    public void showBottomPanelFade(LayoutGroup panel, float duration) {
        showBottomPanelFade(panel, duration, duration, false);
    }

    /**
     * Replaces only the center panel, with a fade of the same duration in both directions.
     */
    public void showPanelFade(LayoutGroup panel, float duration) {
        Animation fadeIn = fadeAnimation(duration, true);
        Animation fadeOut = fadeAnimation(duration, false);
        showPanelAnimated(panel, fadeIn, fadeOut);
    }

    public void showBottomPanelFade(LayoutGroup panel, float fadeInDuration, float fadeOutDuration, boolean deferred) {
        Animation fadeIn = fadeAnimation(fadeInDuration, true);
        Animation fadeOut = fadeAnimation(fadeOutDuration, false);
        showBottomPanel(panel, fadeIn, fadeOut, deferred);
    }

    public void showPanelSlideDir(LayoutGroup panel, int direction, float duration) {
        Animation slideIn = slideAnimation(direction, duration, true, this.app.getScreenRect().width());
        Animation slideOut = slideAnimation(direction, duration, false, this.app.getScreenRect().width());
        showPanelAnimated(panel, slideIn, slideOut);
    }

    /**
     * Direction 0 gives moveRight false and any other value gives true. No side panels are passed,
     * so swapPanels rotates the current center and sides. The new panel and the sides slide in,
     * and the outgoing panel slides out, over distance.
     */
    public void showPanelSlideDual(LayoutGroup panel, int direction, float duration, float distance) {
        boolean moveRight = direction != 0;
        Animation rightAnim = slideAnimation(direction, duration, true, distance);
        Animation leftAnim = slideAnimation(direction, duration, true, distance);
        Animation centerInAnim = slideAnimation(direction, duration, true, distance);
        Animation centerOutAnim = slideAnimation(direction, duration, false, distance);

        swapPanels(panel, null, null,
                rightAnim,
                leftAnim,
                centerInAnim,
                centerOutAnim,
                true, moveRight, false, distance, false);
    }

    public void addGroup(LayoutGroup panel, float x, float y, float width, float height) {
        // Each add method builds one ViewElement owned by this view, lets it set itself up and
        // appends it to the panel, so lastElement returns it afterwards.
        ViewElement element = new ViewElement(this);
        element.initElement(x, y, width, height);
        panel.addElement(element);
    }

    public void addColorRect(LayoutGroup panel, int color, float x, float y, float width, float height) {
        ViewElement element = new ViewElement(this);
        element.setColorBox(color, x, y, width, height);
        panel.addElement(element);
    }

    public void showTopPanelFade(LayoutGroup panel, float duration) {
        showTopPanelFade(panel, duration, duration, false);
    }

    public void addImageButton(LayoutGroup panel, int tag, String imageName,
                               float x, float y, float width, float height) {
        addButton(panel, null, tag, imageName, 1.0F, 1, 1, x, y, width, height);
    }

    public void addTextButton(LayoutGroup panel, int tag, String text,
                               float textSize, int textColor, int gravity,
                               float x, float y, float width, float height) {
        addButton(panel, text, tag, null, textSize, textColor, gravity, x, y, width, height);
    }

    /**
     * No slide and no side animations. offset is the screen width, so layoutPanels puts any side
     * panels just outside the left and right edges.
     */
    public void showPanelAnimated(LayoutGroup panel, Animation fadeIn, Animation fadeOut) {
        swapPanels(panel, null, null, null, null, fadeIn, fadeOut,
                false, true, false, this.app.getScreenRect().width(), false);
    }

    public void showBottomPanel(LayoutGroup panel, Animation fadeIn, Animation fadeOut, boolean deferred) {
        if (fadeIn != null && fadeOut != null) {
            animating = true;
        }
        // Any fade-in held from an earlier deferred call is dropped.
        bottomPanelAnim = null;
        // Showing the bottom panel again keeps it attached; it is not a previous panel to detach.
        prevBottomPanel = panel == bottomPanel ? null : bottomPanel;
        // A new panel is attached and pinned to the bottom at full width; an 80-high panel on a
        // 1280-high screen gets top margin 1200.
        if (panel != null && panel != bottomPanel) {
            panel.attachTo(this);
            RelativeLayout.LayoutParams panelParams = panel.getLayoutParams();
            panelParams.width = this.app.getScreenRect().width();
            panelParams.height = (int) panel.fullBounds.height();
            panelParams.leftMargin = 0;
            panelParams.topMargin = this.app.getScreenRect().height() - panelParams.height;
            panel.applyLayoutParams(panelParams);
        }
        bottomPanel = panel;

        // With deferred set, the new panel stays hidden and its fade-in waits in bottomPanelAnim
        // until the old panel's fade-out ends. With no old panel, a Timer tracked in
        // runningAnimations fires after the fade-out's duration instead.
        if (fadeIn != null && fadeOut != null) {
            if (prevBottomPanel != null) {
                new AnimationController(this, fadeOut, 3, this)
                        .playOn(prevBottomPanel.layout);
            } else if (deferred) {
                addRunningAnimation(fadeOut);
                new Timer().schedule(new TimedAnimationTask(this, fadeOut),
                        fadeOut.getDuration());
            }
            if (bottomPanel != null) {
                AnimationController bottomAnimController = new AnimationController(this, fadeIn, 2, this);
                if (!deferred) {
                    bottomAnimController.playOn(bottomPanel.layout);
                } else {
                    bottomPanelAnim = bottomAnimController;
                    bottomPanel.layout.setVisibility(View.GONE);
                }
            }
        } else {
            // Without both animations, the old panel is detached right away.
            if (prevBottomPanel != null) {
                prevBottomPanel.detach();
            }
        }
    }

    public void addImage(LayoutGroup panel, String imageName, float x, float y, float width, float height) {
        addScaledImage(panel, imageName, x, y, width, height, 0.0F);
    }

    public void addScaledImage(LayoutGroup panel, String imageName, float x, float y, float width, float height, float bitmapScale) {
        ViewElement element = new ViewElement(this);
        element.initImageElement(imageName, x, y, width, height, bitmapScale);
        panel.addElement(element);
    }

    public void addText(LayoutGroup panel, String text, float textSize, int textColor, int gravity,
                                   float x, float y, float width, float height) {
        ViewElement element = new ViewElement(this);
        element.initTextElement(text, textSize, textColor, gravity, x, y, width, height);
        panel.addElement(element);
    }

    public void addEditField(LayoutGroup panel, String text, float textSize, int textColor, int gravity,
                                  int inputType, int imeOptions,
                                  float x, float y, float width, float height) {
        ViewElement element = new ViewElement(this);
        element.initEditElement(text, textSize, textColor, gravity, imeOptions, inputType, x, y, width, height);
        panel.addElement(element);
    }

    public void addButton(LayoutGroup panel, String text, int tag, String imageName,
                                  float textSize, int textColor, int gravity,
                                  float x, float y, float width, float height) {
        ViewElement element = new ViewElement(this);
        element.initButtonElement(text, tag, imageName, textSize, textColor, gravity, x, y, width, height, 0.0F);
        panel.addElement(element);
    }

    /**
     * Top counterpart of showBottomPanel. The panel sits at top margin 0, the old one fades out
     * with code 5 and the new one fades in with code 4. A deferred fade-in waits in topPanelAnim,
     * and a Timer tracked in runningAnimations is used when there is no old panel.
     */
    public void showTopPanel(LayoutGroup panel, Animation fadeIn, Animation fadeOut, boolean deferred) {
        if (fadeIn != null && fadeOut != null) {
            animating = true;
        }
        topPanelAnim = null;
        prevTopPanel = panel == topPanel ? null : topPanel;
        if (panel != null && panel != topPanel) {
            panel.attachTo(this);
            android.widget.RelativeLayout.LayoutParams topPanelParams = panel.getLayoutParams();
            topPanelParams.width = this.app.getScreenRect().width();
            topPanelParams.height = (int) panel.fullBounds.height();
            topPanelParams.leftMargin = 0;
            topPanelParams.topMargin = 0;
            panel.applyLayoutParams(topPanelParams);
        }
        topPanel = panel;

        if (fadeIn != null && fadeOut != null) {
            if (prevTopPanel != null) {
                new AnimationController(this, fadeOut, 5, this)
                        .playOn(prevTopPanel.layout);
            } else if (deferred) {
                addRunningAnimation(fadeOut);
                new Timer().schedule(new AnimationTimerTask(this, fadeOut),
                        fadeOut.getDuration());
            }
            if (topPanel != null) {
                AnimationController fadeAnim = new AnimationController(this, fadeIn, 4, this);
                if (!deferred) {
                    fadeAnim.playOn(topPanel.layout);
                } else {
                    topPanelAnim = fadeAnim;
                    topPanel.layout.setVisibility(View.GONE);
                }
            }
        } else if (prevTopPanel != null) {
            prevTopPanel.detach();
        }
    }

    public void addWebView(LayoutGroup panel, String url, float x, float y, float width, float height) {
        ViewElement element = new ViewElement(this);
        element.initWebElement(url, x, y, width, height);
        panel.addElement(element);
    }

    public void showTopPanelFade(LayoutGroup panel, float fadeInDuration, float fadeOutDuration, boolean deferred) {
        Animation fadeIn = fadeAnimation(fadeInDuration, true);
        Animation fadeOut = fadeAnimation(fadeOutDuration, false);
        showTopPanel(panel, fadeIn, fadeOut, deferred);
    }

    /**
     * The Handler is created on the calling thread, which must therefore have a Looper. Posting
     * runs RefreshRunnable after the current callback returns, and only when no Timer-tracked
     * fade-out is still pending.
     */
    public void onAnimationEnded(Animation animation) {
        removeRunningAnimation(animation);
        if (runningAnimations.size() <= 0) {
            new Handler().post(new RefreshRunnable(this));
        }
    }

    /**
     * Returns the panel's newest child; the panel must have at least one.
     */
    public ViewElement lastElement(LayoutGroup panel) {
        return (ViewElement) panel.children.get(panel.children.size() - 1);
    }

    /**
     * Only replaces the activity's content; this view is not added to the new layout.
     */
    public void setScreenLayout(int layoutResId) {
        this.app.activity.setContentView(layoutResId);
    }

    /**
     * Panels that are already attached are ignored. Otherwise the panel is attached with
     * attachClickable, made full screen and faded in over 0.3 s with end code -1. Example: pushing
     * A and then B leaves pushedPanelCount at 2, gestureTag equal to transitionTag and savedTag
     * holding the tag from before A.
     */
    public void pushPanel(LayoutGroup panel) {
        if (!panel.attached) {
            animating = true;
            if (pushedPanelCount == 0) {
                savedTag = gestureTag;
            }
            setGestureTag(transitionTag);
            panel.attachClickable(this, true);
            android.widget.RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) panel.layout.getLayoutParams();
            panelParams.width = this.app.getScreenRect().width();
            panelParams.height = this.app.getScreenRect().height();
            panelParams.leftMargin = 0;
            panelParams.topMargin = 0;
            panel.applyLayoutParams(panelParams);
            // handleAnimationEnd's -1 and -2 branches act on this field, so it holds the latest
            // pushed or dismissed panel.
            transitionPanel = panel;
            Animation fadeIn = fadeAnimation(0.3F, true);
            new AnimationController(this, fadeIn, -1, this)
                    .playOn(panel.layout);
            pushedPanelCount++;
        }
    }

    /**
     * Only attached panels are handled. The count drops before the tag check, so dismissing the
     * last pushed panel restores savedTag. With animate, the panel fades out over 0.3 s and is
     * detached on code -2; without it, the panel is detached now and animating is cleared.
     */
    public void dismissPanel(LayoutGroup panel, boolean animate) {
        if (panel.attached) {
            animating = true;
            pushedPanelCount--;
            if (pushedPanelCount == 0) {
                setGestureTag(savedTag);
            }
            transitionPanel = panel;
            if (animate) {
                Animation fadeOut = fadeAnimation(0.3F, false);
                new AnimationController(this, fadeOut, -2, this)
                        .playOn(panel.layout);
            } else {
                panel.detach();
                animating = false;
            }
        }
    }

    public void popPanel(LayoutGroup panel) {
        dismissPanel(panel, true);
    }

    public void pause() {
    }

    public void setDefaultFont(Typeface typeface) {
        this.defaultFont = typeface;
    }

    /**
     * Stops all panel and overlay animations at once, detaches the previous panels, hides the
     * overlay and drops the side panels when sidesReplaced is set. It then lays out the remaining
     * panels and clears animating.
     */
    public void resetAnimations() {
        if (prevCenterPanel != null) {
            prevCenterPanel.layout.clearAnimation();
            prevCenterPanel.detach();
        }
        if (prevBottomPanel != null) {
            prevBottomPanel.layout.clearAnimation();
            prevBottomPanel.detach();
        }
        if (prevTopPanel != null) {
            prevTopPanel.layout.clearAnimation();
            prevTopPanel.detach();
        }
        if (overlayView != null) {
            overlayView.clearAnimation();
            overlayView.setVisibility(View.GONE);
        }
        if (rightPanel != null) {
            rightPanel.layout.clearAnimation();
        }
        if (leftPanel != null) {
            leftPanel.layout.clearAnimation();
        }
        if (centerPanel != null) {
            centerPanel.layout.clearAnimation();
        }
        if (topPanel != null) {
            topPanel.layout.clearAnimation();
        }
        if (bottomPanel != null) {
            bottomPanel.layout.clearAnimation();
        }
        if (sidesReplaced) {
            if (rightPanel != null) {
                rightPanel.detach();
            }
            rightPanel = null;
            if (leftPanel != null) {
                leftPanel.detach();
            }
            leftPanel = null;
        }
        layoutPanels();
        animating = false;
    }

    /**
     * Installs a new center panel, and new side panels if given, then animates or detaches the
     * outgoing one. Animation happens only when both centerInAnim and centerOutAnim are non-null;
     * otherwise replaced panels are dropped at once.
     */
    public void swapPanels(LayoutGroup newCenter, LayoutGroup newRight,
                           LayoutGroup newLeft, Animation rightAnim,
                           Animation leftAnim, Animation centerInAnim,
                           Animation centerOutAnim, boolean slide,
                           boolean moveRight, boolean sidesReplaced,
                           float offset, boolean deferred) {
        if (centerInAnim != null && centerOutAnim != null) {
            animating = true;
        }
        centerPanelAnim = null;
        rightPanelAnim = null;
        leftPanelAnim = null;
        this.sidesReplaced = sidesReplaced;

        // Pick the panel that leaves the screen during this swap
        if (slide && !this.sidesReplaced) {
            // The side panel on the moveRight side is the one pushed out, because the rotation
            // below moves the center onto that side.
            if (moveRight) {
                prevCenterPanel = rightPanel;
            } else {
                prevCenterPanel = leftPanel;
            }
        } else {
            prevCenterPanel = centerPanel;
        }
        // Explicit new sides mean no rotation, so the old center is the panel that leaves.
        if (slide && (newRight != null || newLeft != null)) {
            prevCenterPanel = centerPanel;
        }

        // Attached before the rotation, because in the rotating case the new panel becomes a side
        // panel rather than the center.
        if (newCenter != null) {
            newCenter.attachTo(this);
        }

        // Rotate the side panels around the center when sliding without explicit sides
        if (slide && !this.sidesReplaced && newRight == null && newLeft == null) {
            // Example with left L, center C, right R and new N. moveRight gives left N, center L
            // and right C, with R leaving; otherwise the result is left C, center R and right N,
            // with L leaving.
            if (moveRight) {
                rightPanel = centerPanel;
                centerPanel = leftPanel;
                leftPanel = newCenter;
            } else {
                leftPanel = centerPanel;
                centerPanel = rightPanel;
                rightPanel = newCenter;
            }
        } else {
            centerPanel = newCenter;
        }

        if (newRight != null) {
            rightPanel = newRight;
            rightPanel.attachTo(this);
        }
        if (newLeft != null) {
            leftPanel = newLeft;
            leftPanel.attachTo(this);
        }
        // Top and bottom panels are raised after attaching, so the center and side panels never
        // cover them.
        if (topPanel != null) {
            bringChildToFront(topPanel.layout);
        }
        if (bottomPanel != null) {
            bringChildToFront(bottomPanel.layout);
        }
        this.offset = offset;
        layoutPanels();

        // The outgoing panel fades out with code 1, which releases held fade-ins. With no outgoing
        // panel and deferred set, a Timer runs PendingAnimationTask after the fade-out's duration,
        // and that task reports code 1 on the UI thread.
        if (centerInAnim != null && centerOutAnim != null) {
            if (prevCenterPanel != null) {
                new AnimationController(this, centerOutAnim, 1, this)
                        .playOn(prevCenterPanel.layout);
            } else if (deferred) {
                addRunningAnimation(centerOutAnim);
                new Timer().schedule(new PendingAnimationTask(this, centerOutAnim),
                        centerOutAnim.getDuration());
            }
            if (centerPanel != null) {
                AnimationController centerAnimController = new AnimationController(this, centerInAnim, 0, this);
                if (!deferred) {
                    centerAnimController.playOn(centerPanel.layout);
                } else {
                    centerPanelAnim = centerAnimController;
                    centerPanel.layout.setVisibility(View.GONE);
                }
            }
            // Side animations (codes 6 and 7) are held only when deferred is set and the sides are
            // not replaced; otherwise they start at once.
            if (rightPanel != null) {
                AnimationController rightAnimController = new AnimationController(this, rightAnim, 6, this);
                if (deferred && !this.sidesReplaced) {
                    rightPanelAnim = rightAnimController;
                    rightPanel.layout.setVisibility(View.GONE);
                } else {
                    rightAnimController.playOn(rightPanel.layout);
                }
            }
            if (leftPanel != null) {
                AnimationController leftAnimController = new AnimationController(this, leftAnim, 7, this);
                if (deferred && !this.sidesReplaced) {
                    leftPanelAnim = leftAnimController;
                    leftPanel.layout.setVisibility(View.GONE);
                } else {
                    leftAnimController.playOn(leftPanel.layout);
                }
            }
        } else {
            // Without animation, the outgoing panel is detached now. A slide with sidesReplaced
            // also detaches the current side panels, which is what showPanelSet does when given no
            // fade time.
            if (prevCenterPanel != null) {
                prevCenterPanel.detach();
            }
            if (slide && this.sidesReplaced) {
                if (rightPanel != null) {
                    rightPanel.detach();
                }
                if (leftPanel != null) {
                    leftPanel.detach();
                }
            }
        }
    }

    public void setGestureTag(int tag) {
        this.gestureTag = tag;
    }

    public void resume() {
        refreshPanels();
    }

    /**
     * The clicked view's tag must be an Integer. It is handed to onItemSelected unless a
     * transition is running.
     */
    public void onViewClick(View v) {
        if (!animating) {
            onItemSelected(((Integer) v.getTag()).intValue());
        }
    }

    /**
     * removeRunningAnimation removes entries by equals, one at a time, so an animation added twice
     * needs two removals.
     */
    public void addRunningAnimation(Animation animation) {
        runningAnimations.add(animation);
    }

    public void removeRunningAnimation(Animation animation) {
        runningAnimations.remove(animation);
    }
}
