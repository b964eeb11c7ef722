/*
 * A from-to tween driven by polling: start() records the wall-clock time, and each step() computes
 * the value for that moment and pushes it to the listener.
 */
package com.obvalix.common.gl;

import android.view.animation.Interpolator;

/**
 * Moves a value from one number to another over a time, on the same clock as the renderer:
 * each step() reports where it is now.
 */
public class ValueAnimation {

    private final AnimationListener listener;
    private final AnimationValue animationValue = new AnimationValue();
    private Interpolator interpolator;
    private long delay;
    private long duration;
    private long startTime;
    private float from;
    private float to;
    private boolean running = false;

    public ValueAnimation(AnimationListener listener) {
        this.listener = listener;
    }

    public void setTiming(long delay, long duration) {
        this.delay = delay;
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void start(float from, float to) {
        this.from = from;
        this.to = to;
        // Restarts from from even while running; the first value arrives with the next step().
        startTime = System.currentTimeMillis();
        running = true;
    }

    /** Stops the animation without calling onAnimationEnd(). */
    public void cancel() {
        running = false;
    }

    /**
     * Reports the value for the time now; at the end calls onAnimationEnd() once.
     *
     * @return true while the animation runs
     */
    public boolean step() {
        if (!running) {
            return false;
        }
        // Example: delay 100 and duration 400, stepped 300 ms after start(): elapsed is 200 and
        // fraction 0.5, so a linear interpolator takes 0 to 10 through 5.
        long elapsed = System.currentTimeMillis() - startTime - delay;
        if (elapsed < 0) {
            return true;
        }
        // The float cast avoids integer division; fraction is capped at 1, so the last update uses
        // getInterpolation(1). setInterpolator() must already have run.
        float fraction = Math.min(1.0f, elapsed / (float) duration);
        animationValue.value = from + (to - from) * interpolator.getInterpolation(fraction);
        listener.onAnimationUpdate(animationValue);
        if (fraction < 1.0f) {
            return true;
        }
        // Cleared before onAnimationEnd(), so a listener that calls start() there keeps the
        // animation running.
        running = false;
        listener.onAnimationEnd();
        return false;
    }
}
