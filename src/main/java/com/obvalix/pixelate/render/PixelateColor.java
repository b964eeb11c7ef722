/*
 * Holds a shared default colour as four integer components, the last 255.
 */
package com.obvalix.pixelate.render;

public class PixelateColor {

    public static final int[] DEFAULT_COLOR = new int[]{70, 70, 70, 255};

}
