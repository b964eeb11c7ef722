/*
 * Shows the pixelate effect in an OpenGL ES 2 view laid over the lockscreen. The constructor
 * builds a PixelateRenderer at the start point and a translucent PixelateView that draws only on
 * request. On postDispatchDraw it builds an ARGB copy of the background once, with the foreground
 * view's drawing cache painted on top when at is 0. It then hands that bitmap to the renderer and
 * requests one render. The bitmap stays cached in pixelFrame until reset clears it together with
 * the renderer state.
 */
package com.obvalix.pixelate.container;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.obvalix.common.lockscreen.BaseEffectContainer;
import com.obvalix.pixelate.render.PixelateRenderer;
import com.obvalix.pixelate.render.PixelateView;
import com.xlocker.core.sdk.LogUtil;

public class PixelateEffectContainer extends BaseEffectContainer {

    private Bitmap pixelFrame = null;
    private PixelateRenderer renderer;
    private PixelateView surfaceView;

    public PixelateEffectContainer(Context applicationContext, View anchorView, float startX, float startY, View rootView) {
        super(applicationContext, anchorView, startX, startY, rootView);

        initView(applicationContext, startX, startY);
    }

    /**
     * Copies the background and, when requested, draws the foreground view on top of it.
     */
    private Bitmap buildPixelFrame(int at) {
        if (this.pixelFrame == null) {
            BitmapDrawable bitmapDrawable = getBackgroundDrawable();

            if (bitmapDrawable == null) {
                LogUtil.i("WhiteholeEffectContainerImpl", "postDispatchDraw - mBGDrawable is null");
                return null;
            }

            // Draws go into a new ARGB_8888 bitmap, not into the background drawable's own bitmap.
            Bitmap copy = Bitmap.createBitmap(bitmapDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true));
            // Any value of at other than 0 leaves the frame as the background alone.
            if (at == 0) {
                if (foregroundView != null) {
                    if (foregroundVisible) {
                        foregroundView.setVisibility(View.VISIBLE);
                        foregroundView.buildDrawingCache();
                        Bitmap drawingCache = foregroundView.getDrawingCache(false);

                        if (drawingCache != null) {
                            Point point = new Point();
                            drawingCache = Bitmap.createBitmap(drawingCache);
                            // point receives the foreground view's offset, which is where its
                            // image is drawn on the background copy.
                            getViewOffset(foregroundView, point);

                            Canvas canvas = new Canvas(copy);

                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

                            canvas.drawBitmap(drawingCache, point.x, point.y, paint);
                            // Detaches the canvas from the copy once the foreground is drawn.
                            canvas.setBitmap(null);
                        }

                        if (!foregroundVisible)
                            foregroundView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // The frame is cached even when no foreground was drawn, so later calls return it
            // without rebuilding until reset.
            pixelFrame = copy;
        }

        return pixelFrame;
    }

    private boolean initView(Context applicationContext, float x, float y) {
        renderer = new PixelateRenderer(applicationContext, x, y);

        surfaceView = new PixelateView(applicationContext, renderer);
        if (surfaceView == null) {
            LogUtil.i("WhiteholeEffectContainerImpl", "init() - mWhiteholeView is null");
            return true;
        }

        surfaceView.setEGLContextClientVersion(2);
        // Eight bits per colour channel including alpha, a 16-bit depth buffer and no stencil; the
        // alpha channel goes with the translucent surface format set next.
        surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        surfaceView.setRenderer(renderer);
        // Frames are drawn only on requestRender, which postDispatchDraw calls after handing over
        // a new frame.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.setWindowTypeEx(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        return true;
    }

    @Override
    public void reset() {
        // Clearing pixelFrame makes the next postDispatchDraw rebuild the frame from the current
        // background.
        super.reset();
        renderer.reset();
        pixelFrame = null;
    }

    @Override
    public void postDispatchDraw(Canvas canvas, int at) {
        if (this.pixelFrame == null) {
            buildPixelFrame(at);
        }
        // frameDrawn is set only once a frame is handed on, so with no background a later draw
        // tries again.
        if (!frameDrawn) {

            if (pixelFrame != null) {
                renderer.setLockScreenImage(pixelFrame);
                surfaceView.requestRender();
                frameDrawn = true;
            }
        }
    }

    @Override
    public void prepare() {
    }

    @Override
    public void release() {
        if (renderer != null)
            renderer.release();
    }

    @Override
    public GLSurfaceView.Renderer getRenderer() {
        return renderer;
    }

    @Override
    public View getEffectView() {
        return surfaceView;
    }
}
