/*
 * Pins the edge rules beneath the jobs. For the renderer these are the unlock threshold, unloaded
 * sounds, icon timing and the sprite cut-off. For capture they are the source chosen and the retry
 * after a failure; for the mesh, the grid size and the falloff; and for ValueAnimation, the end
 * and cancel contract. Each renderer, capture and mesh test builds a fresh LockScreenHost, drives
 * touches and frames, and reads RecordingGLES20's records and the shadow sound pool. The animation
 * test needs no host and advances time by idling the main looper.
 */
package com.obvalix.pixelate;

import static com.obvalix.pixelate.LockScreenHost.HEIGHT;
import static com.obvalix.pixelate.LockScreenHost.UNLOCK_DISTANCE;
import static com.obvalix.pixelate.LockScreenHost.WALLPAPER;
import static com.obvalix.pixelate.LockScreenHost.WIDTH;
import static com.obvalix.pixelate.PixelateLockscreenTest.EFFECT;
import static com.obvalix.pixelate.PixelateLockscreenTest.ICON;
import static com.obvalix.pixelate.PixelateLockscreenTest.MESH;
import static com.obvalix.pixelate.PixelateLockscreenTest.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.obvalix.common.gl.AnimationListener;
import com.obvalix.common.gl.AnimationValue;
import com.obvalix.common.gl.ValueAnimation;
import com.obvalix.pixelate.RecordingGLES20.RecordingGLUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rules the jobs rest on, grouped by the part that holds them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelateRulesTest {

    // Renderer

    @Test
    public void releaseJustOverTheUnlockDistanceUnlocksAndJustUnderFallsBack() {
        // One pixel on each side of UNLOCK_DISTANCE. A release unlocks only beyond it, which keeps
        // the lock views hidden; a release short of it brings them back within 300 ms.
        for (float distance : new float[]{UNLOCK_DISTANCE + 1, UNLOCK_DISTANCE - 1}) {
            LockScreenHost host = new LockScreenHost().ready();
            shadowOf(host.soundPool()).notifyResourceLoaded(R.raw.mosaic_unlock, true);
            host.drag(540, 1500, distance);
            host.touch(MotionEvent.ACTION_UP, 540, 1500 - distance);
            host.run(300);
            boolean unlocked = distance > UNLOCK_DISTANCE;
            assertEquals(unlocked, shadowOf(host.soundPool()).wasResourcePlayed(R.raw.mosaic_unlock));
            assertEquals(unlocked ? View.INVISIBLE : View.VISIBLE, host.lockView.getVisibility());
        }
    }

    @Test
    public void unlockSoundThatHasNotLoadedIsNotPlayed() {
        // The unlock sound is never marked loaded here, so releasing past the distance must not
        // play it.
        LockScreenHost host = new LockScreenHost().ready();
        host.drag(540, 1500, 300);
        host.touch(MotionEvent.ACTION_UP, 540, 1200);
        host.frames(1);
        assertFalse(shadowOf(host.soundPool()).wasResourcePlayed(R.raw.mosaic_unlock));
    }

    @Test
    public void iconSetBeforeTheRendererIsReadyIsIgnored() {
        LockScreenHost host = new LockScreenHost();
        Bitmap icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // The icon is set before ready(). The later drag must draw the mesh but neither the effect
        // nor the icon program, so the early icon is not kept.
        host.view.setIcon3(icon, 200, 300);
        host.ready();
        host.drag(540, 1500, 100);
        assertTrue(drawn(MESH));
        assertFalse(drawn(EFFECT) || drawn(ICON));
    }

    @Test
    public void effectSpriteIsDroppedPastEightTimesTheUnlockDistance() {
        LockScreenHost host = new LockScreenHost().ready();
        host.view.setIcon3(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), 540, 1500);
        host.drag(540, 1500, 300);
        host.touch(MotionEvent.ACTION_UP, 540, 1200);
        // The run-out from 300 px to the diagonal passes 8 x 250 px near its 400 ms end.
        host.frames(1);
        assertTrue(drawn(EFFECT));
        boolean dropped = false;
        // Frames are stepped for up to 400 ms while the mesh still draws. dropped keeps the result
        // of the last frame checked, so the effect sprite must be gone before the mesh stops.
        for (int frame = 0; frame < 400 / LockScreenHost.FRAME_MILLIS && drawn(MESH); frame++) {
            dropped = !drawn(EFFECT);
            host.frames(1);
        }
        assertTrue(dropped);
    }

    // Capture

    @Test
    public void captureAtOtherThanZeroTakesTheWallpaperAlone() {
        LockScreenHost host = new LockScreenHost();
        host.surface();
        RecordingGLUtils.uploads.clear();
        // Any index other than 0 captures the wallpaper alone, so the centre, where the lock view
        // would be, holds the wallpaper colour.
        host.capture(1);
        host.frames(1);
        assertEquals(WALLPAPER, RecordingGLUtils.uploads.get(0).getPixel(WIDTH / 2, HEIGHT / 2));
    }

    @Test
    public void captureWithoutABitmapBackgroundTakesNothingAndALaterDrawTriesAgain() {
        // A ColorDrawable background gives no bitmap to capture, so nothing is uploaded. Once a
        // BitmapDrawable is set, the next capture uploads without any reset, so a failed capture
        // does not count as the one capture per reset.
        LockScreenHost host = new LockScreenHost(new ColorDrawable(Color.BLACK));
        host.surface();
        RecordingGLUtils.uploads.clear();
        host.capture(0);
        host.frames(1);
        assertTrue(RecordingGLUtils.uploads.isEmpty());

        Bitmap wallpaper = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        host.root.setBackground(new BitmapDrawable(null, wallpaper));
        host.capture(0);
        host.frames(1);
        assertEquals(1, RecordingGLUtils.uploads.size());
    }

    // Mesh

    @Test
    public void gridHasCountPlusTwoRowsAndColumnsByTheSidesRatio() {
        LockScreenHost host = new LockScreenHost();
        host.surface();
        // Width and height are swapped here, so the surface is laid out wide.
        host.renderer.onSurfaceChanged(null, HEIGHT, WIDTH);
        // Tall and wide alike: 102 rows, and 100 * 1080 / 1920 + 2 = 58 columns.
        for (int mesh = 0; mesh < 2; mesh++) {
            // Reads buffers 0 and 3, taking the first of each mesh's three buffers as its
            // positions, with three floats per vertex. Grid lines outnumber cells by one, so 58
            // columns give 59 distinct x values and 102 rows give 103 distinct y values.
            float[] positions = RecordingGLES20.buffers.get(mesh * 3);
            Set<Float> xs = new HashSet<>();
            Set<Float> ys = new HashSet<>();
            for (int i = 0; i < positions.length; i += 3) {
                xs.add(positions[i]);
                ys.add(positions[i + 1]);
            }
            assertEquals(58 + 1, xs.size());
            assertEquals(102 + 1, ys.size());
        }
    }

    @Test
    public void falloffIsBelowOneInsideTheTouchRadiusAndOneOutside() {
        LockScreenHost host = new LockScreenHost().ready();
        host.drag(540, 1500, 100);
        host.frames(1);
        float[] falloff = RecordingGLES20.falloff;
        // Zoom 1 + 5 * smoothstep(0, 250, 100) = 2.76 about the top-left corner puts the touch
        // point at (540 / 2.76, 1500 / 2.76) in the grid, whose cells are 1080 / 58 by
        // 1920 / 102 px; the radius is 100 / 2.76 = 36 px.
        float zoom = 1 + 5 * 0.352f;
        // Row 543.5 / 18.82 → 28 and column 195.7 / 18.62 → 10, so the cell is 28 * 58 + 10 =
        // 1634. The falloff holds six values per cell, row by row.
        int touched = (int) (1500 / zoom / (HEIGHT / 102f)) * 58 + (int) (540 / zoom / (WIDTH / 58f));
        assertTrue(falloff[touched * 6] < 1.0f);
        assertEquals(0.5f, falloff[touched * 6 + 3], 0.0f);
        // Three cells to the right is about 56 px away in the grid, which is past the 36 px
        // radius, so both checked values are 1.
        int outside = touched + 3;
        assertEquals(1.0f, falloff[outside * 6], 0.0f);
        assertEquals(1.0f, falloff[outside * 6 + 3], 0.0f);
    }

    // Animation

    @Test
    public void valueAnimationEndsOnceAndCancelStopsWithoutTheEndCall() {
        List<Float> values = new ArrayList<>();
        int[] ends = new int[1];
        // The listener records every value it is given and counts the end calls.
        ValueAnimation animation = new ValueAnimation(new AnimationListener() {
            @Override
            public void onAnimationUpdate(AnimationValue info) {
                values.add(info.value);
            }

            @Override
            public void onAnimationEnd() {
                ends[0]++;
            }
        });
        animation.setTiming(0, 100);
        animation.setInterpolator(new LinearInterpolator());
        animation.start(0, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Linear from 0 to 10 over 100 ms: at 50 ms the value is 5 and step() reports the
        // animation still running. At 100 ms the value is 10, step() returns false and the end is
        // called once; a further step() adds no value and no second end.
        assertTrue(animation.step());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(animation.step());
        assertFalse(animation.step());
        assertEquals(List.of(5.0f, 10.0f), values);
        assertEquals(1, ends[0]);

        // A cancel right after a restart makes step() return false with no new value and no end
        // call.
        animation.start(0, 10);
        animation.cancel();
        assertFalse(animation.step());
        assertEquals(2, values.size());
        assertEquals(1, ends[0]);
    }
}
