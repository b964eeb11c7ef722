/*
 * Declares the two factories a host calls to set up a lockscreen effect: first the effect
 * container for the lock screen's views, then a bridge built from that container's renderer and
 * the host's drag layer.
 */
package com.obvalix.common;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.obvalix.common.lockscreen.EffectContainer;
import com.obvalix.common.widget.EffectBridge;
import com.obvalix.common.widget.LockDragLayerEffect;

/**
 * A lockscreen effect as the host creates it: it hands out the effect container that the host
 * shows and draws, and the bridge that joins the container's renderer to the host's drag layer.
 */
public abstract class BaseLockscreen {

    /**
     * Keeps neither context.
     */
    public BaseLockscreen(Context applicationContext, Context hostContext) {
    }

    public abstract EffectContainer getEffectContainer(Context applicationContext, View anchorView, float startX, float startY, View rootView);

    public abstract EffectBridge getEffectBridge(LockDragLayerEffect lockDragLayerEffect, GLSurfaceView.Renderer renderer);
}
