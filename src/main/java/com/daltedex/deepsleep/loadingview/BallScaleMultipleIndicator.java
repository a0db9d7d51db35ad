/*
 * Keeps one scale and one alpha per circle; six endless animators created in onCreateAnimators
 * write them, and draw reads them on the next invalidate.
 */
package com.daltedex.deepsleep.loadingview;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

/**
 * Three circles centred on each other that grow from nothing while fading out, one after another.
 */
public class BallScaleMultipleIndicator extends Indicator {
    float[] scaleFloats = new float[]{1, 1, 1};
    int[] alphaInts = new int[]{255, 255, 255};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The radius is half the width minus 4 px before scaling: width 100 gives 46, drawn as 23
        // at scale 0.5.
        float circleSpacing = 4;
        for (int i = 0; i < 3; i++) {
            // Setting the alpha per circle replaces the alpha that Indicator.draw applied from
            // setAlpha.
            paint.setAlpha(alphaInts[i]);
            canvas.save();
            canvas.scale(scaleFloats[i], scaleFloats[i], getWidth() / 2f, getHeight() / 2f);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f - circleSpacing, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Starts 200 ms apart stagger the circles by a fifth of their 1000 ms cycle.
        long[] delays = new long[]{0, 200, 400};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(0, 1);
            scaleAnim.setInterpolator(new LinearInterpolator());
            scaleAnim.setDuration(1000);
            // -1 repeats forever; the scale reaches 1 just as the alpha reaches 0, so a circle
            // vanishes at full size.
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            // index is captured per loop turn, so each listener writes only its own circle's slot.
            addUpdateListener(scaleAnim, animation -> {
                scaleFloats[index] = (float) animation.getAnimatedValue();
                postInvalidate();
            });
            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 0);
            alphaAnim.setInterpolator(new LinearInterpolator());
            alphaAnim.setDuration(1000);
            alphaAnim.setRepeatCount(-1);
            alphaAnim.setStartDelay(delays[i]);
            addUpdateListener(alphaAnim, animation -> {
                alphaInts[index] = (int) animation.getAnimatedValue();
                postInvalidate();
            });
            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }
}
