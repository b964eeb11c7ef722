/*
 * Drives a lock-screen pixelate effect: a full-screen mesh whose pressure follows the drag
 * distance, with an effect sprite and an icon sprite drawn over it. Touch callbacks queue
 * startDrag, updateDrag and endDrag through queueEvent. drawFrame then uploads pending bitmaps,
 * advances the fade and steps two ValueAnimations, whose listeners write dragDistance and the mesh
 * pressure. A release past the threshold runs out to the screen diagonal and resets, while a
 * shorter one falls back to zero and can lead to a 350 ms fade. Drawing needs surfaceCreated and
 * surfaceChanged to have run first.
 */
package com.obvalix.pixelate.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;

import com.obvalix.common.core.TouchEffect;
import com.obvalix.common.core.render.BaseRenderer;
import com.obvalix.common.gl.AnimationListener;
import com.obvalix.common.gl.AnimationValue;
import com.obvalix.common.gl.GLObject;
import com.obvalix.common.gl.RenderUtils;
import com.obvalix.common.gl.ShaderProgram;
import com.obvalix.common.gl.Sprite;
import com.obvalix.common.gl.Texture;
import com.obvalix.common.gl.ValueAnimation;
import com.obvalix.common.widget.LockDragLayerEffect;
import com.obvalix.pixelate.R;
import com.xlocker.core.sdk.LogUtil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;

public class PixelateRenderer extends BaseRenderer {
    /**
     * Supplied through setCallback; tickFrame registers a completion callback with addListener and
     * the fall-back end passes one to removeListener, neither with a null check, so it must be set
     * before the first touch.
     */
    public interface Host {
        public void addListener(LockDragLayerEffect.Callback listener);
        public void removeListener(LockDragLayerEffect.Callback listener);
    }

    private Host callback;

    public void setCallback(Host callback) {
        this.callback = callback;
    }

    /**
     * Only GL-free objects are built here; shaders, geometry and textures need a live context and
     * are set up in surfaceCreated()/surfaceChanged(). The unlock threshold equals the y
     * passed in.
     */
    public PixelateRenderer(Context context, float x, float y) {
        super(context);
        this.context = context;

        // initialize renderers. do real initializing in surface created callback
        initRenderers(context);
        initInputHandlers();

        soundPlayer = new SoundEffectPlayer(context);

        // Only y is kept; besides being the release threshold it becomes the mesh pulse start in
        // surfaceCreated.
        unlockDistance = y;
        Log.d("quilt lockscreen PixelateRenderer", "PixelateRenderer created");
    }

    /**
     * Stepped each frame by renderIfActive: the unlock animation, then the fall-back animation.
     */
    private List<ValueAnimation> inputHandlers = new ArrayList<ValueAnimation>();

    private Bitmap lockImage = null;

    private float unlockDistance = 0.0f;
    private ValueAnimation dragHandler = null;
    /**
     * Drives the fall-back after a short release; each update copies the animated value into
     * dragDistance and the mesh pressure.
     */
    private AnimationListener dragListener = new AnimationListener() {
        @Override
        public void onAnimationUpdate(AnimationValue info) {
            dragDistance = info.value;
            lockRenderer.setPressure(dragDistance);
        }

        @Override
        public void onAnimationEnd() {
            // When the fall-back ends, pressure returns to zero and the CANCEL and then FADEOUT
            // effects are dispatched.
            dragDistance = 0;
            lockRenderer.setPressure(dragDistance);
            PixelateRenderer.this.dispatchEffect(TouchEffect.Action.CANCEL);

            PixelateRenderer.this.dispatchEffect(TouchEffect.Action.FADEOUT);
            if (!animating) {
                callback.removeListener(new LockDragLayerEffect.Callback() {
                    @Override
                    public void onComplete() {
                        // Acts only if no new touch has started meanwhile: hides the overlays,
                        // enters mode 1 and stamps startTime so updateAnimation fades the mesh,
                        // then requests a frame to start the fade.
                        if (!animating) {
                            LogUtil.i("VectorRenderer", "onFinishDrawing, hideAll");
                            PixelateRenderer.this.clearOverlays();
                            PixelateRenderer.this.setMode(1);
                            startTime = System.currentTimeMillis();
                            PixelateRenderer.this.requestRender();
                        }
                    }
                });
            }
        }
    };

