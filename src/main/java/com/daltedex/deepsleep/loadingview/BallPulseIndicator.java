/*
 * Draws three balls in a row whose sizes pulse in turn. Each animator writes its ball's scale into
 * scaleFloats and requests a redraw, and draw reads those scales on the next frame.
 */
package com.daltedex.deepsleep.loadingview;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class BallPulseIndicator extends Indicator {
    public static final float SCALE = 1.0F;

    private float[] scaleFloats = new float[]{SCALE, SCALE, SCALE};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = 4;
        // The row spans 6·radius + 2·spacing, which equals the smaller side; e.g. 100×100 gives
        // radius 92/6 ≈ 15.33.
        float radius = (Math.min(getWidth(), getHeight()) - circleSpacing * 2) / 6;
        // x is the first ball's center: at 100×100 it is 50 − (30.67 + 4) ≈ 15.33, putting the
        // centers at about 15.33, 50 and 84.67.
        float x = getWidth() / 2 - (radius * 2 + circleSpacing);
        float y = getHeight() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = x + radius * 2 * i + circleSpacing * i;
            // Translating before scaling shrinks each ball about its own center; save and restore
            // keep one ball's transform from carrying into the next.
            canvas.translate(translateX, y);
            canvas.scale(scaleFloats[i], scaleFloats[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }

    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            // Each ball goes 1 → 0.3 → 1 in 750 ms and repeats forever.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(SCALE, 0.3f, SCALE);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            // The start delay applies only before the first cycle, so the 120 ms steps persist as
            // phase offsets and the pulse moves left to right.
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
