/*
 * Builds RIPPLE_COUNT full-size circle views in the constructor, each with scaleX, scaleY and
 * alpha animators that repeat without end from staggered start delays, and plays all of them in
 * one AnimatorSet. startRippleAnimation shows the circles and starts the set; stopRippleAnimation
 * ends it and hides them; mRunning turns repeated calls to either into no-ops.
 */
package com.daltedex.deepsleep.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Concentric circles that grow from the centre and fade out, one after another.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RIPPLE_COUNT = 3;
    private static final int DURATION = 3000;
    private static final float SCALE = 3.0f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<View> mRipples = new ArrayList<>();
    private AnimatorSet mAnimatorSet;
    private boolean mRunning;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x55FFFFFF);
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            View ripple = new RippleView(context);
            // Hidden until started, so they do not show full-size and opaque before the animators
            // set their values.
            ripple.setVisibility(INVISIBLE);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Inserting at index 0 keeps the circles below any child added later, such as children
            // inflated from XML.
            addView(ripple, 0, lp);
            mRipples.add(ripple);
            // The delays split one cycle evenly: with 3 ripples and 3000 ms they are 0, 1000 and
            // 2000 ms. The product is computed in long arithmetic.
            long delay = (long) i * DURATION / RIPPLE_COUNT;
            // Each circle grows from a third of its size to full size while fading from opaque to
            // clear.
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleX", 1f / SCALE, 1f), delay));
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleY", 1f / SCALE, 1f), delay));
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f), delay));
        }
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimatorSet.playTogether(animators);
    }

    private static ObjectAnimator repeating(ObjectAnimator animator, long delay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // RESTART snaps each circle back small and opaque at the start of every cycle instead of
        // shrinking it back.
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(DURATION);
        return animator;
    }

    public void startRippleAnimation() {
        if (mRunning) {
            return;
        }
        for (View ripple : mRipples) {
            ripple.setVisibility(VISIBLE);
        }
        mAnimatorSet.start();
        mRunning = true;
    }

    public void stopRippleAnimation() {
        if (!mRunning) {
            return;
        }
        mAnimatorSet.end();
        for (View ripple : mRipples) {
            ripple.setVisibility(INVISIBLE);
        }
        mRunning = false;
    }

    private class RippleView extends View {
        RippleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The circle fits the shorter side and is centred; the scale animators shrink it about
            // the view centre, the default pivot.
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        }
    }
}
