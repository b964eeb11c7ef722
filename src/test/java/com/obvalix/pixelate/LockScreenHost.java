/*
 * Builds a Robolectric lock screen and wires the pixelate plug-in into it in the host's order. The
 * lockscreen makes the container from the lock view and root, the container's renderer goes into
 * the bridge, and the effect view is added over the drag layer. Tests then drive the GL side by
 * hand, on the test thread, through surface(), capture() and frames(), and each frame advances the
 * main looper's clock by FRAME_MILLIS.
 */
package com.obvalix.pixelate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obvalix.common.lockscreen.EffectContainer;
import com.obvalix.common.widget.EffectBridge;
import com.obvalix.common.widget.LockDragLayerEffect;
import com.obvalix.pixelate.render.PixelateView;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Plays the host lockscreen app's part for the tests and the example: a lock screen whose root
 * view has a wallpaper and holds the drag layer with one lock view, the plug-in loaded and joined
 * as the host does it, and the GL thread's calls.
 */
class LockScreenHost {

    static final int WIDTH = 1080;
    static final int HEIGHT = 1920;
    static final int WALLPAPER = Color.BLUE;
    static final int LOCK_VIEW = Color.WHITE;
    static final int LOCK_VIEW_SIZE = 200;
    static final float UNLOCK_DISTANCE = 250;
    static final long FRAME_MILLIS = 16;

    final FrameLayout root;
    final LockDragLayerEffect layer;
    final View lockView;
    final PixelateLockscreen lockscreen;
    final EffectContainer container;
    final EffectBridge bridge;
    final PixelateView view;
    final GLSurfaceView.Renderer renderer;
    /**
     * Kept from ACTION_DOWN, so every event of a gesture shares its down time.
     */
    private long downTime;

    LockScreenHost() {
        // A bitmap wallpaper, so the container finds a BitmapDrawable background.
        this(new BitmapDrawable(null, wallpaper()));
    }

    LockScreenHost(Drawable background) {
        // Reset before anything below is built, so each host starts from a fresh recording.
        RecordingGLES20.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        root.setBackground(background);
        layer = new LockDragLayerEffect(activity);
        lockView = new View(activity);
        lockView.setBackgroundColor(LOCK_VIEW);
        // Centred, so in a 1080 by 1920 root the lock view sits at (440, 860).
        layer.addView(lockView, new FrameLayout.LayoutParams(LOCK_VIEW_SIZE, LOCK_VIEW_SIZE, Gravity.CENTER));
        root.addView(layer);

        lockscreen = new PixelateLockscreen(activity.getApplicationContext(), activity);
        container = lockscreen.getEffectContainer(activity, lockView, WIDTH / 2f, UNLOCK_DISTANCE, root);
        renderer = container.getRenderer();
        bridge = lockscreen.getEffectBridge(layer, renderer);
        view = (PixelateView) container.getEffectView();
        // Added after the layer, so the effect view draws over it.
        root.addView(view);
        activity.setContentView(root);
        // Measured and laid out by hand, so every view has its size and place before capture()
        // draws the root.
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, HEIGHT);
    }

    private static Bitmap wallpaper() {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(WALLPAPER);
        return bitmap;
    }

    /** The GL thread's calls when the surface is created and sized. */
    void surface() {
        // GL10 and EGLConfig are null here, so the renderer must not use them.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
    }

    /** The host draws the lock screen, then lets the container capture it. */
    void capture(int at) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        // Draws the whole root into an offscreen bitmap; postDispatchDraw then receives that
        // canvas.
        root.draw(canvas);
        container.postDispatchDraw(canvas, at);
    }

    /** The surface, a capture and the frame that takes it. */
    LockScreenHost ready() {
        surface();
        capture(0);
        frames(1);
        return this;
    }

    void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws frames, each followed by the main thread's work and FRAME_MILLIS on the clock. */
    void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Cleared before each frame, so after frames() it keeps only what the last frame
            // added.
            RecordingGLES20.draws.clear();
            renderer.onDrawFrame(null);
            // Runs the main-thread work due within the next 16 ms, such as posted Runnables, and
            // advances SystemClock by that much.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
        }
    }

    /** Frames until millis have passed on the clock since the first of them. */
    void run(long millis) {
        // Rounds up and adds one: millis 100 gives 7 + 1 = 8 frames, the last of them at 112 ms.
        frames((int) ((millis + FRAME_MILLIS - 1) / FRAME_MILLIS) + 1);
    }

    /**
     * Touches down at (x, y), draws the frames after which the layer hides its lock views, and
     * moves the finger by distance straight up.
     */
    void drag(float x, float y, float distance) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(4);
        // Straight up means a smaller y, since screen y grows downward; no ACTION_UP follows.
        touch(MotionEvent.ACTION_MOVE, x, y - distance);
        frames(1);
    }

    SoundPool soundPool() {
        // Reads private fields by name, so renaming soundPlayer or soundPool breaks this at run
        // time.
        Object player = ReflectionHelpers.getField(renderer, "soundPlayer");
        return ReflectionHelpers.getField(player, "soundPool");
    }
}
