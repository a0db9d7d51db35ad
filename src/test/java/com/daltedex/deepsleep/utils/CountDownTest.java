/*
 * Runs a CountDown of 3500 ms with 1000 ms ticks through a pause and a resume and logs each
 * listener callback in order. It then checks the log, the time left at each stage, and that the
 * configured total is unchanged.
 */
package com.daltedex.deepsleep.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class CountDownTest extends AppTest {

    @Test
    public void ticksPausesWithoutLosingTimeAndFinishesAtZero() {
        List<String> calls = new ArrayList<>();
        CountDown countDown = new CountDown();
        countDown.setMillisInFuture(3500);
        countDown.setCountdownInterval(1000);
        countDown.setCountDownListener(new CountDown.CountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                calls.add("tick " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }

            @Override
            public void onStart() {
                calls.add("start");
            }
        });

        countDown.start();
        // After 1000 ms one tick has fired, so 2500 of the 3500 ms are left when the countdown is
        // paused.
        advance(1000);
        countDown.pause();
        advance(5000);
        assertTrue(countDown.isPause());
        assertEquals(2500, countDown.getCurrentMillisLeft());

        countDown.resume();
        advance(2000);
        assertEquals(500, countDown.getCurrentMillisLeft());
        advance(1000);

        // Resume reports the saved 2500 at once, and 1500 and 500 follow a second apart. The last
        // 500 ms end in finish, not a tick.
        assertEquals("[start, tick 3500, tick 2500, tick 2500, tick 1500, tick 500, finish]", calls.toString());
        assertEquals(0, countDown.getCurrentMillisLeft());
        assertEquals(3500, countDown.getMillisInFuture());
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
