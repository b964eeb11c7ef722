/*
 * Routes a touch's down, move and up to three abstract hooks with the first pointer's position and
 * pressure. A new view also hands itself to its renderer at once, so the renderer can request
 * frames.
 */
package com.obvalix.common.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * GL view that turns touches into touchDown, touchMove and touchUp. Its owner still chooses the
 * EGL context and calls setRenderer with the renderer given here.
 */
public abstract class BaseGLView extends GLSurfaceView {

    protected TouchRenderer renderer;

    public BaseGLView(Context context, TouchRenderer renderer) {
        super(context);
        this.renderer = renderer;
        // Runs before the owner calls setRenderer, so the renderer holds the view from its first
        // callback.
        renderer.setView(this);
    }

    /**
     * WindowManager.LayoutParams.TYPE_APPLICATION_PANEL (1000) puts the surface over the window,
     * as setZOrderOnTop does; any other type keeps it behind.
     */
    public void setWindowTypeEx(int windowType) {
        setZOrderOnTop(windowType == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float pressure = event.getPressure();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false from touchDown makes Android stop sending the rest of that
                // gesture to this view.
                return touchDown(x, y, pressure);
            case MotionEvent.ACTION_MOVE:
                return touchMove(x, y, pressure);
            case MotionEvent.ACTION_UP:
                touchUp(x, y, pressure);
                return true;
            default:
                // Cancel and extra-pointer events take GLSurfaceView's default handling, so
                // touchUp never sees a cancel.
                return super.onTouchEvent(event);
        }
    }

    public abstract boolean touchDown(float x, float y, float pressure);

    public abstract boolean touchMove(float x, float y, float pressure);

    public abstract void touchUp(float x, float y, float pressure);
}
