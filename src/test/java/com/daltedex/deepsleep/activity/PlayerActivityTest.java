/*
 * Drives PlayerActivity under Robolectric. The tests cover the start intent sent to
 * AudioListenService, the countdown clock, the duration wheel, pause and resume, the fade on back,
 * the notification back path, a failed video download, and a missing track. Shared helpers build
 * tracks from SERVER.url(), read the clock digits, move the main looper's clock, and pop started
 * service intents. PlayerListActivityTest uses bean and idleFor too. Countdown changes are caught
 * as AudioServiceEvent posts on EventBus.
 */
package com.daltedex.deepsleep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.download.DownloadActionHelper;
import com.daltedex.deepsleep.service.AudioListenService;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.utils.AudioServiceEvent;
import com.daltedex.deepsleep.utils.PlayerEvent;
import com.daltedex.deepsleep.wheelview.WheelView;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_deepsleep.R;
import com.tordabex.matrix_sleep.AppTest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class PlayerActivityTest extends AppTest {

    /**
     * URLs are built under SERVER.url()/media/ with spaces turned into underscores. For example,
     * "Rain And Frogs" gives Rain_And_Frogs.mp3, .mp4 and _banner.png. With video false, the video
     * URL is the empty string.
     */
    static PlayerListBean.MusicsBean bean(String name, boolean video) {
        PlayerListBean.MusicsBean bean = new PlayerListBean.MusicsBean();
        bean.setTitle(name);
        bean.setMusic_url(SERVER.url() + "/media/" + name.replace(' ', '_') + ".mp3");
        bean.setVideo_url(video ? SERVER.url() + "/media/" + name.replace(' ', '_') + ".mp4" : "");
        bean.setBanner_url(SERVER.url() + "/media/" + name.replace(' ', '_') + "_banner.png");
        return bean;
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that becomes due.
     */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Joins only the visible digit views, so 30 minutes reads "3000" and the tick below reads
     * "1959".
     */
    static String clockText(View clock) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.current_time0, R.id.current_time1, R.id.current_time2, R.id.current_time3, R.id.current_time4}) {
            TextView digit = clock.findViewById(id);
            if (digit.getVisibility() == View.VISIBLE) sb.append(digit.getText());
        }
        return sb.toString();
    }

    /**
     * Returns the next service start recorded on the application and removes it, or null when none
     * is left.
     */
    static Intent nextServiceIntent() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * Empties the queue of service starts, so the first intent read later is the one this test's
     * activity sent.
     */
    static void drain() {
        while (nextServiceIntent() != null) ;
    }

    public static class DurationCatcher {
        final List<Integer> durations = new ArrayList<>();

        @Subscribe
        public void onEvent(AudioServiceEvent event) {
            durations.add(event.getCountDuration());
        }
    }

    @Test
    public void playerPlaysShowsVideoCountdownAndWheelAndFadesOut() {
        drain();
        PlayerListBean.MusicsBean bean = bean("Rain And Frogs", true);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                PlayerActivity.newIntent(app, null, bean, true)).setup();
        PlayerActivity activity = controller.get();

        Intent start = nextServiceIntent();
        assertEquals(AudioListenService.class.getName(), start.getComponent().getClassName());
        assertEquals("BGM_START", start.getAction());
        assertEquals("NORMAL_PLAY", start.getStringExtra("SERVICE_PLAY_TYPE"));
        // The track passed with the English name "Rain And Frogs" is held by the data provider and
        // shown with its Chinese title.
        assertEquals("雨和蛙鸣", AudioDataProvider.getInstance().getMusicsBean().getTitle());
        assertEquals("雨和蛙鸣", ((TextView) activity.findViewById(R.id.play_title_content)).getText().toString());
        View clock = activity.findViewById(R.id.clock_text_view);
        // The clock starts at 30:00.
        assertEquals("3000", clockText(clock));

        // the video is fetched first, then shown instead of the banner
        waitFor(() -> DownloadActionHelper.isVideoDownloaded(bean)
                && activity.findViewById(R.id.play_video_background).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.play_page_background).getVisibility());

        // the service's ticks move the clock
        EventBus.getDefault().post(new PlayerEvent().setCountTick(true).setDuration(30 * 60000).setCountDownLeftTime(20 * 60000));
        assertEquals("1959", clockText(clock));

        // the wheel: two rows up from 30 min is 60 min; select restarts the countdown with it
        clock.performClick();
        WheelView wheel = activity.findViewById(R.id.wheelview);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_pause_btn).getVisibility());
        // One row is a fifth of the wheel's height. The gesture goes down at y=200, moves up one
        // row and then a second row 50 ms apart, and lifts there. The 500 ms idle lets the wheel
        // come to rest before select is clicked.
        float row = wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200 - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 200 - 2 * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 200 - 2 * row, 0));
        idleFor(500);
        // The catcher is registered only around the select click, so it must get exactly one event
        // of 3,600,000 ms.
        DurationCatcher catcher = new DurationCatcher();
        EventBus.getDefault().register(catcher);
        activity.findViewById(R.id.play_select_view).performClick();
        EventBus.getDefault().unregister(catcher);
        assertEquals(List.of(60 * 60000), catcher.durations);
        assertEquals("RESUME_PLAY", nextServiceIntent().getStringExtra("SERVICE_PLAY_TYPE"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_pause_btn).getVisibility());

        // pause while playing, then resume
        activity.findViewById(R.id.iv_pause_btn).performClick();
        assertEquals("BGM_PAUSE", nextServiceIntent().getAction());
        // The pref is set by hand to "not playing", so the next click on the same button sends a
        // resume instead of a pause.
        PrefUtil.setKey("IS_BGM_PLAYING", false);
        activity.findViewById(R.id.iv_pause_btn).performClick();
        assertEquals("RESUME_PLAY", nextServiceIntent().getStringExtra("SERVICE_PLAY_TYPE"));

        // back fades out for a second, then closes
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back starts the fade but does not finish at once. The 1100 ms idle runs past the
        // one-second fade.
        assertFalse(activity.isFinishing());
        idleFor(1100);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void backWithTheWheelOpenClosesItAndKeepsTheControls() {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                PlayerActivity.newIntent(RuntimeEnvironment.getApplication(), null, bean("Moo", false), true)).setup();
        PlayerActivity activity = controller.get();
        activity.findViewById(R.id.clock_text_view).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With the wheel open, back makes the wheel INVISIBLE, not GONE, brings back the pause
        // button, and leaves the activity open.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wheelview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_pause_btn).getVisibility());
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void fromTheNotificationBackOpensHome() {
        // With From_Notification set, the toolbar back button finishes the player and starts
        // MainActivity.
        Intent intent = PlayerActivity.newIntent(RuntimeEnvironment.getApplication(), null, bean("Moo", false), false)
                .putExtra(PlayerActivity.From_Notification, true);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        activity.findViewById(R.id.play_toolbar_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void failedVideoDownloadToastsAndKeepsTheBanner() {
        PlayerListBean.MusicsBean bean = bean("Free Rock", true);
        // Only the video URL is changed, to a ".none" file. Its download is expected to fail, and
        // the banner must stay visible while the video view stays GONE.
        bean.setVideo_url(SERVER.url() + "/media/Free_Rock.none");
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                PlayerActivity.newIntent(RuntimeEnvironment.getApplication(), null, bean, true)).setup();
        PlayerActivity activity = controller.get();
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.download_fail_hint)));
        waitFor(() -> activity.findViewById(R.id.play_page_background).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.play_video_background).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutATrackThePlayerCloses() {
        // An intent with no track makes the player finish during setup.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)).setup();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
