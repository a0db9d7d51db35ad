/*
 * Tests the floating playback bubble of MainActivity and the player it reopens. State is driven
 * through the AudioDataProvider singleton and EventBus events, and started activities and service
 * intents are read through Robolectric shadows and PlayerActivityTest helpers.
 */
package com.daltedex.deepsleep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.ui.CircleProgressbar;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.utils.FloatingEvent;
import com.daltedex.deepsleep.utils.PlayerEvent;
import com.daltedex.module_deepsleep.R;
import com.tordabex.matrix_sleep.AppTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FloatingBubbleTest extends AppTest {

    /**
     * AudioDataProvider is a process-wide singleton, so the service flag and track are reset to
     * keep later tests from seeing playback.
     */
    @After
    public void stopPlayback() {
        AudioDataProvider.getInstance().setServiceOn(false);
        AudioDataProvider.getInstance().setMusicsBean(null);
    }

    @Test
    public void bubbleShowsWhilePlayingFollowsTheCountdownAndOpensThePlayer() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // No bubble exists before playback is marked as running.
        assertNull(activity.findViewById(R.id.iv_floating_view));

        PlayerListBean.MusicsBean bean = PlayerActivityTest.bean("Moo", false);
        AudioDataProvider.getInstance().setMusicsBean(bean);
        AudioDataProvider.getInstance().setServiceOn(true);
        EventBus.getDefault().post(new FloatingEvent().setShowFloating(true));
        // Found right after posting, so the bubble is added without idling the main looper.
        View bubble = activity.findViewById(R.id.iv_floating_view);
        assertNotNull(bubble);

        EventBus.getDefault().post(new PlayerEvent().setCountTick(true).setDuration(100000).setCountDownLeftTime(51000));
        // Idling 1100 ms leaves room for one second of countdown: 51000 ms left minus 1000 is
        // 50000 of the 100000 ms duration, the 50 the ring must show.
        PlayerActivityTest.idleFor(1100);
        CircleProgressbar ring = activity.findViewById(R.id.progress_bar);
        assertEquals(50f, ring.getProgress(), 0.01f);

        ((View) bubble.getParent()).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The default true makes a missing extra fail, so the intent must carry NEED_REFRESH as
        // false.
        assertFalse(player.getBooleanExtra(PlayerActivity.NEED_REFRESH, true));
        controller.pause().stop().destroy();
    }

    @Test
    public void playerReopenedFromTheBubblePausesOnTheFirstTap() {
        PlayerListBean.MusicsBean bean = PlayerActivityTest.bean("Moo", false);
        ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class,
                PlayerActivity.newIntent(RuntimeEnvironment.getApplication(), null, bean, true)).setup();
        AudioDataProvider.getInstance().setServiceOn(true);
        // Leaves the first player with Back while playback is marked on, before reopening it as
        // from the bubble.
        first.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PlayerActivityTest.idleFor(1100);
        first.pause().stop().destroy();

        // Discards service intents from the first player so the checks below see only the reopened
        // player's.
        PlayerActivityTest.drain();
        ActivityController<PlayerActivity> again = Robolectric.buildActivity(PlayerActivity.class,
                PlayerActivity.newIntent(RuntimeEnvironment.getApplication(), null, bean, false)).setup();
        // Reopening with the last newIntent argument false starts no service.
        assertNull(PlayerActivityTest.nextServiceIntent());
        again.get().findViewById(R.id.iv_pause_btn).performClick();
        // The first tap pauses instead of starting playback, since the service is still marked on.
        assertEquals("BGM_PAUSE", PlayerActivityTest.nextServiceIntent().getAction());
        again.pause().stop().destroy();
    }
}
