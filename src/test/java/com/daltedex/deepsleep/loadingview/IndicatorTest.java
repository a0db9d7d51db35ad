/*
 * Runs each loading indicator against a counting Drawable.Callback to check three things. Starting
 * it must make it invalidate itself repeatedly as the main looper runs, it must draw into a real
 * canvas at the set bounds, and stopping it must end the redraws.
 */
package com.daltedex.deepsleep.loadingview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class IndicatorTest extends AppTest {

    @Test
    public void indicatorsDrawAndRedrawWhileTheyAnimate() {
        for (Indicator indicator : new Indicator[]{new BallPulseIndicator(), new BallScaleRippleMultipleIndicator()}) {
            AtomicInteger redraws = new AtomicInteger();
            // Only invalidations are counted; schedule and unschedule requests are ignored.
            Drawable.Callback callback = new Drawable.Callback() {
                @Override
                public void invalidateDrawable(Drawable who) {
                    redraws.incrementAndGet();
                }

                @Override
                public void scheduleDrawable(Drawable who, Runnable what, long when) {
                }

                @Override
                public void unscheduleDrawable(Drawable who, Runnable what) {
                }
            };
            indicator.setCallback(callback);
            indicator.setBounds(0, 0, 120, 40);
            indicator.start();
            // 500 ms of idle looper time runs the animation; more than 10 invalidations shows it
            // keeps redrawing rather than drawing once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue(redraws.get() > 10);
            // The bitmap matches the 120 by 40 bounds, so drawing uses the same size the indicator
            // was laid out for.
            indicator.draw(new Canvas(Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888)));

            indicator.stop();
            int stopped = redraws.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // At most one invalidation is allowed after stop.
            assertTrue(redraws.get() <= stopped + 1);
        }
    }
}
