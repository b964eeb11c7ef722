/*
 * Checks each observable job of the plug-in through LockScreenHost: the view set up on load, the
 * capture of the lock screen into a texture, shader loading, the drag, release to unlock or fall
 * back, the shortcut icon's sprite, and sound gating. Results are read only from records: texture
 * uploads and GL calls kept by RecordingGLES20, view visibility, and the shadow sound pool's
 * playbacks. The program ids and the drawn/uniform helpers defined here are also used by
 * PixelateRulesTest and PixelateExample, so they must keep matching the order in which the
 * renderer creates programs.
 */
package com.obvalix.pixelate;

import static com.obvalix.pixelate.LockScreenHost.HEIGHT;
import static com.obvalix.pixelate.LockScreenHost.LOCK_VIEW;
import static com.obvalix.pixelate.LockScreenHost.LOCK_VIEW_SIZE;
import static com.obvalix.pixelate.LockScreenHost.UNLOCK_DISTANCE;
import static com.obvalix.pixelate.LockScreenHost.WALLPAPER;
import static com.obvalix.pixelate.LockScreenHost.WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.obvalix.common.gl.MathUtil;
import com.obvalix.pixelate.RecordingGLES20.RecordingGLUtils;
import com.obvalix.pixelate.effect.bridge.PixelateBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One test a job of shared/JOBS.md, each through PixelateLockscreen as the host uses it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelateLockscreenTest {

    /** The programs, in the order the renderer loads them. */
    static final int MESH = 1;
    /**
     * RecordingGLES20 numbers programs from 1 in creation order, so the second program is the one
     * these tests do not read.
     */
    static final int EFFECT = 3;
    static final int ICON = 4;

    /**
     * True if any recorded draw used the program.
     */
    static boolean drawn(int program) {
        return RecordingGLES20.draws.stream().anyMatch(draw -> draw[0] == program);
    }

    /**
     * Gives the first float of the value last set for "program name"; for a matrix that is element
     * 0, the x scale in column-major order. It throws NullPointerException if the uniform was
     * never set.
     */
    static float uniform(int program, String name) {
        return RecordingGLES20.uniforms.get(program + " " + name)[0];
    }

    @Test
    public void loadGivesAnOnTopTranslucentGles2ViewRenderingOnDemand() throws Exception {
        LockScreenHost host = new LockScreenHost();

        assertTrue(host.view.isZOrderedOnTop());
        ShadowSurfaceView surface = Shadow.extract(host.view);
        assertEquals(PixelFormat.TRANSLUCENT, surface.getFakeSurfaceHolder().getRequestedFormat());
        // GLSurfaceView has no getters for the client version or the renderer, so both are read
        // from its private fields.
        assertEquals(2, (int) ReflectionHelpers.getField(host.view, "mEGLContextClientVersion"));
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, host.view.getRenderMode());
        assertSame(host.renderer, ReflectionHelpers.getField(host.view, "mRenderer"));
        assertTrue(host.bridge instanceof PixelateBridge);
        // Reading one byte proves that the lock sound id names a raw resource that exists and is
        // not empty.
        try (InputStream sound = host.view.getResources().openRawResource(host.lockscreen.getLockSoundResourceId())) {
            assertTrue(sound.read() >= 0);
        }
    }

    @Test
    public void captureDrawsTheLockViewOverTheWallpaperOncePerReset() {
        LockScreenHost host = new LockScreenHost();
        host.surface();
        // surface() itself uploads textures (PixelateRulesTest reads one at index 1), so clearing
        // here leaves the capture at index 0.
        List<Bitmap> uploads = RecordingGLUtils.uploads;
        uploads.clear();

        host.capture(0);
        host.frames(1);
        Bitmap lockImage = uploads.get(0);
        // The lock view sits centred in the screen. Its top-left pixel must hold the lock view
        // colour, and the pixels just left of it and just above it must hold the wallpaper.
        int left = (WIDTH - LOCK_VIEW_SIZE) / 2;
        int top = (HEIGHT - LOCK_VIEW_SIZE) / 2;
        assertEquals(LOCK_VIEW, lockImage.getPixel(left, top));
        assertEquals(WALLPAPER, lockImage.getPixel(left - 1, top));
        assertEquals(WALLPAPER, lockImage.getPixel(left, top - 1));

        // A second capture without a reset uploads nothing; only container.reset() allows one
        // more.
        host.capture(0);
        host.frames(1);
        assertEquals(1, uploads.size());
        host.container.reset();
        host.capture(0);
        host.frames(1);
        assertEquals(2, uploads.size());
    }

    @Test
    public void surfaceLoadsFourProgramsWhoseShadersDeclareEveryNameLookedUp() {
        new LockScreenHost().surface();

        // Four programs have sources. Each program's entry holds all of its attached shaders
        // concatenated.
        assertEquals(4, RecordingGLES20.sources.size());
        for (String lookup : RecordingGLES20.lookups) {
            String[] programAndName = lookup.split(" ");
            String source = RecordingGLES20.sources.get(Integer.parseInt(programAndName[0]));
            // Each name looked up must be declared in that program's sources as "attribute" or
            // "uniform", then one type word, then the name and a semicolon. For example "1 uAlpha"
            // needs a line like "uniform float uAlpha;" in program 1.
            assertTrue(lookup, Pattern.compile("(attribute|uniform) \\w+ " + programAndName[1] + ";").matcher(source).find());
        }
        assertEquals(Color.rgb(70, 70, 70), RecordingGLUtils.uploads.get(1).getPixel(0, 0));
    }

    @Test
    public void dragPixelatesAroundTheFingerOnceTheLayerHidesItsLockViews() {
        LockScreenHost host = new LockScreenHost().ready();

        host.touch(MotionEvent.ACTION_DOWN, 540, 1500);
        host.touch(MotionEvent.ACTION_MOVE, 540, 1500 - UNLOCK_DISTANCE);
        // After two frames the touch-down sound has played, but uTouch is still 0 and the lock
        // view is still shown. Pixelation waits until a third frame hides the lock views.
        host.frames(2);
        assertTrue(shadowOf(host.soundPool()).wasResourcePlayed(R.raw.mosaic_touchdown));
        assertEquals(0.0f, uniform(MESH, "uTouch"), 0.0f);
        assertEquals(View.VISIBLE, host.lockView.getVisibility());

        host.frames(1);
        assertEquals(View.INVISIBLE, host.lockView.getVisibility());

        // The same point is sent again so that a move arrives after the lock views are hidden.
        host.touch(MotionEvent.ACTION_MOVE, 540, 1500 - UNLOCK_DISTANCE);
        host.frames(2);
        assertEquals(1.0f, uniform(MESH, "uTouch"), 0.0f);
        // At the unlock distance the zoom is full and the fade has not begun.
        assertEquals(6.0f, uniform(MESH, "uTexMatrix"), 1e-4f);
        assertEquals(1.0f, uniform(MESH, "uAlpha"), 1e-4f);
        float[] falloff = RecordingGLES20.falloff;
        int inside = 0;
        for (float value : falloff) {
            inside += value < 1.0f ? 1 : 0;
        }
        // Some vertices must fall inside the touch radius (below 1) and some outside, so the
        // pixelation is local to the finger.
        assertTrue(inside > 0 && inside < falloff.length);
    }

    @Test
    public void releaseFartherThanTheUnlockDistanceUnlocks() {
        LockScreenHost host = new LockScreenHost().ready();
        shadowOf(host.soundPool()).notifyResourceLoaded(R.raw.mosaic_unlock, true);

        // The drag is 300 px, past the unlock distance. After 200 ms the unlock sound has played
        // and the mesh is still drawn while fading. After 200 ms more nothing draws, the lock
        // views stay hidden and the view is back to rendering on demand.
        host.drag(540, 1500, 300);
        host.touch(MotionEvent.ACTION_UP, 540, 1200);
        host.run(200);
        assertTrue(shadowOf(host.soundPool()).wasResourcePlayed(R.raw.mosaic_unlock));
        assertTrue(drawn(MESH));
        assertTrue(uniform(MESH, "uAlpha") < 1.0f);

        host.run(200);
        assertTrue(RecordingGLES20.draws.isEmpty());
        assertEquals(View.INVISIBLE, host.lockView.getVisibility());
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, host.view.getRenderMode());
    }

    @Test
    public void releaseNearerFallsBackShowsTheLockViewsAndFadesOut() {
        LockScreenHost host = new LockScreenHost().ready();

        // A 100 px release falls back. The lock view is still hidden at 250 ms and shown again by
        // 300 ms. The mesh is mid-fade at 450 ms and gone by 650 ms, and the unlock sound never
        // plays.
        host.drag(540, 1500, 100);
        host.touch(MotionEvent.ACTION_UP, 540, 1400);
        host.run(250);
        assertEquals(View.INVISIBLE, host.lockView.getVisibility());
        host.run(50);
        assertEquals(View.VISIBLE, host.lockView.getVisibility());

        host.run(150);
        assertTrue(drawn(MESH));
        float alpha = uniform(MESH, "uAlpha");
        assertTrue(alpha > 0.0f && alpha < 1.0f);
        host.run(200);
        assertTrue(RecordingGLES20.draws.isEmpty());
        assertFalse(shadowOf(host.soundPool()).wasResourcePlayed(R.raw.mosaic_unlock));
    }

    @Test
    public void shortcutIconPlacesTheSpriteWhereTheNextDragStarts() {
        LockScreenHost host = new LockScreenHost().ready();
        Bitmap icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);

        host.view.setIcon3(icon, 200, 300);
        host.frames(1);
        List<Bitmap> uploads = RecordingGLUtils.uploads;
        // The icon bitmap must be the latest texture uploaded after the next frame.
        assertEquals(Color.RED, uploads.get(uploads.size() - 1).getPixel(0, 0));

        host.touch(MotionEvent.ACTION_DOWN, 540, 1500);
        // The finger moves to (200, 200), which is 100 px from the icon at (200, 300).
        host.touch(MotionEvent.ACTION_MOVE, 200, 200);
        host.frames(1);
        assertTrue(drawn(EFFECT) && drawn(ICON));
        float[] sprite = RecordingGLES20.uniforms.get(EFFECT + " uMVPMatrix");
        // The ortho projection maps the screen to -1..1, y up; the drag is 100 px from the icon.
        assertEquals((200 - WIDTH / 2f) / (WIDTH / 2f), sprite[12], 1e-4f);
        assertEquals((HEIGHT / 2f - 300) / (HEIGHT / 2f), sprite[13], 1e-4f);
        // The sprite's scale grows by 0.1 for each pixel between the finger and the icon, so it is
        // 1 + 100 * 0.1 = 11.
        assertEquals(1 + 100 * 0.1f, sprite[0] * MathUtil.toGlUnits(WIDTH) / 2, 1e-4f);
    }

    @Test
    public void soundsPlayOnlyWhileEnabledAtTheHostsVolume() {
        LockScreenHost host = new LockScreenHost().ready();
        Context context = host.view.getContext();
        ShadowSoundPool soundPool = shadowOf(host.soundPool());

        // With sound effects switched off, the touch-down sound must not play at all.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
        host.touch(MotionEvent.ACTION_DOWN, 540, 1500);
        host.frames(1);
        assertFalse(soundPool.wasResourcePlayed(R.raw.mosaic_touchdown));

        Settings.System.putInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 3, 0);
        host.touch(MotionEvent.ACTION_DOWN, 540, 1500);
        host.frames(1);
        float volume = 3f / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        // The first down played nothing, so playback 0 belongs to the second down. Its volume must
        // be 3 over the stream maximum, the same ratio that GlobalSettings.getSoundVolume
        // computes.
        assertEquals(volume, soundPool.getResourcePlaybacks(R.raw.mosaic_touchdown).get(0).leftVolume, 1e-6f);
    }
}
