/*
 * Adds icon texture calls on top of PixelateSprite.
 */
package com.obvalix.common.gl;

import android.content.Context;
import android.graphics.Bitmap;

import com.obvalix.pixelate.render.PixelateSprite;

/**
 * The icon quad: it draws as PixelateSprite does, with an icon for its texture.
 */
public class Sprite extends PixelateSprite {

    public Sprite(Context context, boolean hasTexCoords, boolean hasNormals, BlendMode blendMode) {
        super(context, hasTexCoords, hasNormals, blendMode);
    }

    public void setIconTexture(Bitmap bitmap, boolean recycle) {
        // deleteOld true frees the previous icon's GL texture.
        setTexture(bitmap, recycle, true);
    }

    /** Uploads a new icon into the texture; the bitmap stays its owner's. */
    public void updateIcon(Bitmap bitmap) {
        // Reuses the current texture id, so setIconTexture() must have run first, on the GL
        // thread.
        texture.setBitmap(bitmap, false);
    }
}
