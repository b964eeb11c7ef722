/*
 * Static helpers that set blending on the current GL context, so they must run on the GL thread.
 */
package com.obvalix.common.gl;

import static android.opengl.GLES20.GL_BLEND;
import static android.opengl.GLES20.GL_ONE;
import static android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA;
import static android.opengl.GLES20.GL_SRC_ALPHA;
import static android.opengl.GLES20.glBlendFuncSeparate;
import static android.opengl.GLES20.glDisable;
import static android.opengl.GLES20.glEnable;

/**
 * Turns GL blending on and off.
 */
public class BlendState {

    /** Blends "over": premultiplied takes the source as premultiplied by its alpha. */
    public static void enable(boolean premultiplied) {
        // Example: with premultiplied true, a red source at alpha 0.5 arrives as (0.5, 0, 0, 0.5)
        // and is added unscaled; with false its colour is scaled by 0.5 here.
        int source = premultiplied ? GL_ONE : GL_SRC_ALPHA;
        setFunc(source, GL_ONE_MINUS_SRC_ALPHA, source, GL_ONE_MINUS_SRC_ALPHA, true);
    }

    public static void disable() {
        glDisable(GL_BLEND);
    }

    /** Sets the blend factors; enable also turns blending on. */
    public static void setFunc(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha, boolean enable) {
        // With enable false, GL_BLEND keeps its current state and only the factors change.
        if (enable) {
            glEnable(GL_BLEND);
        }
        glBlendFuncSeparate(srcRGB, dstRGB, srcAlpha, dstAlpha);
    }
}
