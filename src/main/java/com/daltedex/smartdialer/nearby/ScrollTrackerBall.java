/*
 * Draws a pink circle crossed by a white vertical stripe, and spins the whole view with a rotation
 * animator at one linear turn per second until stopRoll cancels it.
 */
package com.daltedex.smartdialer.nearby;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** A striped ball that spins while a match is looked for. */
public class ScrollTrackerBall extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ObjectAnimator mRoll;

    public ScrollTrackerBall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRoll() {
        // The animator is created on the first call and reused by later calls.
        if (mRoll == null) {
            mRoll = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            mRoll.setDuration(1000);
            mRoll.setRepeatCount(ValueAnimator.INFINITE);
            mRoll.setInterpolator(new LinearInterpolator());
        }
        mRoll.start();
    }

    public void stopRoll() {
        if (mRoll != null) {
            // Cancelling leaves the view at whatever angle it had reached.
            mRoll.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a 200 by 100 view gives r = 50, a centred
        // circle, and a stripe about 16.7 wide spanning the full diameter.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        mPaint.setColor(0xFFF06292);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawRect(getWidth() / 2f - r / 6, getHeight() / 2f - r, getWidth() / 2f + r / 6, getHeight() / 2f + r, mPaint);
    }
}
