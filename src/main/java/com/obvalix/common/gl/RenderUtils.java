/*
 * Screen size in pixels from the context's display metrics, and solid-colour bitmaps.
 */
package com.obvalix.common.gl;

import android.content.Context;
import android.graphics.Bitmap;

public class RenderUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** A bitmap filled with color. */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        // color is a packed ARGB int that fills every pixel, alpha included.
        bitmap.eraseColor(color);
        return bitmap;
    }
}
