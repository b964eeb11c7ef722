/*
 * Draws a textured quad as a four-vertex triangle strip, placed at a pixel offset and scaled on
 * each axis. drawFrame sets uAlpha from alphaScale, builds the transform and hands off to
 * drawWithMatrix. onDraw sets blending from blendMode, binds the texture and vertex arrays and
 * draws. initHandles must run first, since it finds uAlpha.
 */
package com.obvalix.pixelate.render;

import static android.opengl.GLES20.glActiveTexture;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glDisableVertexAttribArray;
import static android.opengl.GLES20.glDrawArrays;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glUniform1f;
import static android.opengl.GLES20.glVertexAttribPointer;

import android.content.Context;
import android.opengl.GLES20;

import com.obvalix.common.gl.BlendState;
import com.obvalix.common.gl.GLObject;
import com.obvalix.common.gl.MathUtil;
import com.obvalix.common.gl.scene.Projection;

public class PixelateSprite extends GLObject {

    private float alphaScale = 1.0f;
    private int alphaLocation = -1;
    private float scaleX = 1.0f, scaleY = 1.0f, scaleZ = 1.0f;
    private float offsetX = 0.0f, offsetY = 0.0f;

    public PixelateSprite(Context context, boolean hasTexCoords, boolean hasNormals, BlendMode blendMode) {
        super(context, hasTexCoords, hasNormals, blendMode);
    }

    @Override
    public void onDraw() {
        // NONE and OPAQUE disable blending. TRANPARENT uses premultiplied-alpha over.
        switch (blendMode) {
            case NONE:
            case OPAQUE:
                BlendState.disable();
                break;
            case TRANPARENT:
                BlendState.setFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, true);
                break;
            default:
                break;
        }
        glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(GLES20.GL_TEXTURE_2D, texture.getId());
        //position
        glVertexAttribPointer(program.getPositionHandle(), 3, GLES20.GL_FLOAT, false, 12, positionBuffer);
        glEnableVertexAttribArray(program.getPositionHandle());

        // Texture coordinates are bound only when the sprite was built with them.
        if (hasTexCoords) {
            //texCoord
            glVertexAttribPointer(program.getTexCoordHandle(), 2, GLES20.GL_FLOAT, false, 8, texCoordBuffer);
            glEnableVertexAttribArray(program.getTexCoordHandle());
        }

        // positionBuffer must hold at least four xyz vertices.
        glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        glDisableVertexAttribArray(program.getPositionHandle());
        BlendState.disable();
    }

    public void setScale(float x, float y, float z) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    protected void initHandles() {
        // The program is made current first because glUniform1f sets uniforms on the current
        // program.
        program.use();
        alphaLocation = program.getUniformLocation("uAlpha");
        glUniform1f(alphaLocation, 1.0f);
    }

    @Override
    public void drawFrame() {

        glUniform1f(alphaLocation, alphaScale);
        transform.loadIdentity();
        // Converts the offset from top-left pixels with y down to centred coordinates with y up:
        // an offset of (width/2, height/2) passes 0 to both toGlUnits calls.
        float deltaX = MathUtil.toGlUnits(offsetX - width * 0.5f);
        float deltaY = MathUtil.toGlUnits(height * 0.5f - offsetY);
        // With a frustum projection z stays 0; otherwise depth gives z through
        // Projection.depthToZ.
        if (camera.getProjectionType() == ProjectionType.FRUSTUM) {
            transform.translate(deltaX, deltaY, 0.0f);
        } else {
            transform.translate(deltaX, deltaY, Projection.depthToZ(depth));
        }
        // Scaling called after the translation acts in the sprite's own space, so the quad grows
        // about the offset point instead of moving it.
        transform.scale(scaleX, scaleY, scaleZ);
        drawWithMatrix();
    }
}
