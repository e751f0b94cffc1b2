/*
 * Drives a drawable from one repeating linear ValueAnimator over 0..1. Each frame stores the phase
 * and invalidates, and draw(Canvas) passes that phase to the subclass's draw(Canvas, float). Start
 * and stop go to the animator, while colour and alpha are only stored for subclasses to read.
 */
package com.brivoro.data.widget.loading.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A looping loading animation drawn in its bounds: {@link #draw(Canvas, float)} gets the phase of the
 * current cycle (0..1). ProgressBar starts it as its indeterminate drawable.
 */
public abstract class Sprite extends Drawable implements Animatable {

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float phase;
    private int alpha = 255;
    private int color = 0xFFFFFFFF;

    protected Sprite(long durationMillis) {
        animator.setDuration(durationMillis);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    protected abstract void draw(Canvas canvas, float phase);

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, phase);
    }

    @Override
    public void start() {
        // Calling start on a running ValueAnimator restarts it, so repeated starts would jump back
        // to phase 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        // cancel keeps the last phase, so a later redraw shows that frame.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha is not applied here; a subclass reads getAlpha when painting, as Circle does.
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
