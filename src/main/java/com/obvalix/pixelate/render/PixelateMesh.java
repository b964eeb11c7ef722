/*
 * Builds and draws a grid of triangles whose texture is magnified toward the top-left corner and
 * faded out as pressure rises. createMesh must run first: it fills positionData, two
 * texture-coordinate sets and the per-vertex falloff, uploads the first three to buffer objects
 * and keeps the falloff as a client-side array. Each drawFrame uploads any pending bitmap, derives
 * scale and alpha from pressure against pulseStart and pulseEnd, and draws. It then calls
 * updateFalloff, which marks triangles near the touch point mapped back into mesh space. The
 * falloff drawn in one frame was therefore computed at the end of the frame before.
 */
package com.obvalix.pixelate.render;

import static android.opengl.GLES20.glActiveTexture;
import static android.opengl.GLES20.glBindBuffer;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glBufferData;
import static android.opengl.GLES20.glDisableVertexAttribArray;
import static android.opengl.GLES20.glDrawArrays;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glGenBuffers;
import static android.opengl.GLES20.glIsTexture;
import static android.opengl.GLES20.glUniform1f;
import static android.opengl.GLES20.glUniformMatrix4fv;
import static android.opengl.GLES20.glVertexAttribPointer;
import static android.opengl.GLES20.glViewport;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.obvalix.common.gl.BlendState;
import com.obvalix.common.gl.GLObject;
import com.obvalix.common.gl.MathUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PixelateMesh extends GLObject {
    /**
     * pulseStart and pulseEnd are pressure thresholds, stored in GL units by their setters so they
     * compare directly with pressure in drawFrame.
     */
    private float pulseStart = 0f;
    /**
     * Right and lower edges of the region computeTriangleFalloff tests against, recomputed on
     * every updateFalloff call.
     */
    private float warpOffsetX = 0f;
    private float warpOffsetY = 0f;
    /**
     * setTouchPoint writes both: touchPoint in centred, y-up GL units and touchNormalized as
     * fractions of width and height.
     */
    private float[] touchNormalized = new float[2];
    private float[] touchPoint = new float[2];
    private float pressure = 0f;
    private float alpha = 1.0f;
    //逐帧重置，避免内存反复申请和释放
    private float[] transformMatrix = new float[16];
    private float pulseEnd = 0.0f;
    private int touchLocation = -1;
    /**
     * Texture zoom, from 1 to 6, set in drawFrame; updateFalloff divides the radius and the region
     * by it.
     */
    private float scale = 1.0f;
    private float alphaScale = 1.0f;
    private int alphaLocation = -1;
    private int texCoord2Location = -1;
    //纹理坐标 vec2
    private FloatBuffer texCoord2Buffer = null;
    private float[] texMatrix = new float[16];
    private int texMatrixLocation = -1;
    // Per-vertex falloff values
    private float[] userAttribData = null;
    private int userAttribLocation = -1;
    private FloatBuffer userAttribBuffer = null;
    //保留位置信息
    private float[] positionData = null;
    private boolean hasPendingBitmap;
    private Bitmap pendingBitmap;

    public PixelateMesh(Context context, boolean hasTexCoords, boolean hasNormals, BlendMode blendMode) {
        super(context, hasTexCoords, hasNormals, blendMode);
        initialize();
    }

    /**
     * Compares squared distance with squared radius, so the ramp runs in squared distance. Radius
     * 2 and distance 1 give smoothStep(0, 4, 1), a quarter of the range at half the radius. Points
     * at or beyond the radius give 1.
     */
    private float computeRadialFalloff(float vertexX, float vertexY, float touchX, float touchY, float influenceRadius) {
        float distanceSquared = (vertexX - touchX) * (vertexX - touchX) + (vertexY - touchY) * (vertexY - touchY);
        float influenceSquared = influenceRadius * influenceRadius;
        if (distanceSquared < influenceSquared) {
            return MathUtil.smoothStep(0, influenceSquared, distanceSquared);
        }
        return 1;
    }

    /**
     * Falloff of a triangle relative to the touch point.
     *
     * @return the first vertex falloff below 1, or 1 when the triangle lies outside the warp region
     */
    private float computeTriangleFalloff(float[] vertices, float[] touchPoint, float pressure) {
        // Quick reject against the region set in updateFalloff. A triangle is kept only if the
        // larger x of vertices 0 and 2 is at most warpOffsetX. Its smaller y of vertices 1 and 2
        // must also be at least warpOffsetY.
        float maxX = Math.max(vertices[0], vertices[4]);

        // In the first triangle of a cell, vertices 0 and 2 span the top edge and vertex 1 is
        // bottom-left, so these tests use the cell's right edge and bottom edge.
        if (warpOffsetX < maxX) {
            return 1.0f;
        }
        float minY = Math.min(vertices[3], vertices[5]);

        if (warpOffsetY > minY) {
            return 1.0f;
        }
        float falloffValue = 1.0f;
        // Vertices are tried in order and the first result below 1 is kept, even if a later vertex
        // is nearer the touch point.
        for (int iter = 0; iter < 3; iter++) {
            falloffValue = computeRadialFalloff(vertices[iter * 2 + 0],
                    vertices[iter * 2 + 1], touchPoint[0], touchPoint[1],
                    pressure);
            if (falloffValue < 1.0f) {
                break;
            } // End if
        } // End for loop
        return falloffValue;
    }

    /**
     * Hands the pending bitmap to the texture; runs on the GL thread.
     */
    private void uploadPendingBitmap() {
        if (hasPendingBitmap) {
            texture.setBitmap(pendingBitmap, false);
            // Clearing the reference and the flag makes the upload happen once per pending bitmap.
            pendingBitmap = null;
            hasPendingBitmap = false;
        }
    }

    private void initialize() {
    }

    /**
     * Rewrites the per-vertex falloff attribute. It relies on transformMatrix and scale from the
     * current drawFrame.
     */
    private void updateFalloff() {
        // One iteration per grid cell, since createMesh stores six falloff values per cell.
        int quadCount = userAttribData.length / 6;
        float[] transformedTouchPoint = new float[4];
        // The w component of 1 lets the translations in transformMatrix apply to the point.
        float[] initTouchPoint = new float[]{touchPoint[0], touchPoint[1], 0.0f, 1.0f};
        Matrix.multiplyMV(transformedTouchPoint, 0, transformMatrix, 0,
                initTouchPoint, 0);
        // The radius shrinks as the texture zooms: pressure 0.6 at scale 6 becomes 0.1.
        float normalizedPressure = pressure  / scale;
        float normalizedWidth = width / scale;
        float normalizedHeight = height / scale;
        // These take width/scale - width/2 and height/2 - height/scale in pixels. At scale 1 the
        // arguments are width/2 and -height/2, the right and bottom edges in centred coordinates;
        // at scale 2 both are 0.
        warpOffsetX = MathUtil.toGlUnits(normalizedWidth - width * 0.5f);
        warpOffsetY = MathUtil.toGlUnits(height * 0.5f - normalizedHeight);

        float[] vertexBuffer = new float[6]; // 2 per vertex, three vertices = 6
        for (int iter = 0; iter < quadCount; iter++) {
            // Picks x and y of the first triangle's three vertices, skipping each z at offsets 2,
            // 5 and 8.
            vertexBuffer[0] = positionData[iter * 18 + 0];
            vertexBuffer[1] = positionData[iter * 18 + 1];
            vertexBuffer[2] = positionData[iter * 18 + 3];
            vertexBuffer[3] = positionData[iter * 18 + 4];
            vertexBuffer[4] = positionData[iter * 18 + 6];
            vertexBuffer[5] = positionData[iter * 18 + 7];
            float falloff = computeTriangleFalloff(vertexBuffer,
                    transformedTouchPoint, normalizedPressure);
            if (falloff < 1.0f) {
                userAttribData[iter * 6 + 0] = falloff;
                userAttribData[iter * 6 + 1] = falloff;
                userAttribData[iter * 6 + 2] = falloff;
            } else {
                userAttribData[iter * 6 + 0] = 1.0f;
                userAttribData[iter * 6 + 1] = 1.0f;
                userAttribData[iter * 6 + 2] = 1.0f;
            }
            // The second triangle starts nine floats into the cell.
            vertexBuffer[0] = positionData[iter * 18 + 9 + 0];
            vertexBuffer[1] = positionData[iter * 18 + 9 + 1];
            vertexBuffer[2] = positionData[iter * 18 + 9 + 3];
            vertexBuffer[3] = positionData[iter * 18 + 9 + 4];
            vertexBuffer[4] = positionData[iter * 18 + 9 + 6];
            vertexBuffer[5] = positionData[iter * 18 + 9 + 7];
            falloff = computeTriangleFalloff(vertexBuffer,
                    transformedTouchPoint, normalizedPressure);
            if (falloff < 1.0f) {
                // The second triangle is written as a flat 0.5 when any vertex is in range, not as
                // its computed falloff.
                userAttribData[iter * 6 + 3] = 0.5f;
                userAttribData[iter * 6 + 4] = 0.5f;
                userAttribData[iter * 6 + 5] = 0.5f;
            } else {
                userAttribData[iter * 6 + 3] = 1.0f;
                userAttribData[iter * 6 + 4] = 1.0f;
                userAttribData[iter * 6 + 5] = 1.0f;
            }
        }

        // Fill the FloatBuffer with the new falloff
        userAttribBuffer.put(userAttribData).position(0);
    }

    @Override
    protected void onDraw() {
        BlendState.enable(true);

        glViewport(0, 0, (int) width, (int) height);

        glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(GLES20.GL_TEXTURE_2D, texture.getId());
        if (!glIsTexture(texture.getId())) {
        }
        // Positions
        glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboIds[0]);
        // Strides are in bytes: 12 for three floats of position, 8 for two floats of texture
        // coordinates.
        glEnableVertexAttribArray(program.getPositionHandle());
        glVertexAttribPointer(program.getPositionHandle(), 3, GLES20.GL_FLOAT, false, 12,
                0);

        // Texture coordinates
        glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboIds[1]);
        glEnableVertexAttribArray(program.getTexCoordHandle());
        glVertexAttribPointer(program.getTexCoordHandle(), 2, GLES20.GL_FLOAT, false, 8, 0);

        // Second texture coordinates
        glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboIds[2]);
        glEnableVertexAttribArray(texCoord2Location);
        glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false, 8, 0);

        // Unbinding the array buffer makes GL read the falloff pointer below as client memory
        // rather than as an offset into a buffer object.
        glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // Per-vertex falloff
        glEnableVertexAttribArray(userAttribLocation);
        // position(0) hands GL the array from its first value.
        glVertexAttribPointer(userAttribLocation, 1, GLES20.GL_FLOAT, false, 4,
                userAttribBuffer.position(0));

        // elementCount holds the cell count after createMesh, and each cell has six vertices.
        glDrawArrays(GLES20.GL_TRIANGLES, 0, elementCount * 6);

        glDisableVertexAttribArray(program.getPositionHandle());
        glDisableVertexAttribArray(program.getTexCoordHandle());
        glDisableVertexAttribArray(texCoord2Location);
        glDisableVertexAttribArray(userAttribLocation);
        BlendState.disable();
    }

    public void setPulseStart(float pulseStart) {
        this.pulseStart = MathUtil.toGlUnits(pulseStart);
    }

    @Override
    public void createMesh(MeshType type, float x, float y, float width, float height, int count) {
        // These rebind the parameters only; the width and height used by other methods are the
        // inherited fields.
        width = MathUtil.toGlUnits(width);
        height = MathUtil.toGlUnits(height);
        // Rows get count + 2 divisions and columns follow the aspect ratio. Count 10 with width 1
        // and height 2 gives 7 columns and 12 rows, so 8 × 13 = 104 grid vertices and later 84
        // cells.
        int vertexDivisionAcrossHeight = count + 2;
        int vertexDivisionAcrossWidth;
        if (height > width) {
            // Height is larger (vertical)
            vertexDivisionAcrossWidth = (int) (count * width / height) + 2;
        } else {
            // Width is equal or larger
            vertexDivisionAcrossWidth = (int) (count * height / width) + 2;
        }
        // Number of grid vertices
        elementCount = (vertexDivisionAcrossWidth + 1) * (vertexDivisionAcrossHeight + 1);

        Log.d("quilt PixelateObject", "createMesh() hResolution=" + vertexDivisionAcrossHeight
                + " wResolution=" + vertexDivisionAcrossWidth);


        float[] vertexData; // x, y, z, u, v
        vertexData = new float[elementCount * 5];

        float halfWidth = width * 0.5f;
        float halfHeight = height * 0.5f;


        int vertexIndex = 0;
        for (int iheight = 0; iheight <= vertexDivisionAcrossHeight; iheight++) {
            // Row 0 lies at the top edge with v 0, so v grows downward while y falls.
            float sv = ((float) iheight / (float) vertexDivisionAcrossHeight);
            float py = height * (1.0f - sv);
            for (int iwidth = 0; iwidth <= vertexDivisionAcrossWidth; iwidth++) {
                float su = (float) iwidth / (float) vertexDivisionAcrossWidth;
                float px = width * su;
                vertexData[vertexIndex * 5 + 0] = px - halfWidth; // x
                vertexData[vertexIndex * 5 + 1] = py - halfHeight; // y
                vertexData[vertexIndex * 5 + 2] = 0.0f; // z
                vertexData[vertexIndex * 5 + 3] = su; // u
                vertexData[vertexIndex * 5 + 4] = sv; // v
                vertexIndex++;
            }
        }

        // Creates two triangles for each grid cell
        elementCount = vertexDivisionAcrossWidth * vertexDivisionAcrossHeight; // The number of unit shapes
        // elementCount now counts cells, the number onDraw multiplies by six.
        positionData = new float[elementCount * 3 * 6]; //Two triangles per box, three vertices per tris  (x, y, z)
        float[] texCoord = new float[elementCount * 2 * 6]; // Two tris 3 vert each (u, v)
        float[] texCoord2 = new float[elementCount * 2 * 6]; // Two tris 3 vertx each (u, v)
        userAttribData = new float[elementCount * 6]; // one value per vertex

        int locIndex = 0; // Location
        int tc = 0; // Texcoord
        int tc2 = 0; // Texcoord2
        int uaIndex = 0; // User attribute
        for (int iheight = 0; iheight < vertexDivisionAcrossHeight; iheight++) {
            int currentRow = iheight * (vertexDivisionAcrossWidth + 1);
            int nextRow = (iheight + 1) * (vertexDivisionAcrossWidth + 1);
            for (int iwidth = 0; iwidth < vertexDivisionAcrossWidth; iwidth++) {
                int currentIndex = currentRow + iwidth;
                int nextIndex = nextRow + iwidth;
                // All three vertices share one second coordinate, 40% across and 40% down the cell
                // from its top-left corner; for a cell spanning u and v from 0 to 0.1 it is (0.04,
                // 0.04).
                float t2u = 0.6f * vertexData[currentIndex * 5 + 3] + 0.4f * vertexData[(currentIndex + 1) * 5 + 3];
                float t2v = 0.6f * vertexData[currentIndex * 5 + 4] + 0.4f * vertexData[(nextIndex) * 5 + 4];

                // First triangle: current, next, current + 1
                positionData[locIndex++] = (vertexData[currentIndex * 5 + 0]); // x
                positionData[locIndex++] = (vertexData[currentIndex * 5 + 1]); // y
                positionData[locIndex++] = (vertexData[currentIndex * 5 + 2]); // z
                texCoord[tc++] = (vertexData[currentIndex * 5 + 3]);
                texCoord[tc++] = (vertexData[currentIndex * 5 + 4]);
                texCoord2[tc2++] = t2u;
                texCoord2[tc2++] = t2v;


                // Falloff starts at 0 for every vertex. updateFalloff overwrites it after the
                // first drawn frame.
                userAttribData[uaIndex++] = 0.0f;

                positionData[locIndex++] = (vertexData[nextIndex * 5 + 0]); // position
                positionData[locIndex++] = (vertexData[nextIndex * 5 + 1]); // position
                positionData[locIndex++] = (vertexData[nextIndex * 5 + 2]); // z

                texCoord[tc++] = (vertexData[nextIndex * 5 + 3]);
                texCoord[tc++] = (vertexData[nextIndex * 5 + 4]);
                texCoord2[tc2++] = (t2u);
                texCoord2[tc2++] = (t2v);

                userAttribData[uaIndex++] = 0.0f;

                positionData[locIndex++] = (vertexData[(currentIndex + 1) * 5 + 0]); // position
                positionData[locIndex++] = (vertexData[(currentIndex + 1) * 5 + 1]); // position
                positionData[locIndex++] = (vertexData[(currentIndex + 1) * 5 + 2]); // z

                texCoord[tc++] = (vertexData[(currentIndex + 1) * 5 + 3]);
                texCoord[tc++] = (vertexData[(currentIndex + 1) * 5 + 4]);
                texCoord2[tc2++] = (t2u);
                texCoord2[tc2++] = (t2v);

                userAttribData[uaIndex++] = 0.0f;

                // Second triangle: next, next + 1, current + 1
                t2u = 0.4f * vertexData[nextIndex * 5 + 3] + 0.6f * vertexData[(nextIndex + 1) * 5 + 3];
                t2v = 0.4f * vertexData[(nextIndex + 1) * 5 + 4] + 0.6f * vertexData[(currentIndex + 1) * 5 + 4];

                // The second triangle's shared point lies 60% across and 40% down, (0.06, 0.04)
                // for the same cell.
                positionData[locIndex++] = (vertexData[nextIndex * 5 + 0]); // position
                positionData[locIndex++] = (vertexData[nextIndex * 5 + 1]); // position
                positionData[locIndex++] = (vertexData[nextIndex * 5 + 2]); // z

                texCoord[tc++] = (vertexData[nextIndex * 5 + 3]);
                texCoord[tc++] = (vertexData[nextIndex * 5 + 4]);
                texCoord2[tc2++] = (t2u);
                texCoord2[tc2++] = (t2v);

                userAttribData[uaIndex++] = 0.0f;

                positionData[locIndex++] = (vertexData[(nextIndex + 1) * 5 + 0]); // position
                positionData[locIndex++] = (vertexData[(nextIndex + 1) * 5 + 1]); // position
                positionData[locIndex++] = (vertexData[(nextIndex + 1) * 5 + 2]); // z

                texCoord[tc++] = (vertexData[(nextIndex + 1) * 5 + 3]);
                texCoord[tc++] = (vertexData[(nextIndex + 1) * 5 + 4]);
                texCoord2[tc2++] = (t2u);
                texCoord2[tc2++] = (t2v);

                userAttribData[uaIndex++] = 0.0f;


                positionData[locIndex++] = (vertexData[(currentIndex + 1) * 5 + 0]); // position
                positionData[locIndex++] = (vertexData[(currentIndex + 1) * 5 + 1]); // position
                positionData[locIndex++] = (vertexData[(currentIndex + 1) * 5 + 2]); // z

                texCoord[tc++] = (vertexData[(currentIndex + 1) * 5 + 3]);
                texCoord[tc++] = (vertexData[(currentIndex + 1) * 5 + 4]);
                texCoord2[tc2++] = (t2u);
                texCoord2[tc2++] = (t2v);

                userAttribData[uaIndex++] = 0.0f;
            }
        }

        // GL reads vertex data from direct buffers in native byte order.
        positionBuffer = ByteBuffer
                .allocateDirect(positionData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        positionBuffer.put(positionData).position(0);

        texCoordBuffer = ByteBuffer
                .allocateDirect(texCoord.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texCoord).position(0);

        texCoord2Buffer = ByteBuffer
                .allocateDirect(texCoord2.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoord2Buffer.put(texCoord2).position(0);

        userAttribBuffer = ByteBuffer
                .allocateDirect(userAttribData.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        userAttribBuffer.put(userAttribData).position(0);

        // Only positions and both texture-coordinate sets go into buffer objects; the falloff
        // stays a client array, since updateFalloff rewrites it every frame.
        vboIds = new int[3];
        glGenBuffers(3, vboIds, 0);
        // positions
        glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboIds[0]);
        // Sizes are in bytes, four per float.
        glBufferData(GLES20.GL_ARRAY_BUFFER, (positionBuffer.capacity() * 4), positionBuffer,
                GLES20.GL_STATIC_DRAW);
        // texCoord texture
        glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboIds[1]);

        glBufferData(GLES20.GL_ARRAY_BUFFER, (texCoordBuffer.capacity() * 4), texCoordBuffer,
                GLES20.GL_STATIC_DRAW);
        glBindBuffer(GLES20.GL_ARRAY_BUFFER, vboIds[2]);
        glBufferData(GLES20.GL_ARRAY_BUFFER,
                (texCoord2Buffer.capacity() * 4), texCoord2Buffer,
                GLES20.GL_STATIC_DRAW);
        glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void setPressure(float pressure) {
        this.pressure = MathUtil.toGlUnits(pressure);
    }

    /**
     * Converts the touch point to GL units and to normalized screen coordinates.
     */
    public void setTouchPoint(float x, float y) {
        // Moves the origin to the screen centre with y up: on a 1080 × 1920 screen a touch at
        // (540, 0) passes 0 and 960 to toGlUnits.
        this.touchPoint[0] = MathUtil.toGlUnits(x - width * 0.5f);
        this.touchPoint[1] = MathUtil.toGlUnits(height * 0.5f - y);
        this.touchNormalized[0] = x / width;
        this.touchNormalized[1] = y / height;
    }

    @Override
    protected void initHandles() {
        // Looks up the extra attribute and uniform names; onDraw and drawFrame pass these
        // locations straight to GL.
        texCoord2Location = program.getAttribLocation("aTexCoord2");
        userAttribLocation = program.getAttribLocation("aUserAttrib");
        texMatrixLocation = program.getUniformLocation("uTexMatrix");
        alphaLocation = program.getUniformLocation("uAlpha");
        touchLocation = program.getUniformLocation("uTouch");
    }

    public void setPulseEnd(float pulseEnd) {
        this.pulseEnd = MathUtil.toGlUnits(pulseEnd);
    }

    public void setAlphaScale(float alphaScale) {
        this.alphaScale = alphaScale;
    }

    @Override
    protected void drawFrame() {
        uploadPendingBitmap();

        // scale runs from 1 to 6 as smoothStep goes from 0 to 1.
        scale = 5.0f * MathUtil.smoothStep(0.0f, pulseStart, pressure) + 1.0f;
        Matrix.setIdentityM(texMatrix, 0);

        // Zoom the texture
        Matrix.scaleM(texMatrix, 0, scale, scale, 1.0f);
        glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);

        // Alpha falls as pressure moves from 1.5 × pulseStart toward pulseEnd, and is then
        // multiplied by alphaScale.
        alpha = 1.0f - MathUtil.smoothStep(pulseStart * 1.5f, pulseEnd, pressure);
        alpha *= alphaScale;
        glUniform1f(alphaLocation, alpha);

        float adjustW = MathUtil.toGlUnits(width) * 0.5f;
        float adjustH = MathUtil.toGlUnits(height) * 0.5f;

        // Scale around the top-left corner
        transform.loadIdentity();
        // With corner c = (-adjustW, adjustH), a point p draws at c + scale·(p - c). The corner
        // stays put, and at scale 2 the centre lands on the bottom-right corner.
        transform.translate(-adjustW, adjustH, 0.0f);
        transform.scale(scale, scale, 1.0f);
        transform.translate(adjustW, -adjustH, 0.0f);
        // uTouch is 1 while any pressure is applied and 0 otherwise.
        if (pressure > 0.0f) {
            glUniform1f(touchLocation, 1.0f);
        } else {
            glUniform1f(touchLocation, 0.0f);
        }


        // Inverse of the scale, used to map the touch point into mesh space
        Matrix.setIdentityM(transformMatrix, 0);
        // Builds q = c + (p - c)/scale, the inverse of the draw transform: at scale 2 the screen
        // centre maps to the midpoint between the corner and the centre in mesh space.
        Matrix.translateM(transformMatrix, 0, -adjustW, adjustH, 0.0f);
        Matrix.scaleM(transformMatrix, 0, 1.0f / scale, 1.0f / scale, 1.0f);
        Matrix.translateM(transformMatrix, 0, adjustW, -adjustH, 0.0f);
        // updateFalloff needs this frame's scale and transformMatrix, so it runs only after both
        // are set.
        drawWithMatrix();
        updateFalloff();

    }

}
