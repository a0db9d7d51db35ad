/*
 * Stores progress clamped to 0-100 and redraws on each change. setProgressWithAnimation runs a
 * decelerating animator from the current value to the target, with each frame going through
 * setProgress. onDraw draws a faint full ring and, over it, a white arc whose sweep is 3.6 degrees
 * per percent.
 */
package com.daltedex.deepsleep.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A ring that fills clockwise from the top; progress is a percentage (0-100).
 */
public class CircleProgressbar extends View {
    private static final int DEFAULT_DURATION = 1000;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;
    private ValueAnimator mAnimator;

    public CircleProgressbar(Context context) {
        this(context, null);
    }

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp in pixels; both paints share it so the arc exactly covers the ring.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(stroke);
        mBackgroundPaint.setColor(0x33FFFFFF);
        mForegroundPaint.setStyle(Paint.Style.STROKE);
        mForegroundPaint.setStrokeWidth(stroke);
        mForegroundPaint.setStrokeCap(Paint.Cap.ROUND);
        mForegroundPaint.setColor(0xFFFFFFFF);
    }

    public float getProgress() {
        return mProgress;
    }

    private void setProgress(float progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressWithAnimation(float progress) {
        setProgressWithAnimation(progress, DEFAULT_DURATION);
    }

    public void setProgressWithAnimation(float progress, int duration) {
        // NaN or infinite targets are dropped, leaving progress and any running animation as they
        // are.
        if (Float.isNaN(progress) || Float.isInfinite(progress)) {
            return;
        }
        if (mAnimator != null) {
            // Cancelling first stops two animators from writing progress at once; the new one
            // starts from wherever the old one left it.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, progress);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(a -> setProgress((Float) a.getAnimatedValue()));
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the square by half the stroke so the stroke stays inside the view: a 100x80 view
        // at density 2 has a 6 px stroke and half 3, giving size 80 and rect 13,3 to 87,77.
        float half = mForegroundPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mRect.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(mRect, mBackgroundPaint);
        // -90 degrees is the top; 25 percent sweeps 90 degrees to the right side.
        canvas.drawArc(mRect, -90, 360 * mProgress / 100, false, mForegroundPaint);
    }
}
