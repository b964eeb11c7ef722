/*
 * Builds the camera matrix once, at construction, centred on the origin with y up.
 */
package com.obvalix.common.gl.scene;

import android.opengl.Matrix;

import com.obvalix.common.gl.GLObject.ProjectionType;
import com.obvalix.common.gl.MathUtil;

/**
 * The camera for a surface of width by height pixels, in GL units. The frustum shows the plane
 * z = 0 exactly as the surface, so objects drawn nearer look larger; the ortho shows the same
 * area at every depth.
 */
public class Projection {

    private static final float NEAR = 1.0f;
    private static final float EYE = 2.0f;
    /**
     * With the eye at EYE, the frustum sees z from EYE - FAR = -8 up to EYE - NEAR = 1.
     */
    private static final float FAR = 10.0f;

    private final ProjectionType type;
    private final float[] matrix = new float[16];

    public Projection(ProjectionType type, int width, int height) {
        this.type = type;
        float halfWidth = MathUtil.toGlUnits(width) * 0.5f;
        // A 1080-pixel width gives 10.8 units, so halfWidth is 5.4.
        float halfHeight = MathUtil.toGlUnits(height) * 0.5f;
        if (type == ProjectionType.FRUSTUM) {
            // The eye stands EYE units in front of the plane z = 0; the near plane, at NEAR,
            // shows NEAR / EYE of it.
            float ratio = NEAR / EYE;
            // The near-plane bounds are scaled by NEAR / EYE = 0.5, so halfWidth 5.4 becomes 2.7
            // there.
            Matrix.frustumM(matrix, 0, -halfWidth * ratio, halfWidth * ratio,
                    -halfHeight * ratio, halfHeight * ratio, NEAR, FAR);
            Matrix.translateM(matrix, 0, 0.0f, 0.0f, -EYE);
        } else {
            // Sees z from -10 to 10.
            Matrix.orthoM(matrix, 0, -halfWidth, halfWidth, -halfHeight, halfHeight, -FAR, FAR);
        }
    }

    public ProjectionType getProjectionType() {
        return type;
    }

    public float[] getMatrix() {
        // Returns the array itself; writing to it changes this camera.
        return matrix;
    }

    /** Deeper objects lie farther from the eye. */
    public static float depthToZ(float depth) {
        // LOW_LEVEL_DEPTH 1.0 gives z = -1, which the frustum shows at EYE / 3, or 2/3, of its
        // size at z = 0.
        return -depth;
    }
}
