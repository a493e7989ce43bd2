/*
 * Groups ViewElements into one RelativeLayout that can be attached to and detached from a parent.
 * Children may be added before attaching: attachClickable builds a new layout, renders each child
 * into it and sets attached, while addElement renders at once only when attached. detach removes
 * the views and releases each child but keeps the list, so a later attach renders them again.
 * progressVisible remembers a progress request so it can be applied again.
 */
package dalnodex;

import android.content.Context;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

import the.lawless.R;

public class LayoutGroup {
    public Context context;
    public RectF fullBounds;
    public RectF bounds;
    public RelativeLayout layout;
    final SlidingPanelView owner;
    public ArrayList children;
    public int backgroundColor;
    public boolean attached, progressVisible;
    public RelativeLayout parent;
    int index;

    public LayoutGroup(SlidingPanelView owner, Context con, float height, float scrollHeight) {
        this.owner = owner;
        context = con;
        // Both rectangles span the screen width; bounds uses the visible height and fullBounds
        // uses the scrollable height.
        bounds = new RectF(0, 0, owner.app.getScreenRect().width(), height);
        fullBounds = new RectF(0, 0, owner.app.getScreenRect().width(), scrollHeight);
        layout = null;
        children = new ArrayList();
        index = -1;
        // A colour resource id, resolved through getColorValue only when the layout is built.
        backgroundColor = R.color.transparent;
        attached = false;
        progressVisible = false;
    }

    public void refreshChildren() {
        for(Iterator it = children.iterator(); it.hasNext();) {
            ViewElement elem = (ViewElement)it.next();
            elem.reloadImage();
        }
    }

    public void setIndex(int i) {
        index = i;
    }

    /**
     * Does nothing until attached. While progressVisible, showProgressBar is called again with the new
     * params in place.
     */
    public void applyLayoutParams(RelativeLayout.LayoutParams lp) {
        if(layout!=null) {
            layout.setLayoutParams(lp);
            if(progressVisible) {
                owner.app.showProgressBar(layout);
            }
        }
    }

    public void attachTo(RelativeLayout parentLayout) {
        attachClickable(parentLayout, false);
    }

    public void attachClickable(RelativeLayout parentLayout, boolean clickable) {
        parent = parentLayout;
        layout = new RelativeLayout(context);
        if(clickable) {
            layout.setOnClickListener(new ContainerClickListener(this));
            // The owner's touch listener object is shared with the owner's other clickable views.
            layout.setOnTouchListener(owner.touchListener);
        }
        layout.setBackgroundColor(owner.app.getColorValue(backgroundColor));
        parent.addView(layout);
        for(Iterator it = children.iterator(); it.hasNext();) {
            ViewElement elem = (ViewElement)it.next();
            elem.render(layout);
        }
        attached = true;
    }

    public void addElement(ViewElement child) {
        children.add(child);
        if(attached) {
            child.render(layout);
        }
    }

    /**
     * Requires an earlier attach, because layout and parent are dereferenced.
     */
    public void detach() {
        attached = false;
        layout.removeAllViews();
        parent.removeView(layout);
        for(Iterator it = children.iterator(); it.hasNext();) {
            ViewElement elem = (ViewElement)it.next();
            elem.release();
        }
    }

    /**
     * Null before the first attach; after a detach it still returns the last layout's params.
     */
    public RelativeLayout.LayoutParams getLayoutParams() {
        if(layout!=null) {
            return (RelativeLayout.LayoutParams) layout.getLayoutParams();
        } else {
            return null;
        }
    }

    /**
     * When not attached, the old children are dropped without being released.
     */
    public void clearElements() {
        if(attached) {
            layout.removeAllViews();
            for(Iterator it = children.iterator(); it.hasNext();) {
                ViewElement elem = (ViewElement)it.next();
                elem.release();
            }
        }
        children = new ArrayList();
    }

    public int getIndex() {
        return index;
    }

    public void showProgress() {
        progressVisible = true;
        if(layout!=null) {
            owner.app.showProgressBar(layout);
        }
    }

    public void hideProgress() {
        progressVisible = false;
        if(layout!=null) {
            owner.app.hideProgressBar(layout);
        }
    }
}
