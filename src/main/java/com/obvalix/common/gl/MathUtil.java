/*
 * Pixel-to-GL-unit scaling and a smoothstep curve.
 */
package com.obvalix.common.gl;

public class MathUtil {

    /** Pixels in one GL unit. */
    private static final float PIXELS_PER_UNIT = 100.0f;

    public static float toGlUnits(float pixels) {
        return pixels / PIXELS_PER_UNIT;
    }

    /** GLSL's smoothstep: 0 up to edge0, 1 from edge1, a smooth Hermite curve between. */
    public static float smoothStep(float edge0, float edge1, float x) {
        // Example: edges 0 and 10 with x 2.5 give t 0.25 and a result of 0.15625.
        float t = Math.max(0.0f, Math.min(1.0f, (x - edge0) / (edge1 - edge0)));
        return t * t * (3.0f - 2.0f * t);
    }
}