    /**
     * Drag origin; the hypot from here to the finger gives dragDistance.
     */
    private float startX = 0.0f;
    private float startY = 0.0f;
    private float dragDistance = 0.0f;
    private float iconX = 0.0f;
    private float iconY = 0.0f;
    private AccelerateInterpolator interpolator = new AccelerateInterpolator();

    /**
     * Set by setIcon, cleared by endDrag and initRenderer; while set, the next touch-down starts
     * from the icon and shows both overlays.
     */
    private boolean iconMode = false;
    /**
     * 0 is idle and 1 is the alpha fade in updateAnimation; no other value is handled.
     */
    private int mode;

    /**
     * Written by setLockScreenImage and read by applyPending inside drawFrame, so it is volatile
     * for visibility across threads.
     */
    private volatile boolean pendingLockImage = false;
    private long startTime;
    /**
     * Screen diagonal set in surfaceCreated and the unlock run's target; 1080 by 1920 gives about
     * 2202.9.
     */
    private float maxDistance = 0.0f;
    private PixelateMesh lockRenderer = null;
    private PixelateSprite effectRenderer = null;

    private SoundEffectPlayer soundPlayer = null;

    private ValueAnimation scrollHandler = null;
    private AnimationListener scrollListener = new AnimationListener() {
        @Override
        public void onAnimationUpdate(AnimationValue info) {
            // Besides pressure, the effect sprite grows with distance and is hidden past eight
            // times the threshold, e.g. beyond 1600 for a threshold of 200.
            dragDistance = info.value;
            lockRenderer.setPressure(dragDistance);
            updateIconScale();
            if(dragDistance > unlockDistance * 8){
                effectRenderer.hide();
            }
        }

        @Override
        public void onAnimationEnd() {
            // The unlock run ends by hiding all three objects.
            PixelateRenderer.this.reset();
        }
    };

    /**
     * Becomes true only when the Host calls the listener added in tickFrame; until then drawFrame
     * forces pressure to zero.
     */
    private boolean unlocked = false;
    /**
     * True from touch-down until tickFrame has counted three frames.
     */
    private boolean animating = false;
    private int frameCount = 0;

    private boolean pendingIcon = false;
    private Bitmap iconBitmap = null;
    private Sprite iconRenderer = null;

    /**
     * Ignored until isReady(); the bitmap is stored and uploaded by applyPending on the next
     * drawFrame, while both sprites move to the new offset at once.
     */
    public void setIcon(Bitmap bitmap, float x, float y) {
        if (!isReady()) {
            return;
        }

        if (bitmap == null) {
            Log.e("quilt PixelateRenderer", "setIcon() Bitmap is null");
            return;
        }

        iconX = x;
        iconY = y;
        iconRenderer.setOffset(iconX, iconY);
        effectRenderer.setOffset(iconX, iconY);
        iconBitmap = bitmap;
        pendingIcon = true;
        iconMode = true;
    }

    public void setLockScreenImage(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e("quilt PixelateRenderer", "setLockScreenImage() Bitmap is null");
            return;
        }

