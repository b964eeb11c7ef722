/*
 * Lets a GL view pass its touches and hover events to the renderer it shows, alongside the usual
 * surface callbacks.
 */
package com.obvalix.common.gl;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * A renderer that takes the touches of the GL view that shows it.
 */
public interface TouchRenderer extends GLSurfaceView.Renderer {

    /** The view that shows this renderer; its requestRender asks for frames. */
    void setView(GLSurfaceView view);

    boolean onTouchDown(float x, float y, float pressure);

    boolean onTouchMove(float x, float y, float pressure);

    void onTouchUp(float x, float y, float pressure);

    /**
     * Takes the raw MotionEvent, unlike the three touch calls.
     */
    boolean onHover(MotionEvent event);
}
