/*
 * Supplies the pixelate effect's parts to the lockscreen base: a lock sound, a
 * PixelateEffectContainer and a PixelateBridge. getEffectBridge stores the drag layer and gives
 * the renderer a Host callback. That callback works only after getEffectBridge has run, because
 * before then mLockDragLayerEffect is null.
 */
package com.obvalix.pixelate;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.obvalix.common.BaseLockscreen;
import com.obvalix.common.lockscreen.EffectContainer;
import com.obvalix.common.widget.EffectBridge;
import com.obvalix.common.widget.LockDragLayerEffect;
import com.obvalix.pixelate.effect.bridge.PixelateBridge;
import com.obvalix.pixelate.container.PixelateEffectContainer;
import com.obvalix.pixelate.render.PixelateRenderer;

public class PixelateLockscreen extends BaseLockscreen {

    private LockDragLayerEffect mLockDragLayerEffect;

    /**
     * Each method stores the callback in the drag layer's listener field and then posts the
     * matching runnable. The runnable runs later on the view's queue and reads the callback just
     * stored; removeListener also assigns the callback before posting.
     */
    private PixelateRenderer.Host mPixelateCallBack = new PixelateRenderer.Host() {
        @Override
        public void addListener(LockDragLayerEffect.Callback callback) {
            mLockDragLayerEffect.listener = callback;
            mLockDragLayerEffect.post(mLockDragLayerEffect.addListenerRunnable);
        }

        @Override
        public void removeListener(LockDragLayerEffect.Callback callback) {
            mLockDragLayerEffect.listener = callback;
            mLockDragLayerEffect.post(mLockDragLayerEffect.removeListenerRunnable);
        }
    };

    public PixelateLockscreen(Context applicationContext, Context hostContext) {
        super(applicationContext, hostContext);
    }

    public int getLockSoundResourceId() {
        return R.raw.mosaic_lock;
    }

    @Override
    public EffectContainer getEffectContainer(Context applicationContext, View anchorView, float startX, float startY, View rootView) {
        return new PixelateEffectContainer(applicationContext, anchorView, startX, startY, rootView);
    }

    @Override
    public EffectBridge getEffectBridge(LockDragLayerEffect lockDragLayerEffect, GLSurfaceView.Renderer renderer) {
        mLockDragLayerEffect = lockDragLayerEffect;
        PixelateBridge pixelateBridge = new PixelateBridge();
        // The cast throws ClassCastException if the renderer passed in is not a PixelateRenderer.
        PixelateRenderer pixelateRenderer = (PixelateRenderer) renderer;
        pixelateRenderer.setCallback(mPixelateCallBack);
        return pixelateBridge;
    }
}