        // The bitmap is kept and flagged so that applyPending builds its texture during drawing.
        lockImage = bitmap;
        pendingLockImage = true;
        lockImageChanged = true;
        this.applyLockImage(bitmap);
    }

    /**
     * Needs a live GL context, so it runs from surfaceCreated; the mesh gets the pixelate program,
     * the effect sprite the solid fragment shader and the icon the particle-transparent one.
     */
    private void loadShaders() {
        ShaderProgram pixelateShader = new ShaderProgram(context);
        pixelateShader.load(R.raw.pixelate_vs, R.raw.pixelate_fs);

        ShaderProgram overlayShader = new ShaderProgram(context);
        overlayShader.load(R.raw.overlay_vs, R.raw.transparent_fs);

        ShaderProgram overlayShader2 = new ShaderProgram(context);
        overlayShader2.load(R.raw.overlay_vs, R.raw.solid_fs);

        ShaderProgram shortcutShader = new ShaderProgram(context);
        shortcutShader.load(R.raw.overlay_vs, R.raw.particle_transparent_fs);

        lockRenderer.setShader(pixelateShader);
        effectRenderer.setShader(overlayShader2);
        iconRenderer.setShader(shortcutShader);
    }

    private void initRenderers(Context context) {
        // Built in the constructor so later calls such as setIcon and initRenderer find non-null
        // objects.
        lockRenderer = new PixelateMesh(context, true, false, GLObject.BlendMode.TRANPARENT);
        effectRenderer = new PixelateSprite(context, true, false, GLObject.BlendMode.TRANPARENT);
        iconRenderer = new Sprite(context, true, false, GLObject.BlendMode.TRANPARENT);
    }

    private void initInputHandlers() {
        scrollHandler = new ValueAnimation(scrollListener);
        inputHandlers.add(scrollHandler);
        dragHandler = new ValueAnimation(dragListener);
        inputHandlers.add(dragHandler);
    }

    private void setupGeometry(int width, int height) {
        // The lock mesh spans the whole surface; both overlays are 64 by 64 planes placed by
        // setOffset.
        lockRenderer.createMesh(GLObject.MeshType.PLANE_MESH, 0, 0, width, height, 100);
        effectRenderer.createMesh(GLObject.MeshType.PLANE, 0, 0, 64, 64, -1);
        effectRenderer.setDepthLevel(GLObject.DepthLevel.LOW_LEVEL_DEPTH);
        iconRenderer.createMesh(GLObject.MeshType.PLANE, 0, 0, 64, 64, -1);
    }

    private void setProjection(int width, int height) {
        // A perspective frustum for the deforming mesh, orthographic projection for the flat
        // overlays.
        lockRenderer.setProjection(GLObject.ProjectionType.FRUSTUM, width, height);
        effectRenderer.setProjection(GLObject.ProjectionType.ORTHO, width, height);
        iconRenderer.setProjection(GLObject.ProjectionType.ORTHO, width, height);
    }

    public void clearOverlays() {
        if (effectRenderer != null) {
            effectRenderer.hide();
        }

        if (iconRenderer != null) {
            iconRenderer.hide();
        }
    }

    @Override
    public void initRenderer() {
        // Back to the idle pose: no pressure, no icon mode, overlays at the origin.
        dragDistance = 0.0f;
        iconMode = false;
        effectRenderer.setOffset(0.0f, 0.0f);
        iconRenderer.setOffset(0.0f, 0.0f);
        lockRenderer.setPressure(dragDistance);
        Log.d("quilt lockscreen PixelateRenderer", "initRenderer()");
    }

    @Override
    public void surfaceChanged(int width, int height) {
        // Viewport, projection and geometry all depend on the size, so each size change rebuilds
        // them; the overlays start hidden.
        GLES20.glViewport(0, 0, width, height);

        setProjection(width, height);
        setupGeometry(width, height);

        soundPlayer.prepare();
        clearOverlays();
    }

    private void setMode(int m) {
        mode = m;
    }

    @Override
    public void drawFrame() {
        // tickFrame may end the touch-down phase, then pending bitmaps are uploaded before use and
        // the fade advances before the clear.
        tickFrame();

        applyPending();
        updateAnimation();

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Zero pressure until the Host has reported completion after touch-down; the handlers
        // stepped next can still set it again for this frame.
        if (animating || !unlocked) {
            lockRenderer.setPressure(0.0f);
        }

        renderIfActive();

        effectRenderer.draw();
        lockRenderer.draw();
        iconRenderer.draw();
    }

    @Override
    public boolean onHover(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchDown(float x, float y, float pressure) {
        // Drag state changes in queued runnables rather than on the calling thread, so touch
        // handling goes through the same queue.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                startDrag(x, y);
            }
        });

        requestRender();
        return true;
    }

    private void startDrag(float x, float y) {
        // Starts the three-frame count in tickFrame and keeps drawFrame from applying pressure.
        animating = true;
        lockRenderer.show();
        soundPlayer.playSound(0);
        effectRenderer.setScale(1.0f, 1.0f, 1.0f);
        setMode(0);

        // Without an icon the drag starts at the finger and both overlays stay hidden; in icon
        // mode it starts at the icon, whatever point was touched.
        if (!iconMode) {
            startX = x;
            startY = y;
            effectRenderer.hide();
            iconRenderer.hide();
        } else {
            startX = iconX;
            startY = iconY;
            effectRenderer.show();
            iconRenderer.show();
        }

        lockRenderer.setTouchPoint(startX, startY);
        lockRenderer.setPressure(0.0f);
        lockRenderer.setAlphaScale(1.0f);

        dragDistance = 0.0f;

        activate();

        // Stops any fall-back still running so that its updates do not overwrite the new drag.
        dragHandler.cancel();
    }

    @Override
    public boolean onTouchMove(float x, float y, float pressure) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                updateDrag(x, y);
            }
        });

        requestRender();
        return true;
    }

    private void updateDrag(float x, float y) {
        // Example: start (100, 200) and finger (130, 240) give hypot(30, 40) = 50 and a sprite
        // scale of 1 + 50 × 0.1 = 6.
        dragDistance = (float) Math.hypot(x - startX, y - startY);

        lockRenderer.setPressure(dragDistance);
        float scale = 1.0f + dragDistance * 0.1f;
        effectRenderer.setScale(scale, scale, 1.0f);
    }
    @Override
    public void onTouchUp(float x, float y, float pressure) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                endDrag(x, y);
            }
        });

        requestRender();
    }

    /**
     * The unlock threshold is the y given to the constructor. Past it the effect runs out to
     * the screen diagonal in 400 ms; otherwise it falls back to zero in 300 ms.
     */
    private void endDrag(float x, float y) {
        // The next touch starts at the finger unless setIcon is called again.
        iconMode = false;
        dragDistance = (float) Math.hypot(x - startX, y - startY);
        // Strictly greater, so a release exactly at the threshold falls back; with threshold 300,
        // a distance of 50 animates from 50 to 0.
        if (dragDistance > unlockDistance) {
            Log.d("quilt lockscreen PixelateRenderer", "up() : UNLOCK, drag distance = " + dragDistance);
            animateUnlock();
        } else {
            Log.d("quilt lockscreen PixelateRenderer", "up() : CANCEL, drag distance = " + dragDistance);
            animateBack();
        }
    }

    private void animateBack() {
        dragHandler.setTiming(0, 300);
        dragHandler.setInterpolator(interpolator);
        // dragListener applies each step and the end of this run.
        dragHandler.start(dragDistance, 0);
    }

    private void animateUnlock() {
        soundPlayer.playSound(1);
        scrollHandler.setTiming(0, 400);
        scrollHandler.setInterpolator(interpolator);
        // Targets maxDistance, which stays zero until surfaceCreated has run.
        scrollHandler.start(dragDistance, maxDistance);
    }

    /**
     * Three frames after touch-down, unlocked is cleared and a listener that sets it true again is
     * registered with the Host; clearing animating makes this happen once per touch.
     */
    private void tickFrame() {
        if (animating) {
            frameCount++;
            if (frameCount >= 3) {
                unlocked = false;
                callback.addListener(new LockDragLayerEffect.Callback() {
                    @Override
                    public void onComplete() {
                        unlocked = true;
                    }
                });
                frameCount = 0;
                animating = false;
            }
        }
    }

    @Override
    public void surfaceCreated(EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);

        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        loadShaders();
        createBitmaps();

        // Uses the screen size from RenderUtils, not the surface size given to surfaceChanged.
        maxDistance = (float) Math.hypot(RenderUtils.getScreenWidth(context), RenderUtils.getScreenHeight(context));
        // The mesh pulse covers the same range as the unlock run, from the threshold to the
        // diagonal.
        lockRenderer.setPulseStart(unlockDistance);
        lockRenderer.setPulseEnd(maxDistance);
    }

    private void updateAnimation() {
        long now = System.currentTimeMillis();
        switch (mode) {
            case 1: {
                // Example: 175 ms after startTime, step is 0.5 and alpha 0.5; after 350 ms, mode
                // returns to 0 and reset hides everything, and until then requestRender keeps
                // frames coming.
                float step = (now - startTime) / 350.0f;
                if (step <= 1.0f) {
                    lockRenderer.setAlphaScale(1.0f - step);
                } else {
                    setMode(0);
                    reset();
                }
                requestRender();
                break;
            }
        }
    }

    private void applyPending() {
        // Texture creation waits for drawFrame, where the GL context is current.
        if (pendingLockImage) {
            pendingLockImage = false;
            Texture pending = new Texture(lockImage, false);
            lockRenderer.bindTexture(pending, true);
        }

        if (pendingIcon) {
            pendingIcon = false;
            iconRenderer.updateIcon(iconBitmap);
        }
    }

    private void renderIfActive() {
        // Counts handlers whose step() returns true; one is enough to request another frame.
        int needRender = 0;
        int count = inputHandlers.size();
        for (int i = 0; i < count; ++i) {
            needRender = inputHandlers.get(i).step() ? (needRender + 1) : needRender;
        }
        if (needRender > 0) {
            requestRender();
        }
    }

    @Override
    public void reset() {
        // Hides all three objects after the base reset, with each object checked for null.
        super.reset();
        if (lockRenderer != null) {
            lockRenderer.hide();
        }
        if (effectRenderer != null) {
            effectRenderer.hide();
        }

        if (iconRenderer != null) {
            iconRenderer.hide();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        soundPlayer.release();
    }

    private void updateIconScale() {
        // Steeper than the drag scale: at a dragDistance of 50 the sprite scales by 13.
        float scale = 1.0f + dragDistance * 0.25f;
        effectRenderer.setScale(scale, scale, 1.0f);
    }

    private void createBitmaps() {
        // 16 by 16 placeholders give each object a bound texture before real images arrive; a null
        // bitmap is only logged.
        Bitmap bitmap = RenderUtils.createBitmap(16, 16, Bitmap.Config.ARGB_8888,
                Color.TRANSPARENT);
        if (bitmap == null) {
            Log.e("quilt PixelateRenderer", "onSurfaceCreated() lockBitmap is null");
        } else {
            lockRenderer.setTexture(bitmap, true, true);
        }

        // Color.argb takes alpha first, so DEFAULT_COLOR is read with index 3 as alpha and indices
        // 0 to 2 as red, green and blue.
        Bitmap shortcutBitmap = RenderUtils.createBitmap(16, 16, Bitmap.Config.ARGB_8888,
                Color.argb(PixelateColor.DEFAULT_COLOR[3], PixelateColor.DEFAULT_COLOR[0], PixelateColor.DEFAULT_COLOR[1], PixelateColor.DEFAULT_COLOR[2]));
        if (shortcutBitmap == null) {
            Log.e("quilt PixelateRenderer", "onSurfaceCreated() shortcutBGBitmap is null");
        } else {
            effectRenderer.setTexture(shortcutBitmap, true, true);
        }

        Bitmap iconBlankBitmap = RenderUtils.createBitmap(16, 16, Bitmap.Config.ARGB_8888, Color.TRANSPARENT);
        if (iconBlankBitmap != null) {
            iconRenderer.setIconTexture(iconBlankBitmap, true);
        }
    }

    /**
     * Same check as setIcon uses.
     */
    public boolean isActive() {
        return isReady();
    }

    public void release() {

    }

}
