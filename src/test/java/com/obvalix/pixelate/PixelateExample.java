/*
 * Plays one scripted drag through LockScreenHost and prints a status line after every frame, so
 * the lock view, sounds and mesh can be followed over time. It marks the unlock sound as loaded,
 * readies the host, and sends each point of the drag as a down, move or up with one frame after
 * each. Afterwards it keeps stepping frames while RecordingGLES20 still holds draws, for at most
 * 60 frames. Each line is built from the host's lock view, the shadow sound pool's playback record
 * and the recorded mesh uniforms, read through PixelateLockscreenTest's helpers.
 */
package com.obvalix.pixelate;

import static com.obvalix.pixelate.PixelateLockscreenTest.EFFECT;
import static com.obvalix.pixelate.PixelateLockscreenTest.ICON;
import static com.obvalix.pixelate.PixelateLockscreenTest.MESH;
import static com.obvalix.pixelate.PixelateLockscreenTest.drawn;
import static com.obvalix.pixelate.PixelateLockscreenTest.uniform;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The host's part, since the host lockscreen app is not available here: lays out a lock screen,
 * loads the plug-in as the host does, plays the GL thread's part, sends a drag to the effect view
 * and prints what the host sees at each step. The plain test run leaves it out; run it with
 * mvn -q test -Dtest=PixelateExample -Dpixelate.drag="x,y x,y ..."
 * where the first point is the touch down and the last the release, one frame apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelateExample {

    @Test
    public void run() {
        LockScreenHost host = new LockScreenHost();
        // Marks the unlock sound as loaded before the drag starts. PixelateRulesTest shows that an
        // unlock sound that has not loaded is never played, so without this the unlock column
        // would always read no.
        shadowOf(host.soundPool()).notifyResourceLoaded(R.raw.mosaic_unlock, true);
        host.ready();
        print("captured", host);

        // The default drag runs six points at x 540 from y 1500 up to 1100, which is 400 px in
        // all. Points are split on whitespace and each is read as "x,y". A point without a comma
        // or with a non-number throws before any touch is sent for it.
        String[] points = System.getProperty("pixelate.drag",
                "540,1500 540,1450 540,1400 540,1300 540,1200 540,1100").trim().split("\\s+");
        for (int i = 0; i < points.length; i++) {
            String[] xy = points[i].split(",");
            // With a single point, i is 0, so only a down is sent and no up ever follows.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            host.touch(action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            host.frames(1);
            // actionToString gives names such as "ACTION_MOVE", so substring(7) drops "ACTION_"
            // and the label reads "move".
            print(MotionEvent.actionToString(action).substring(7).toLowerCase() + " " + points[i], host);
        }
        // Stops at the first frame that records no draw, that is, once the effect has finished.
        // The cap of 60 frames keeps a never-ending animation from looping forever. The label is
        // the time elapsed since the release.
        for (int frame = 1; frame <= 60 && !RecordingGLES20.draws.isEmpty(); frame++) {
            host.frames(1);
            print("+" + frame * LockScreenHost.FRAME_MILLIS + " ms", host);
        }
    }

    private static void print(String step, LockScreenHost host) {
        ShadowSoundPool sounds = shadowOf(host.soundPool());
        // uniform() indexes the stored array, so it is read only once the mesh program has drawn.
        // Zoom is element 0 of uTexMatrix, and pixelated is yes while uTouch is above 0.
        String mesh = !drawn(MESH) ? "not drawn" : String.format("pixelated %s, zoom %.2f, alpha %.2f",
                uniform(MESH, "uTouch") > 0 ? "yes" : "no",
                uniform(MESH, "uTexMatrix"), uniform(MESH, "uAlpha"));
        // The icon flag is set when either the effect program or the icon program drew.
        System.out.printf("%-18s lock views %-6s | sounds: touch-down %-3s unlock %-3s | mesh %s%s%n", step,
                host.lockView.getVisibility() == View.VISIBLE ? "shown" : "hidden",
                sounds.wasResourcePlayed(R.raw.mosaic_touchdown) ? "yes" : "no",
                sounds.wasResourcePlayed(R.raw.mosaic_unlock) ? "yes" : "no", mesh,
                drawn(EFFECT) || drawn(ICON) ? " | icon drawn" : "");
    }
}
