/*
 * A frame layout whose two ready-made Runnables hide or show all its direct children and then
 * report to listener.
 */
package com.obvalix.common.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The host's drag layer, which holds the lock views. While an effect's GL view shows their
 * capture, the layer stops showing them; when the effect is done it shows them again. Each step
 * then tells listener.
 */
public class LockDragLayerEffect extends FrameLayout {

    public interface Callback {
        void onComplete();
    }

    /**
     * Must be set before either Runnable runs.
     */
    public Callback listener;

    public final Runnable addListenerRunnable = new Runnable() {
        @Override
        public void run() {
            // INVISIBLE keeps each child's layout space, so nothing moves when the children show
            // again.
            setLockViewsVisibility(View.INVISIBLE);
            listener.onComplete();
        }
    };

    public final Runnable removeListenerRunnable = new Runnable() {
        @Override
        public void run() {
            setLockViewsVisibility(View.VISIBLE);
            listener.onComplete();
        }
    };

    public LockDragLayerEffect(Context context) {
        super(context);
    }

    private void setLockViewsVisibility(int visibility) {
        // Only direct children change; deeper views keep their own visibility.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }
}
