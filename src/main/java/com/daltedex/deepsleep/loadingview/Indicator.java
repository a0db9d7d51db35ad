/*
 * Subclasses supply draw(Canvas, Paint) and a list of animators. This base creates that list
 * lazily on the first start, attaches the listeners kept in mUpdateListeners, and exposes the
 * current bounds through getWidth and getHeight. Listeners call postInvalidate, which redraws
 * through invalidateSelf.
 */
package com.daltedex.deepsleep.loadingview;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A loading-animation drawable: subclasses draw one frame with the paint and create the animators
 * that change what they draw.
 */
public abstract class Indicator extends Drawable implements Animatable {
    /**
     * One anti-aliased paint is shared by every draw, with a white fill until setColor.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Listeners live here, apart from the animators, because stop strips them from the animators
     * and start must attach them again.
     */
    private final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> mUpdateListeners = new HashMap<>();
    private ArrayList<ValueAnimator> mAnimators;
    private int mAlpha = 255;
    /**
     * Empty until bounds are set, so the width and height read 0 before then.
     */
    private Rect mDrawBounds = new Rect();

    public Indicator() {
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    @Override
    public void draw(Canvas canvas) {
        // The stored alpha is reapplied before each frame because subclasses may change the
        // paint's alpha while drawing.
        mPaint.setAlpha(mAlpha);
        draw(canvas, mPaint);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (mAnimators == null) {
            mAnimators = onCreateAnimators();
        }
        // Checked after creation, so a second start while running does nothing.
        if (isStarted()) {
            return;
        }
        for (ValueAnimator animator : mAnimators) {
            ValueAnimator.AnimatorUpdateListener listener = mUpdateListeners.get(animator);
            if (listener != null) {
                // Reattached on every start because stop removed all update listeners.
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (mAnimators == null) {
            return;
        }
        for (ValueAnimator animator : mAnimators) {
            if (animator.isStarted()) {
                // Listeners are removed first: end jumps to the final value and would otherwise
                // push it into the drawing state.
                animator.removeAllUpdateListeners();
                animator.end();
            }
        }
    }

    /**
     * Judges by the first animator only; an empty list counts as not started.
     */
    private boolean isStarted() {
        for (ValueAnimator animator : mAnimators) {
            return animator.isStarted();
        }
        return false;
    }

    @Override
    public boolean isRunning() {
        if (mAnimators == null) {
            return false;
        }
        for (ValueAnimator animator : mAnimators) {
            return animator.isRunning();
        }
        return false;
    }

    /**
     * The listener is attached when the indicator starts and dropped when it stops.
     */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        mUpdateListeners.put(animator, listener);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Takes a copy, so later changes to the rect passed in do not move the drawing area.
        mDrawBounds = new Rect(bounds);
    }

    public int getWidth() {
        return mDrawBounds.width();
    }

    public int getHeight() {
        return mDrawBounds.height();
    }

    public void postInvalidate() {
        invalidateSelf();
    }
}
