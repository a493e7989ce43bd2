/*
 * Describes one UI element of a sliding panel as plain fields. An init method chooses the type,
 * and the matching Android view is created only when render is called with a container. Most
 * setters store the value and, if a view already exists, push it into that view at once; otherwise
 * render applies the stored value later, so both paths must stay in step. Types 2 and 4 with text
 * render as a wrapper RelativeLayout holding the image as child 0 and the label as child 1, which
 * several setters address by index.
 */
package dalnodex;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.http.util.EncodingUtils;

import the.lawless.R;

public class ViewElement {
    // type: 0 image, 1 text, 2 image button with text, 3 image button, 4 text button,
    // 5 nested group, 6 colour box, 7 edit field, 8 web view
    public int type, tag, gravity, inputType, imeOptions, memberId;
    /**
     * Position and size in the container's pixels; applyBounds turns left and top into margins.
     */
    public RectF bounds;
    public String text, imageName, url, postData;
    public View view;
    public ImageView.ScaleType scaleType;
    public int textColor;
    public float textSize;
    public int visibility;
    public TextUtils.TruncateAt ellipsize;
    public Animation animation;
    public float bottomMargin;
    public LayoutGroup group;
    /**
     * Label height for type 2 buttons; most init methods set it to cy, and setBounds leaves it
     * unchanged.
     */
    public float height;
    /**
     * tintColor and backgroundResource use -1 for none; tintColor otherwise holds a colour
     * resource id passed to getColorValue.
     */
    public int tintColor;
    public int backgroundResource;
    public int backgroundColor;
    public boolean enabled;
    /**
     * 0 means the image is loaded scaled to the bounds; any other value loads it from assets at
     * this scale, in renderImage only.
     */
    public float bitmapScale;
    public WebViewClient webViewClient;
    public TextView.OnEditorActionListener editorActionListener;
    final SlidingPanelView owner;

    /**
     * Only field defaults are set here; an init method must choose the type and bounds before
     * render, and view stays null until then.
     */
    public ViewElement(SlidingPanelView owner) {
        this.owner = owner;
        text = null;
        visibility = View.VISIBLE;
        bottomMargin = 0f;
        imageName = null;
        tintColor = -1;
        enabled = false;
        group = null;
        ellipsize = null;
        height = -1;
        backgroundColor = R.color.transparent;
        backgroundResource = -1;
        url = null;
        postData = null;
        webViewClient = null;
        animation = null;
    }

    public int getVisibility() {
        return visibility;
    }

    /**
     * Makes this element a nested group of type 5, built by the owner at the given height; the
     * group's visible and full bounds both become this element's box, as the same RectF object.
     */
    public void initElement(float x, float y, float width, float height) {
        type = 5;
        group = owner.createPanel(height);
        bounds = new RectF(x, y, x+width, y+height);
        group.bounds = bounds;
        group.fullBounds = bounds;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        if(view!=null) {
            view.setVisibility(this.visibility);
        }
    }

    public void setColorBox(int color, float x, float y, float cx, float cy) {
        type = 6;
        backgroundColor = color;
        bounds = new RectF(x, y, x+cx, y+cy);
    }

