/*
 * Base for effect containers. It keeps the anchor and root views given at construction and offers
 * two lookups on them: the root's bitmap background and a view's position within the root.
 */
package com.obvalix.common.lockscreen;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the views an effect captures: the root view, whose background is the lock screen's
 * wallpaper, and the foreground (anchor) view drawn over it.
 */
public abstract class BaseEffectContainer implements EffectContainer {

    protected final View foregroundView;
    protected final boolean foregroundVisible;
    /** Set once a frame has been handed to the renderer; reset() clears it. */
    protected boolean frameDrawn = false;
    private final View rootView;

    public BaseEffectContainer(Context applicationContext, View anchorView, float startX, float startY, View rootView) {
        this.foregroundView = anchorView;
        // Read once here, so a later visibility change is not seen; a null anchor counts as
        // hidden.
        this.foregroundVisible = anchorView != null && anchorView.getVisibility() == View.VISIBLE;
        this.rootView = rootView;
    }

    @Override
    public void reset() {
        frameDrawn = false;
    }

    /**
     * The root view's background when it is a bitmap, else null.
     */
    protected BitmapDrawable getBackgroundDrawable() {
        Drawable background = rootView.getBackground();
        // A colour background, any other drawable, or no background all give null.
        return background instanceof BitmapDrawable ? (BitmapDrawable) background : null;
    }

    /**
     * Sets point to the view's position inside the root view.
     */
    protected void getViewOffset(View view, Point point) {
        // An empty rect at (0, 0), shifted into root coordinates, gives the view's top-left: a
        // 200-pixel view centred in a 1080 by 1920 root gives (440, 860). The view must lie inside
        // rootView, which must be a ViewGroup.
        Rect rect = new Rect();
        ((ViewGroup) rootView).offsetDescendantRectToMyCoords(view, rect);
        point.set(rect.left, rect.top);
    }
}
