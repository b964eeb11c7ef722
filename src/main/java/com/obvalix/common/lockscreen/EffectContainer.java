/*
 * The contract between host and effect: lifecycle calls, a hook after each lock-screen draw, and
 * the renderer and view the host shows.
 */
package com.obvalix.common.lockscreen;

import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * What the host drives: it shows the effect view, calls postDispatchDraw after each draw of the
 * lock screen and reset when the effect is to capture anew.
 */
public interface EffectContainer {

    void reset();

    void postDispatchDraw(Canvas canvas, int at);

    void prepare();

    void release();

    GLSurfaceView.Renderer getRenderer();

    View getEffectView();
}
