/*
 * Turns the parent's scaled circles into stroked outlines that grow and fade on a staggered loop.
 * For each of three rings it pairs a scale animator and an alpha animator with the same duration,
 * interpolator and delay, so the two stay in lockstep. Their values go into the inherited
 * scaleFloats and alphaInts before each redraw request.
 */
package com.daltedex.deepsleep.loadingview;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public class BallScaleRippleMultipleIndicator extends BallScaleMultipleIndicator {
    @Override
    public void draw(Canvas canvas, Paint paint) {
        // These paint settings are not reset, so they stay on the paint after draw returns.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        super.draw(canvas, paint);
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
         long[] delays = new long[]{0, 200, 400};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            // Scale runs linearly from 0 to 1 each second, so each ring starts at zero size.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(0f, 1f);
            scaleAnim.setInterpolator(new LinearInterpolator());
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scaleFloats[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            // Delays of 0, 200 and 400 ms space the rings a fifth of the 1000 ms cycle apart; the
            // delay applies only once, so the spacing persists across repeats.
            scaleAnim.setStartDelay(delays[i]);

            ValueAnimator alphaAnim = ValueAnimator.ofInt(0, 255);
            alphaAnim.setInterpolator(new LinearInterpolator());
            alphaAnim.setDuration(1000);
            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            addUpdateListener(alphaAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alphaInts[index] = (int) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            alphaAnim.setStartDelay(delays[i]);

            // Six animators result, ordered scale then alpha for each ring.
            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }
}
