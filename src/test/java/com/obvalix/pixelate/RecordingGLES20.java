/*
 * Stands in for GLES20 and GLUtils under Robolectric with static recorders. Programs and shaders
 * get counting ids, and each lookup gets its index in lookups as its location, so later glUniform*
 * and glVertexAttribPointer calls can be filed under "program name". glUseProgram sets the current
 * program, which glDrawArrays stores with each draw. All records are static and shared by every
 * test in the JVM, so unless reset() runs first, ids, locations and lists carry over from the
 * previous host.
 */
package com.obvalix.pixelate;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records what reaches the GPU, since Robolectric's GLES20 does nothing: each program's shader
 * sources, uniforms by "program name", the falloff attribute, vertex buffers and draws.
 */
@Implements(GLES20.class)
public class RecordingGLES20 {

    /**
     * Keyed by program id. The value holds all attached shader sources, concatenated in attach
     * order.
     */
    static final Map<Integer, String> sources = new HashMap<>();
    /**
     * Only the last value set for each name is kept.
     */
    static final Map<String, float[]> uniforms = new HashMap<>();
    /** Every name looked up, as "program name"; its index is the location handed out. */
    static final List<String> lookups = new ArrayList<>();
    /**
     * Every glBufferData's floats in call order, whatever the target.
     */
    static final List<float[]> buffers = new ArrayList<>();
    /** Each draw as {program, vertex count}. */
    static final List<int[]> draws = new ArrayList<>();
    /**
     * Stays null until an aUserAttrib pointer is set; a later pointer replaces it.
     */
    static float[] falloff;
    private static final Map<Integer, String> shaderSources = new HashMap<>();
    private static int programs;
    private static int shaders;
    /**
     * 0 until glUseProgram is called, so a draw before that is recorded under program 0.
     */
    private static int current;

    /** Forgets all that was recorded; custom shadows get no @Resetter call, so hosts call this. */
    static void reset() {
        RecordingGLUtils.uploads.clear();
        sources.clear();
        uniforms.clear();
        lookups.clear();
        buffers.clear();
        draws.clear();
        shaderSources.clear();
        falloff = null;
        programs = 0;
        shaders = 0;
        current = 0;
    }

    @Implementation
    protected static int glCreateProgram() {
        // Ids start at 1 after reset(), so the nth program created gets n, which is what the
        // tests' MESH, EFFECT and ICON rest on.
        return ++programs;
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return ++shaders;
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        shaderSources.put(shader, source);
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        // A program with two shaders attached holds both sources in one string, which is the
        // string the declaration check in PixelateLockscreenTest searches.
        sources.merge(program, shaderSources.get(shader), String::concat);
    }

    @Implementation
    protected static void glUseProgram(int program) {
        current = program;
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        lookups.add(program + " " + name);
        // A repeated lookup of the same name gets a new location, and both locations lead to the
        // same key.
        return lookups.size() - 1;
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        // Attributes share the uniforms' location space, which lets glVertexAttribPointer turn its
        // index back into a name.
        return glGetUniformLocation(program, name);
    }

    @Implementation
    protected static void glUniform1f(int location, float x) {
        // A location not handed out here, such as -1, makes lookups.get throw.
        uniforms.put(lookups.get(location), new float[]{x});
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        // Copies 16 floats from offset; count is ignored, so only the first matrix is kept.
        uniforms.put(lookups.get(location), Arrays.copyOfRange(value, offset, offset + 16));
    }

    @Implementation
    protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) {
        // Only the aUserAttrib attribute is kept, as the falloff; every other pointer is ignored.
        if (lookups.get(indx).endsWith(" aUserAttrib")) {
            falloff = copy(ptr);
        }
    }

    @Implementation
    protected static void glBufferData(int target, int size, Buffer data, int usage) {
        buffers.add(copy(data));
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draws.add(new int[]{current, count});
    }

    private static float[] copy(Buffer buffer) {
        // duplicate() lets the copy read from the position to the limit without moving the
        // caller's buffer. A buffer that is not a FloatBuffer fails the cast.
        FloatBuffer floats = ((FloatBuffer) buffer).duplicate();
        float[] values = new float[floats.remaining()];
        floats.get(values);
        return values;
    }

    /** The bitmaps uploaded as textures, copied as they were uploaded. */
    @Implements(GLUtils.class)
    public static class RecordingGLUtils {

        static final List<Bitmap> uploads = new ArrayList<>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // The bitmap is copied as it is at upload, so later drawing into it or recycling it
            // leaves the record unchanged.
            uploads.add(bitmap.copy(bitmap.getConfig(), false));
        }
    }
}
