/*
 * Splits GLSurfaceView.Renderer into hooks for a subclass and adds a handoff from other threads:
 * they queue Runnables or set lockImageChanged, and each onDrawFrame on the GL thread first
 * rebuilds through initRenderer(), then drains the queue, then calls drawFrame(). The view given
 * by setView() drives the render mode, which switches between continuous frames while an effect
 * runs and frames on request otherwise.
 */
package com.obvalix.common.core.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.obvalix.common.core.TouchEffect;
import com.obvalix.common.gl.TouchRenderer;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs a touch renderer on the GL thread: work queued from other threads runs at the start of the
 * next frame, and a new lock image makes that frame call initRenderer() first.
 */
public abstract class BaseRenderer implements TouchRenderer {

    protected Context context;
    /**
     * Volatile, so a write from any thread is seen by the next onDrawFrame.
     */
    protected volatile boolean lockImageChanged = false;
    private GLSurfaceView view;
    private boolean ready = false;
    /**
     * A lock-free queue, so any thread may add while the GL thread polls.
     */
    private final Queue<Runnable> events = new ConcurrentLinkedQueue<Runnable>();

    public BaseRenderer(Context context) {
        this.context = context;
    }

    @Override
    public void setView(GLSurfaceView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        surfaceCreated(config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceChanged(width, height);
        // Set after surfaceChanged(), so isReady() turns true only once the subclass has its size.
        ready = true;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (lockImageChanged) {
            // Cleared before initRenderer(), so a change set while it runs triggers another
            // rebuild on the next frame.
            lockImageChanged = false;
            initRenderer();
        }
        Runnable event;
        // Drains until empty, so an event queued while others run still runs this frame, and every
        // event sees the rebuilt renderer.
        while ((event = events.poll()) != null) {
            event.run();
        }
        drawFrame();
    }

    /** Runs event on the GL thread at the start of the next frame. */
    protected void queueEvent(Runnable event) {
        events.add(event);
    }

    protected void requestRender() {
        // Requires setView() first; the same holds for activate(), dispatchEffect() and reset().
        view.requestRender();
    }

    /** True once the surface is created and sized, until destroy(). */
    public boolean isReady() {
        return ready;
    }

    /** Keeps frames coming while the touch effect runs. */
    protected void activate() {
        view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /** CANCEL ends the touch effect's frames; FADEOUT asks for the frame that starts the fade. */
    protected void dispatchEffect(TouchEffect.Action action) {
        if (action == TouchEffect.Action.CANCEL) {
            view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        } else {
            requestRender();
        }
    }

    /** Asks for the frame that takes the new lock image. */
    protected void applyLockImage(Bitmap bitmap) {
        requestRender();
    }

    public void reset() {
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /** Forgets the surface: the renderer is not ready until it is created and sized again. */
    public void destroy() {
        ready = false;
    }

    protected abstract void initRenderer();

    protected abstract void surfaceCreated(EGLConfig config);

    protected abstract void surfaceChanged(int width, int height);

    protected abstract void drawFrame();
}
