/*
 * Tests the lock-screen players BesidesSMActivity and ScreenLockActivity, which read the current
 * track from the AudioDataProvider singleton and update from EventBus PlayerEvents. The checks
 * cover the shown track, clock, date and countdown, how a tap on the ripple picks play or pause,
 * the swipe that closes the screen, timers stopping on destroy, the banner bitmap staying out of
 * Glide's pool, the go-next button, and closing at once when no track is set.
 */
package com.daltedex.deepsleep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.utils.PlayerEvent;
import com.daltedex.deepsleep.utils.TimeUtils;
import com.daltedex.module_deepsleep.R;
import com.tordabex.matrix_sleep.AppTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LockScreenTest extends AppTest {

    /**
     * Resets the singleton so each test starts with no track and nothing playing;
     * lockScreensCloseWithoutATrack relies on this.
     */
    @After
    public void noTrack() {
        AudioDataProvider.getInstance().setMusicsBean(null);
        AudioDataProvider.getInstance().setMusicPlaying(false);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void lockScreenPlayerShowsTrackClockAndCountdownAndControlsPlayback() {
        AudioDataProvider.getInstance().setMusicsBean(PlayerActivityTest.bean("Moo", false));
        ActivityController<BesidesSMActivity> controller = Robolectric.buildActivity(BesidesSMActivity.class).setup();
        BesidesSMActivity activity = controller.get();
        // The name shown for the Moo test bean.
        assertEquals("哞哞声", text(activity, R.id.tv_music_name));
        assertEquals(TimeUtils.getHHmm(), text(activity, R.id.time));
        assertEquals(TimeUtils.getDate(), text(activity, R.id.date));

        EventBus.getDefault().post(new PlayerEvent().setCountTick(true).setDuration(600000).setCountDownLeftTime(300000));
        // 300000 ms left is 05:00, yet 04:59 is expected: the label shows one second less than the
        // posted time.
        assertEquals("04:59", text(activity, R.id.tv_left_time));

        PlayerActivityTest.drain();
        activity.findViewById(R.id.rippleBackground).performClick();
        // With nothing playing, a tap on the ripple asks the service to play, with SLEEP_PLAY as
        // its play type extra.
        assertEquals("SLEEP_PLAY", PlayerActivityTest.nextServiceIntent().getStringExtra("SERVICE_PLAY_TYPE"));
        AudioDataProvider.getInstance().setMusicPlaying(true);
        activity.findViewById(R.id.rippleBackground).performClick();
        // Once the provider says music is playing, the same tap sends the BGM_PAUSE action
        // instead.
        assertEquals("BGM_PAUSE", PlayerActivityTest.nextServiceIntent().getAction());

        // a right swipe of half the screen closes it
        int half = activity.getResources().getDisplayMetrics().widthPixels / 2;
        // The swipe starts at x 10, y 300, and the moves below are offset from that x.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + half / 2, 300, 0));
        // A quarter of the screen width is not enough.
        assertFalse(activity.isFinishing());
        activity.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10 + half, 300, 0));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aLockScreenDestroyedWithoutFinishingStopsItsClockAndArrows() {
        AudioDataProvider.getInstance().setMusicsBean(PlayerActivityTest.bean("Moo", false));
        ActivityController<BesidesSMActivity> controller = Robolectric.buildActivity(BesidesSMActivity.class).setup();
        BesidesSMActivity activity = controller.get();
        // The controller destroys the activity without finish, so isFinishing stays false and only
        // the destroy path can stop the timers.
        controller.pause().stop().destroy();
        assertFalse(activity.isFinishing());
        TextView time = activity.findViewById(R.id.time);
        // A blank clock text and distinct arrow alphas of 0.1, 0.2 and 0.3 make any later update
        // visible.
        time.setText("");
        ImageView[] arrows = {activity.findViewById(R.id.iv_go_next_1), activity.findViewById(R.id.iv_go_next_2),
                activity.findViewById(R.id.iv_go_next_3)};
        for (int i = 0; i < 3; i++) {
            arrows[i].setAlpha(0.1f * (i + 1));
        }
        // 3.6 s of idling would let any clock update or arrow animation still scheduled run.
        PlayerActivityTest.idleFor(3600);
        assertEquals("", time.getText().toString());
        for (int i = 0; i < 3; i++) {
            assertEquals(0.1f * (i + 1), arrows[i].getAlpha(), 0.001f);
        }
    }

    @Test
    public void theBannerShownIsNotHandedBackToGlide() {
        AudioDataProvider.getInstance().setMusicsBean(PlayerActivityTest.bean("Moo", false));
        ActivityController<BesidesSMActivity> besides = Robolectric.buildActivity(BesidesSMActivity.class).setup();
        assertBannerKept(besides.get());
        besides.pause().stop().destroy();
        ActivityController<ScreenLockActivity> lock = Robolectric.buildActivity(ScreenLockActivity.class).setup();
        assertBannerKept(lock.get());
        lock.pause().stop().destroy();
    }

    private static void assertBannerKept(android.app.Activity activity) {
        ImageView background = activity.findViewById(R.id.iv_besides_bg);
        // Glide loads the banner asynchronously, so the test waits until a bitmap drawable is set,
        // then idles again so queued main-thread work runs before the checks.
        waitFor(() -> background.getDrawable() instanceof BitmapDrawable);
        idle();
        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertFalse(shown.isRecycled());
        // A pool holding the shown bitmap could return it for this size and config, so getting a
        // different object shows it was not handed back.
        assertNotSame(shown, Glide.get(activity).getBitmapPool().get(shown.getWidth(), shown.getHeight(), shown.getConfig()));
    }

    @Test
    public void goNextOpensHome() {
        AudioDataProvider.getInstance().setMusicsBean(PlayerActivityTest.bean("Moo", false));
        ActivityController<BesidesSMActivity> controller = Robolectric.buildActivity(BesidesSMActivity.class).setup();
        controller.get().findViewById(R.id.btn_go_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void lockScreensCloseWithoutATrack() {
        ActivityController<BesidesSMActivity> besides = Robolectric.buildActivity(BesidesSMActivity.class).setup();
        // With no track set, because of the reset after each test, the screen finishes during
        // setup.
        assertTrue(besides.get().isFinishing());
        besides.pause().stop().destroy();
        ActivityController<ScreenLockActivity> lock = Robolectric.buildActivity(ScreenLockActivity.class).setup();
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy();
    }

    @Test
    public void screenLockActivityHostsTheLockScreenPlayer() {
        AudioDataProvider.getInstance().setMusicsBean(PlayerActivityTest.bean("Moo", false));
        ActivityController<ScreenLockActivity> controller = Robolectric.buildActivity(ScreenLockActivity.class).setup();
        ScreenLockActivity activity = controller.get();
        assertEquals("哞哞声", text(activity, R.id.tv_music_name));
        // A countdown that has ended shows 00:00.
        EventBus.getDefault().post(new PlayerEvent().setPauseByCountDownFinish(true));
        assertEquals("00:00", text(activity, R.id.tv_left_time));
        PlayerActivityTest.drain();
        activity.findViewById(R.id.rippleBackground).performClick();
        // Nothing is marked playing here, so the tap requests playback just as on
        // BesidesSMActivity.
        assertEquals("SLEEP_PLAY", PlayerActivityTest.nextServiceIntent().getStringExtra("SERVICE_PLAY_TYPE"));
        controller.pause().stop().destroy();
    }
}