    /**
     * A non-null ellipsize also forces single-line text, and setting null later does not turn
     * single-line off on an existing view. Buttons address their label as child 1 of the wrapper.
     */
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        this.ellipsize = ellipsize;
        if(view!=null && type==1) {
            ((TextView)view).setEllipsize(this.ellipsize);
            if(this.ellipsize!=null) {
                ((TextView) view).setSingleLine();
            }
        } else if(view!=null && (type==2 || type==4)) {
            ((TextView)((RelativeLayout)view).getChildAt(1)).setEllipsize(this.ellipsize);
            if(this.ellipsize!=null) {
                ((TextView) ((RelativeLayout) view).getChildAt(1)).setSingleLine();
            }
        }
    }

    /**
     * target must already sit in a RelativeLayout so its params can be cast. A type 2 label uses
     * the height field, not the bounds: after init with cy 80 and setBounds with cy 120, the image
     * becomes 120 tall while the label stays 80.
     */
    public void applyBounds(View target) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)target.getLayoutParams();
        lp.leftMargin = (int)bounds.left;
        lp.topMargin = (int)bounds.top;
        lp.width = (int)bounds.width();
        if(type==2 && target instanceof TextView) {
            lp.height = (int) height;
        } else {
            lp.height = (int) bounds.height();
        }
        lp.bottomMargin = (int)bottomMargin;
        target.setLayoutParams(lp);
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
        if(view!=null) {
            view.startAnimation(this.animation);
        }
    }

    public void setWebViewClient(WebViewClient client) {
        this.webViewClient = client;
        if(view!=null && type==8) {
            ((WebView)view).setWebViewClient(this.webViewClient);
        }
    }

    /**
     * Creates the view for the current type inside containerLayout and stores it in view; the
     * background resource, visibility and animation are then applied on top.
     */
    public void render(RelativeLayout containerLayout) {
        if(type==0) {
            renderImage(containerLayout);
        } else if(type==3) {
            renderButton(containerLayout);
        } else if(type==2) {
            renderClickable(containerLayout);
        } else if(type==1) {
            renderText(containerLayout);
        } else if(type==4) {
            renderLink(containerLayout);
        } else if(type==6) {
            renderPlain(containerLayout);
        } else if(type==7) {
            renderEdit(containerLayout);
        } else if(type==8) {
            renderWeb(containerLayout);
        } else if(type==5) {
            // The nested group builds its own layout first, and its params exist only after that
            // attach; applyLayoutParams also shows its progress bar again if one was requested.
            group.attachTo(containerLayout);
            RelativeLayout.LayoutParams lp = group.getLayoutParams();
            lp.leftMargin = (int)bounds.left;
            lp.topMargin = (int)bounds.top;
            lp.width = (int)bounds.width();
            lp.height = (int)bounds.height();
            lp.bottomMargin = (int)bottomMargin;
            group.applyLayoutParams(lp);
            // view points to the group's layout, so the visibility and background below apply to
            // the whole nested container.
            view = group.layout;
        }
        // Applied after the type renderer, so it replaces any background colour that renderer set.
        if(backgroundResource>=0) {
            view.setBackgroundResource(backgroundResource);
        }
        view.setVisibility(visibility);
        if(animation!=null) {
            view.startAnimation(animation);
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener handler) {
        editorActionListener = handler;
        if(view!=null && type==7) {
            ((EditText)view).setOnEditorActionListener(editorActionListener);
        }
    }

    /**
     * For image types 0 and 3 the bitmap is reloaded at the bounds size. A type 2 button updates
     * its child 0, and an edit field gets the bitmap as its background, through setBackground from
     * Jelly Bean on and setBackgroundDrawable before that.
     */
    public void setImage(String name) {
        imageName = name;
        if(view!=null && (type==3 || type==0)) {
            ((ImageView)view).setImageBitmap(owner.app.loadBitmap(imageName, (int) bounds.width(), (int) bounds.height()));
        } else if(view!=null && type==2) {
            ((ImageView)((RelativeLayout)view).getChildAt(0)).setImageBitmap(owner.app.loadBitmap(imageName, (int) bounds.width(), (int) bounds.height()));
        } else if(view!=null && type==7) {
            if(owner.app.apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(new BitmapDrawable(owner.app.activity.getResources(),
                        owner.app.loadBitmap(imageName, (int) bounds.width(), (int) bounds.height())));
            } else {
                view.setBackgroundDrawable(new BitmapDrawable(owner.app.activity.getResources(),
                        owner.app.loadBitmap(imageName, (int) bounds.width(), (int) bounds.height())));
            }
        }
    }

    public void initWebElement(String url, float x, float y, float cx, float cy) {
        type = 8;
        this.url = url;
        bounds = new RectF(x, y, x+cx, y+cy);
        height = cy;
    }

    public void initImageElement(String name, float x, float y, float cx, float cy, float bScale) {
        type = 0;
        imageName = name;
        bitmapScale = bScale;
        scaleType = ImageView.ScaleType.FIT_CENTER;
        bounds = new RectF(x, y, x+cx, y+cy);
    }

    public void initTextElement(String text, float textSize, int textColor, int gravity, float x, float y, float cx, float cy) {
        type = 1;
        this.text = text;
        this.textSize = textSize;
        this.textColor = textColor;
        this.gravity = gravity;
        bounds = new RectF(x, y, x+cx, y+cy);
        height = cy;
    }

    public void initEditElement(String text, float textSize, int textColor, int gravity, int imeOptions, int inputType, float x, float y, float cx, float cy) {
        type = 7;
        this.text = text;
        this.textSize = textSize;
        this.textColor = textColor;
        this.gravity = gravity;
        imageName = "edittextbackground";
        this.imeOptions = imeOptions;
        this.inputType = inputType;
        bounds = new RectF(x, y, x+cx, y+cy);
        height = cy;
    }

    /**
     * The type follows from the arguments: text and image give 2, no text gives 3, and no image
     * gives 4; when both are null the later check wins and the type is 4.
     */
    public void initButtonElement(String text, int tag, String image, float textSize, int textColor, int gravity, float x, float y, float cx, float cy, float bScale) {
        type = 2;
        if(text==null) {
            type = 3;
        }
        if(image==null) {
            type = 4;
        }
        this.text = text;
        this.textSize = textSize;
        this.textColor = textColor;
        this.gravity = gravity;
        imageName = image;
        bitmapScale = bScale;
        this.tag = tag;
        scaleType = ImageView.ScaleType.FIT_CENTER;
        bounds = new RectF(x, y, x+cx, y+cy);
        height = cy;
    }

    /**
     * Without a view the URL and body are only stored, and renderWeb posts them later; loadPage
     * clears postData, so a later render uses a plain load instead.
     */
    public void loadPostUrl(String pUrl, String pData) {
        url = pUrl;
        postData = pData;
        if(view!=null && type==8) {
            ((WebView) view).postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
            ((WebView) view).setBackgroundColor(Color.TRANSPARENT);
            if (owner.app.apiLevel >= Build.VERSION_CODES.HONEYCOMB) {
                ((WebView) view).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * Only text and edit fields are read from the view; without a view, and for every other type
     * including buttons, the result is an empty string.
     */
    public String getText() {
        if(view!=null && type==1) {
            return (String)((TextView)view).getText();
        } else if(view!=null && type==7) {
            return ((EditText)view).getText().toString();
        }
        return "";
    }

    /**
     * Replaces bounds with a new RectF and applies it to any existing view; the height field is
     * not updated.
     */
    public void setBounds(float x, float y, float cx, float cy) {
        bounds = new RectF(x, y, x+cx, y+cy);
        // A button with a label keeps a screen-sized wrapper at the origin: its image and label move.
        if(view!=null && (type==2 || type==4) && view instanceof RelativeLayout) {
            applyBounds(((RelativeLayout)view).getChildAt(0));
            applyBounds(((RelativeLayout)view).getChildAt(1));
        } else if(view!=null) {
            applyBounds(view);
        }
    }

    public void setTag(int data) {
        tag = data;
        if(view != null) {
            view.setTag(tag);
        }
    }

    /**
     * A colour box is a plain View filled with the resolved background colour and sized by bounds.
     */
    public void renderPlain(RelativeLayout containerLayout) {
        View mainView = new View(containerLayout.getContext());
        mainView.setVisibility(visibility);
        mainView.setBackgroundColor(owner.app.getColorValue(backgroundColor));
        containerLayout.addView(mainView);
        applyBounds(mainView);
        view = mainView;
    }

    /**
     * Type 4 is updated only when it has a wrapper, meaning it was created with text; edit fields
     * only store the new text.
     */
    public void setText(String text) {
        this.text = text;
        if(view!=null && type==1) {
            ((TextView)view).setText(this.text);
        } else if(view!=null && (type==2 || (type==4 && view instanceof RelativeLayout))) {
            ((TextView)((RelativeLayout)view).getChildAt(1)).setText(this.text);
        }
    }

    /**
     * Dropping the stored animation also stops render from starting it again later.
     */
    public void clearAnimation() {
        animation = null;
        if(view!=null && view.getAnimation()!=null) {
            view.clearAnimation();
        }
    }

    public void setBackgroundResource(int resource) {
        backgroundResource = resource;
        if(view!=null) {
            view.setBackgroundResource(backgroundResource);
        }
    }

    /**
     * With bitmapScale 0 the bitmap is loaded at the bounds size, otherwise from the asset at that
     * scale. Bounds are applied only after addView, once the params exist.
     */
    public void renderImage(RelativeLayout containerLayout) {
        ImageView mainView = new ImageView(containerLayout.getContext());
        mainView.setVisibility(visibility);
        mainView.setScaleType(scaleType);
        if(bitmapScale==0f) {
            mainView.setImageBitmap(owner.app.loadBitmap(imageName, (int)bounds.width(), (int)bounds.height()));
        } else {
            mainView.setImageBitmap(owner.app.loadBitmapFromAsset(bitmapScale, imageName));
        }
        if(tintColor>=0) {
            mainView.setColorFilter(owner.app.getColorValue(tintColor));
        }
        mainView.setBackgroundColor(owner.app.getColorValue(backgroundColor));
        containerLayout.addView(mainView);
        applyBounds(mainView);
        view = mainView;
    }

    public void loadPage(String mUrl) {
        url = mUrl;
        postData = null;
        if(view!=null && type==8) {
            ((WebView) view).loadUrl(url);
            ((WebView) view).setBackgroundColor(Color.TRANSPARENT);
            if (owner.app.apiLevel >= Build.VERSION_CODES.HONEYCOMB) {
                ((WebView) view).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * Only drops the reference; removing the view from its parent is left to the caller, as
     * LayoutGroup.detach and clearElements do. A nested group is detached, which releases its own
     * children in turn.
     */
    public void release() {
        view = null;
        if(type==5) {
            group.detach();
        }
    }

    public void setTextColor(int color) {
        textColor = color;
        if(view!=null && type==1) {
            ((TextView)view).setTextColor(owner.app.getColorValue(textColor));
        } else if(view!=null && type==2) {
            ((TextView)((RelativeLayout)view).getChildAt(1)).setTextColor(owner.app.getColorValue(textColor));
        }
    }

    /**
     * The image-only button and the text button both use renderClickable; whether text is null
     * decides the layout.
     */
    public void renderButton(RelativeLayout containerLayout) {
        renderClickable(containerLayout);
    }

    public void reloadImage() {
        setImage(imageName);
    }

    /**
     * A negative colour removes the tint; any other value is a colour resource id applied to the
     * image part.
     */
    public void setColorFilter(int color) {
        tintColor = color;
        if(tintColor<0) {
            if(view!=null && (type==3 || type==0)) {
                ((ImageView)view).clearColorFilter();
            } else if(view!=null && type==2) {
                ((ImageView)((RelativeLayout)view).getChildAt(0)).clearColorFilter();
            }
        } else {
            if(view!=null && (type==3 || type==0)) {
                ((ImageView)view).setColorFilter(owner.app.getColorValue(tintColor));
            } else if(view!=null && type==2) {
                ((ImageView)((RelativeLayout)view).getChildAt(0)).setColorFilter(owner.app.getColorValue(tintColor));
            }
        }
    }

    public void renderLink(RelativeLayout containerLayout) {
        renderClickable(containerLayout);
    }

    /**
     * The image is always created, made clickable through ElementClickListener and tagged. Without
     * text it is the view itself. With text it becomes child 0 of a wrapper placed at the origin
     * and sized to the whole screen, so the image and the label each place themselves with their
     * own margins.
     */
    public void renderClickable(RelativeLayout containerLayout) {
        ImageView background = new ImageView(containerLayout.getContext());
        background.setScaleType(scaleType);
        if(imageName!=null) {
            background.setImageBitmap(owner.app.loadBitmap(imageName, (int) bounds.width(), (int) bounds.height()));
        }
        background.setBackgroundColor(owner.app.getColorValue(backgroundColor));
        background.setOnClickListener(new ElementClickListener(this));
        if(tintColor>=0) {
            background.setColorFilter(owner.app.getColorValue(tintColor));
        }
        background.setTag(tag);
        background.setOnTouchListener(owner.touchListener);
        if(text==null) {
            containerLayout.addView(background);
            view = background;
            view.setVisibility(visibility);
        } else {
            RelativeLayout layout = new RelativeLayout(containerLayout.getContext());
            containerLayout.addView(layout);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            lp.topMargin = 0;
            lp.leftMargin = 0;
            lp.width = owner.app.getScreenRect().width();
            lp.height = owner.app.getScreenRect().height();
            layout.setLayoutParams(lp);
            layout.addView(background);
            renderText(layout);
            // renderText gave the label the element's visibility; forcing it visible leaves hiding
            // to the wrapper alone.
            layout.getChildAt(1).setVisibility(View.VISIBLE);
            view = layout;
            view.setVisibility(visibility);
        }
        // Runs last, once the image has been added to whichever parent holds it.
        applyBounds(background);
    }

    /**
     * Uses the owner's context and default font. textSize is in pixels, and a type 2 label is
     * sized by the height field in applyBounds.
     */
    public void renderText(RelativeLayout containerLayout) {
        TextView mainView = new TextView(owner.getContext());
        mainView.setVisibility(visibility);
        mainView.setText(text);
        mainView.setTextColor(owner.app.getColorValue(textColor));
        mainView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mainView.setTypeface(owner.defaultFont);
        mainView.setGravity(gravity);
        mainView.setEllipsize(ellipsize);
        if(ellipsize!=null) {
            mainView.setSingleLine();
        }
        containerLayout.addView(mainView);
        applyBounds(mainView);
        view = mainView;
    }

    public void renderEdit(RelativeLayout containerLayout) {
        // The background starts as the edittextbackground drawable resource, and setImage or
        // reloadImage replaces it with a bitmap of the bounds size. Padding is in pixels, and
        // gaining focus brings up the keyboard through ElementFocusListener.
        EditText mainView = new BackAwareEditText(owner, owner.getContext());
        mainView.setBackgroundResource(R.drawable.edittextbackground);
        mainView.setVisibility(visibility);
        mainView.setText(text);
        mainView.setTextColor(owner.app.getColorValue(textColor));
        mainView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mainView.setImeOptions(imeOptions);
        mainView.setInputType(inputType);
        mainView.setPadding(10, 2, 10, 0);
        mainView.setGravity(gravity);
        mainView.setEllipsize(ellipsize);
        if(ellipsize!=null) {
            mainView.setSingleLine();
        }
        mainView.setOnEditorActionListener(editorActionListener);
        mainView.setOnFocusChangeListener(new ElementFocusListener(this));
        containerLayout.addView(mainView);
        applyBounds(mainView);
        view = mainView;
    }

    /**
     * JavaScript and zoom are on, scrollbars are off, and the page starts at 100 percent scale. A
     * page loads only when a URL is set, by post if postData is present; the transparent
     * background and, from Honeycomb on, the software layer are set only in that case.
     */
    public void renderWeb(RelativeLayout containerLayout) {
        WebView mainView = new WebView(containerLayout.getContext());
        mainView.setVisibility(visibility);
        mainView.getSettings().setJavaScriptEnabled(true);
        mainView.setHorizontalScrollBarEnabled(false);
        mainView.setVerticalScrollBarEnabled(false);
        mainView.getSettings().setSupportZoom(true);
        if(webViewClient!=null) {
            mainView.setWebViewClient(webViewClient);
        }
        if(url!=null) {
            if(postData==null) {
                mainView.loadUrl(url);
            } else {
                mainView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
            }
            mainView.setBackgroundColor(Color.TRANSPARENT);
            if (owner.app.apiLevel >= Build.VERSION_CODES.HONEYCOMB) {
                mainView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        mainView.setInitialScale(100);
        containerLayout.addView(mainView);
        applyBounds(mainView);
        view = mainView;
    }
}
