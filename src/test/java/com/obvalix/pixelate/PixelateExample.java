package com.obvalix.pixelate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obvalix.common.lockscreen.EffectContainer;
import com.obvalix.common.widget.LockDragLayerEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part, since the host lockscreen app is not available here: lays out a lock screen,
 * loads the plug-in as the host does, plays the GL thread's part, sends a drag and prints what the
 * host sees at each step. The plain test run leaves it out; run it with
 * mvn -q test -Dtest=PixelateExample [-Dpixelate.drag="x,y x,y ..."]
 * The first point is the touch down, the last the release.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.obvalix")
public class PixelateExample {

    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;
    private static final long FRAME_MILLIS = 16;

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        Bitmap wallpaper = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.BLUE);
        root.setBackground(new BitmapDrawable(activity.getResources(), wallpaper));
        LockDragLayerEffect layer = new LockDragLayerEffect(activity);
        View lockView = new View(activity);
        lockView.setBackgroundColor(Color.WHITE);
        layer.addView(lockView, new FrameLayout.LayoutParams(400, 400, Gravity.CENTER));
        root.addView(layer);

        PixelateLockscreen lockscreen = new PixelateLockscreen(activity.getApplicationContext(), activity);
        EffectContainer container = lockscreen.getEffectContainer(activity, layer, WIDTH / 2f, 400, root);
        GLSurfaceView.Renderer renderer = container.getRenderer();
        lockscreen.getEffectBridge(layer, renderer);
        root.addView(container.getEffectView());
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, HEIGHT);

        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
        Canvas canvas = new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        container.postDispatchDraw(canvas, 0);
        frame(renderer, "captured", lockView);

        String[] points = System.getProperty("pixelate.drag", "540,1500 540,1300 540,1000 540,800 540,700").trim().split("\\s+");
        View effectView = container.getEffectView();
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            String[] xy = points[i].split(",");
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                    Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
            effectView.dispatchTouchEvent(event);
            event.recycle();
            frame(renderer, (i == 0 ? "down" : action == MotionEvent.ACTION_UP ? "up" : "move") + " at " + points[i], lockView);
        }
        for (int i = 0; i < 40; i++) {
            frame(renderer, "frame " + i, lockView);
        }
    }

    private static void frame(GLSurfaceView.Renderer renderer, String step, View lockView) {
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(FRAME_MILLIS));
        System.out.println(step + ": lock views " + (lockView.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
