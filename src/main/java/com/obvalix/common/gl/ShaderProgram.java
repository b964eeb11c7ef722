/*
 * Builds one GL program from a vertex shader and a fragment shader kept as raw text resources,
 * then caches the aPosition and aTexCoord locations. load() must run on the GL thread before use()
 * or any lookup; until then the id is 0 and both handles are -1. Failures are logged under TAG,
 * not thrown.
 */
package com.obvalix.common.gl;

import static android.opengl.GLES20.GL_COMPILE_STATUS;
import static android.opengl.GLES20.GL_FRAGMENT_SHADER;
import static android.opengl.GLES20.GL_LINK_STATUS;
import static android.opengl.GLES20.GL_VERTEX_SHADER;
import static android.opengl.GLES20.glAttachShader;
import static android.opengl.GLES20.glCompileShader;
import static android.opengl.GLES20.glCreateProgram;
import static android.opengl.GLES20.glCreateShader;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetProgramInfoLog;
import static android.opengl.GLES20.glGetProgramiv;
import static android.opengl.GLES20.glGetShaderInfoLog;
import static android.opengl.GLES20.glGetShaderiv;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glLinkProgram;
import static android.opengl.GLES20.glShaderSource;
import static android.opengl.GLES20.glUseProgram;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * A GL program built from two raw resources. Every shader declares aPosition and uMVPMatrix;
 * textured ones also aTexCoord.
 */
public class ShaderProgram {

    private static final String TAG = "ShaderProgram";

    private final Context context;
    /**
     * 0 until load(), and 0 names no program in GL.
     */
    private int programId;
    private int positionHandle = -1;
    /**
     * Stays -1 when the shaders have no active aTexCoord, as in untextured ones.
     */
    private int texCoordHandle = -1;

    public ShaderProgram(Context context) {
        this.context = context;
    }

    /** Reads, compiles and links the two shaders; GL's log tells of a failure. */
    public void load(int vertexShaderId, int fragmentShaderId) {
        programId = glCreateProgram();
        glAttachShader(programId, compile(GL_VERTEX_SHADER, vertexShaderId));
        glAttachShader(programId, compile(GL_FRAGMENT_SHADER, fragmentShaderId));
        // Linking fixes the attribute locations, so the lookups below must come after it.
        glLinkProgram(programId);
        int[] status = new int[1];
        glGetProgramiv(programId, GL_LINK_STATUS, status, 0);
        // A failed link is only logged; load() still finishes and keeps programId.
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + glGetProgramInfoLog(programId));
        }
        positionHandle = getAttribLocation("aPosition");
        texCoordHandle = getAttribLocation("aTexCoord");
    }

    private int compile(int type, int resourceId) {
        int shader = glCreateShader(type);
        glShaderSource(shader, readSource(resourceId));
        glCompileShader(shader);
        int[] status = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        // Also only logged; the shader is attached anyway, and the link then fails too.
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private String readSource(int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            // Reads the whole resource as UTF-8 text; try-with-resources closes the stream either
            // way.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Unchecked, so load() needs no throws clause; a missing resource id throws
            // Resources.NotFoundException from openRawResource instead.
            throw new UncheckedIOException(e);
        }
    }

    public void use() {
        // Must be current before setting uniforms, since glUniform writes to the program in use.
        glUseProgram(programId);
    }

    public int getUniformLocation(String name) {
        // Returns -1 for a name that has no active uniform in the linked program.
        return glGetUniformLocation(programId, name);
    }

    public int getAttribLocation(String name) {
        return glGetAttribLocation(programId, name);
    }

    public int getPositionHandle() {
        return positionHandle;
    }

    public int getTexCoordHandle() {
        return texCoordHandle;
    }
}
