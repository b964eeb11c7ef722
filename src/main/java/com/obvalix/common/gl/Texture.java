/*
 * Creates one GL texture with linear filtering and edge clamping and uploads bitmaps into it;
 * every call needs a current GL context.
 */
package com.obvalix.common.gl;

import static android.opengl.GLES20.GL_CLAMP_TO_EDGE;
import static android.opengl.GLES20.GL_LINEAR;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_S;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_T;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glTexParameteri;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

/**
 * A GL texture holding a bitmap; recycle lets the bitmap go once it is uploaded.
 */
public class Texture {

    private final int[] id = new int[1];

    public Texture(Bitmap bitmap, boolean recycle) {
        glGenTextures(1, id, 0);
        glBindTexture(GL_TEXTURE_2D, id[0]);
        // Linear filters without mipmaps, together with clamped edges, let textures of any size
        // sample in GLES 2.0.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        setBitmap(bitmap, recycle);
    }

    public int getId() {
        return id[0];
    }

    public void setBitmap(Bitmap bitmap, boolean recycle) {
        // Binding first makes the upload reach this texture whatever was bound before; it stays
        // bound afterwards.
        glBindTexture(GL_TEXTURE_2D, id[0]);
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        if (recycle) {
            // The upload has already copied the pixels; after recycle the caller must not use the
            // bitmap.
            bitmap.recycle();
        }
    }
}
