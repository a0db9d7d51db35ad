/*
 * Scales the drawable to cover the view, enlarged by ZOOM, through the image matrix, and shifts it
 * by mPanFraction of the spare width or height. updateMatrix rebuilds the matrix whenever the
 * drawable, the size or the fraction changes. startPanning animates the fraction toward 1 and back
 * without end; stopPanning cancels but keeps the fraction, so a later start resumes from it.
 */
package com.daltedex.deepsleep.pinningview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Background image that slowly pans back and forth across the part of the picture that does not
 * fit the view (the image is scaled to cover the view, slightly enlarged).
 */
public class PanningView extends ImageView {
    /**
     * Enlarging past the cover scale leaves spare picture on both axes, so the axis that does not
     * pan can be centred.
     */
    private static final float ZOOM = 1.2f;
    private static final long PAN_DURATION = 30000;
    private final Matrix mMatrix = new Matrix();
    private ValueAnimator mAnimator;
    private float mPanFraction;

    public PanningView(Context context) {
        this(context, null);
    }

    public PanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    public void startPanning() {
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mPanFraction, 1f);
        // Duration is cut to the distance left: at fraction 0.5 the first run lasts 15001 ms, and
        // the extra 1 ms keeps it above zero when the fraction is already 1. Later reversed swings
        // also run between this start value and 1.
        mAnimator.setDuration((long) (PAN_DURATION * (1f - mPanFraction)) + 1);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(a -> {
            mPanFraction = (Float) a.getAnimatedValue();
            updateMatrix();
        });
        mAnimator.start();
    }

    public void stopPanning() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * Stops the animation and lets go of the drawable.
     */
    public void onCleanUp() {
        stopPanning();
        super.setImageDrawable(null);
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        float scale = Math.max(vw / dw, vh / dh) * ZOOM;
        // Example: a 1000x1000 drawable in a 1000x500 view gets scale 1.2, so it is drawn 1200 px
        // square with extraX 200 and extraY 700; it pans up to 700 px vertically and sits 100 px
        // left.
        float extraX = dw * scale - vw, extraY = dh * scale - vh;
        mMatrix.setScale(scale, scale);
        // Pans along the axis with the most spare picture.
        if (extraX >= extraY) {
            mMatrix.postTranslate(-extraX * mPanFraction, -extraY / 2);
        } else {
            mMatrix.postTranslate(-extraX / 2, -extraY * mPanFraction);
        }
        setImageMatrix(mMatrix);
    }
}
