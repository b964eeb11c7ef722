/*
 * Holds what one drawable object needs and draws it in a fixed order. setShader() fetches the MVP
 * uniform and the subclass's handles, setProjection() builds the camera, and createMesh() fills
 * the vertex buffers. draw() makes the program current before the subclass's drawFrame(), and
 * drawWithMatrix() uploads projection times model before calling onDraw().
 */
package com.obvalix.common.gl;

import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glUniformMatrix4fv;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.obvalix.common.gl.scene.Projection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * An object drawn with GL: its mesh, texture, shader program, projection (camera) and model
 * transform. Subclasses look up their shader handles in initHandles(), set their uniforms in
 * drawFrame() and issue the draw calls in onDraw().
 */
public abstract class GLObject {

    /** NONE and OPAQUE draw without blending, TRANPARENT blends premultiplied alpha. */
    public enum BlendMode {
        NONE, OPAQUE, TRANPARENT
    }

    public enum MeshType {
        PLANE_MESH, PLANE
    }

    public enum ProjectionType {
        FRUSTUM, ORTHO
    }

    public enum DepthLevel {
        LOW_LEVEL_DEPTH(1.0f);

        private final float depth;

        DepthLevel(float depth) {
            this.depth = depth;
        }
    }

    /** The surface's size in pixels, from setProjection. */
    protected float width, height;
    protected float depth = 0.0f;
    protected BlendMode blendMode;
    protected Texture texture;
    protected ShaderProgram program;
    protected FloatBuffer positionBuffer;
    protected FloatBuffer texCoordBuffer;
    protected boolean hasTexCoords;
    protected int[] vboIds;
    protected int elementCount;
    /**
     * Its matrix starts as all zeros, not the identity: call loadIdentity() before translate or
     * scale, or every vertex lands at the origin.
     */
    protected final Transform transform = new Transform();
    protected Projection camera;
    /**
     * Objects start hidden; draw() does nothing before show().
     */
    private boolean visible = false;
    private int matrixLocation = -1;
    /**
     * Reused by every drawWithMatrix(), so a draw allocates no matrix.
     */
    private final float[] mvpMatrix = new float[16];

    public GLObject(Context context, boolean hasTexCoords, boolean hasNormals, BlendMode blendMode) {
        this.hasTexCoords = hasTexCoords;
        this.blendMode = blendMode;
    }

    /**
     * PLANE: a quad of width by height pixels centred on (x, y), as a four-vertex strip.
     */
    public void createMesh(MeshType type, float x, float y, float width, float height, int count) {
        // Pixels become GL units, and with setProjection()'s camera (0, 0) is the surface centre
        // and y grows upward; x = 100 with width = 200 gives left 0 and right 2.
        float left = MathUtil.toGlUnits(x - width * 0.5f);
        float right = MathUtil.toGlUnits(x + width * 0.5f);
        float bottom = MathUtil.toGlUnits(y - height * 0.5f);
        float top = MathUtil.toGlUnits(y + height * 0.5f);
        // The strip order bottom-left, bottom-right, top-left, top-right makes two triangles that
        // cover the quad.
        positionBuffer = floatBuffer(left, bottom, 0.0f, right, bottom, 0.0f, left, top, 0.0f, right, top, 0.0f);
        // t runs from 1 at the bottom to 0 at the top, so the bitmap's first row shows at the
        // quad's top.
        texCoordBuffer = floatBuffer(0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f);
    }

    private static FloatBuffer floatBuffer(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 lets GL read from the first value rather than past the end.
        buffer.put(values).position(0);
        return buffer;
    }

    public void setProjection(ProjectionType type, int width, int height) {
        camera = new Projection(type, width, height);
        this.width = width;
        this.height = height;
    }

    public void setShader(ShaderProgram program) {
        this.program = program;
        matrixLocation = program.getUniformLocation("uMVPMatrix");
        // Runs after the program is set, so subclasses look their handles up in this program.
        initHandles();
    }

    public void setTexture(Bitmap bitmap, boolean recycle, boolean deleteOld) {
        bindTexture(new Texture(bitmap, recycle), deleteOld);
    }

    /** Draws with texture from now on; deleteOld deletes the GL texture it replaces. */
    public void bindTexture(Texture texture, boolean deleteOld) {
        // Without deleteOld, the old GL texture is left for its other owner to free.
        if (deleteOld && this.texture != null) {
            glDeleteTextures(1, new int[]{this.texture.getId()}, 0);
        }
        this.texture = texture;
    }

    public void setDepthLevel(DepthLevel level) {
        depth = level.depth;
    }

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    /** Draws the object when it is shown. */
    public void draw() {
        if (visible) {
            // use() comes first so the uniforms drawFrame() sets reach this program; setShader()
            // must already have run.
            program.use();
            drawFrame();
        }
    }

    /** Hands projection times transform to the shader, then draws. */
    protected void drawWithMatrix() {
        // Projection times model: the model transform moves vertices before the camera projects
        // them.
        Matrix.multiplyMM(mvpMatrix, 0, camera.getMatrix(), 0, transform.matrix, 0);
        glUniformMatrix4fv(matrixLocation, 1, false, mvpMatrix, 0);
        onDraw();
    }

    protected abstract void onDraw();

    protected abstract void drawFrame();

    protected abstract void initHandles();

    /** The model transform, built from the identity by translations and scales. */
    public static class Transform {
        private final float[] matrix = new float[16];

        public void loadIdentity() {
            Matrix.setIdentityM(matrix, 0);
        }

        public void translate(float x, float y, float z) {
            // Each call post-multiplies, so later calls act first on vertices: translate(1, 0, 0)
            // then scale(2, 2, 2) sends (1, 0, 0) to (3, 0, 0).
            Matrix.translateM(matrix, 0, x, y, z);
        }

        public void scale(float x, float y, float z) {
            Matrix.scaleM(matrix, 0, x, y, z);
        }
    }
}
