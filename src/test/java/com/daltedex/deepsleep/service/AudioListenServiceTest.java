/*
 * Drives the background music service through the intents the app's own helpers queue. start
 * delivers them with a single ServiceController, player reads the service's private MediaPlayer by
 * reflection, and every PlayerEvent posted on the EventBus is collected. The tests cover streaming
 * while saving, pause and resume at the same position, the sleep timer, audio focus, an incoming
 * call and switching tracks. The controller is created by the first start call and destroyed in
 * tearDown.
 */
package com.daltedex.deepsleep.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.daltedex.deepsleep.CoreTest;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.download.DownloadActionHelper;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.utils.AudioServiceEvent;
import com.daltedex.deepsleep.utils.BgmUtils;
import com.daltedex.deepsleep.utils.PlayerEvent;
import com.daltedex.dialer.base.pref.PrefUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioListenServiceTest extends CoreTest {
    /**
     * Copy-on-write, so events posted from other threads can be added while a test streams over
     * the list.
     */
    private final List<PlayerEvent> mEvents = new CopyOnWriteArrayList<>();
    private Application mApp;
    private ServiceController<AudioListenService> mController;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Every data source reports 600000 ms as its length and no preparation delay, so the
        // shadow player is prepared at once for any URL or file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        shadowOf((AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        // Registered before each test so events from the first start are captured; tearDown
        // unregisters it so later tests do not receive them.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (mController != null) {
            mController.destroy();
        }
    }

    @Subscribe
    public void onEvent(PlayerEvent event) {
        mEvents.add(event);
    }

    @Test
    public void streamsTheTrackWhileSavingItAndPausesAndResumesWhereItStopped() throws Exception {
        // Banner track 2 starts out streamed; the last step shows that once it is saved, the next
        // start plays the file instead.
        PlayerListBean.MusicsBean bean = loadList().getBanner_top().getTopBeans().get(2);
        AudioDataProvider.getInstance().setMusicsBean(bean);
        start("NORMAL_PLAY");

        waitFor(() -> player() != null && player().isPlaying());
        // The track is saved while it plays; waiting for the file here lets the last step check
        // playback from it.
        waitFor(() -> DownloadActionHelper.isMusicDownloaded(bean));
        assertTrue(PrefUtil.getKeyBoolean("IS_BGM_PLAYING", false));
        advance(3);
        assertTrue(mEvents.stream().anyMatch(PlayerEvent::isNormalPlaying));
        assertTrue(mEvents.stream().anyMatch(e -> e.isCountTick() && e.getDuration() == 1800500));
        assertTrue(AudioDataProvider.getInstance().isMusicPlaying());

        BgmUtils.pauseAudioListenService(mApp);
        // pauseAudioListenService only queues an intent on the shadow; it reaches the running
        // service when passed to startCommand here.
        mController.withIntent(nextServiceIntent()).startCommand(0, 2);
        // Recorded before time advances, so the resume check can show the position did not move
        // while paused.
        int stoppedAt = player().getCurrentPosition();
        advance(2);
        assertFalse(player().isPlaying());
        assertFalse(PrefUtil.getKeyBoolean("IS_BGM_PLAYING", true));
        assertTrue(mEvents.get(mEvents.size() - 1).isPauseByCountDownPause());

        start("RESUME_PLAY");
        assertTrue(player().isPlaying());
        // RESUME_PLAY continues from the paused position rather than restarting the track.
        assertEquals(stoppedAt, player().getCurrentPosition());

        // The next start plays the downloaded file, no longer the stream.
        start("NORMAL_PLAY");
        waitFor(() -> player().isPlaying());
        assertEquals(DataSource.toDataSource(DownloadActionHelper.getMusicFile(bean.getTitle()).getPath()),
                shadowOf(player()).getDataSource());
    }

    @Test
    public void theSleepTimerPausesAndFocusGainDoesNotRestartIt() throws Exception {
        AudioDataProvider.getInstance().setMusicsBean(loadList().getBanner_top().getTopBeans().get(0));
        start("NORMAL_PLAY");
        waitFor(() -> player() != null && player().isPlaying());

        // Posts a 2000 ms countdown on the bus; advancing four seconds lets it run out.
        EventBus.getDefault().post(new AudioServiceEvent().setCountDuration(2000));
        advance(4);

        assertFalse(player().isPlaying());
        assertTrue(mEvents.stream().anyMatch(PlayerEvent::isPauseByCountDownFinish));
        // Focus gain after the timer pause must not resume playback, unlike after the transient
        // focus loss in the next test.
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(player().isPlaying());
    }

    @Test
    public void focusLossAndARingingCallPauseIt() throws Exception {
        AudioDataProvider.getInstance().setMusicsBean(loadList().getBanner_top().getTopBeans().get(0));
        start("NORMAL_PLAY");
        waitFor(() -> player() != null && player().isPlaying());

        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player().isPlaying());
        focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player().isPlaying());

        // The broadcast comes first and is idled, and only then is the call state changed, so the
        // ringing change happens after the broadcast has been handled.
        mApp.sendBroadcast(new Intent(AudioListenService.LISTEN_TO_PHONE_STATE));
        idle();
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        idle();
        assertFalse(player().isPlaying());
    }

    @Test
    public void aStartWithoutATypeKeepsPlayingAndAnotherStreamedTrackStopsTheFirstStream() throws Exception {
        List<PlayerListBean.MusicsBean> beans = loadList().getBanner_top().getTopBeans();
        AudioDataProvider.getInstance().setMusicsBean(beans.get(0));
        start("NORMAL_PLAY");
        waitFor(() -> player() != null && player().isPlaying());
        // Reads the private mMusicService field, which holds the object for the first stream.
        Field stream = AudioListenService.class.getDeclaredField("mMusicService");
        stream.setAccessible(true);
        Object first = stream.get(mController.get());
        assertNotNull(first);

        // BGM_START with no SERVICE_PLAY_TYPE extra must leave the current track playing.
        mController.withIntent(new Intent("BGM_START")).startCommand(0, 2);
        assertTrue(player().isPlaying());

        AudioDataProvider.getInstance().setMusicsBean(beans.get(1));
        start("NORMAL_PLAY");
        // The first stream object's private mStopped flag shows that the second NORMAL_PLAY
        // stopped it.
        Field stopped = first.getClass().getDeclaredField("mStopped");
        stopped.setAccessible(true);
        assertTrue((Boolean) stopped.get(first));
    }

    /**
     * Queues a start with the given play type through BgmUtils, then delivers that intent. The
     * first call builds and creates the service with start id 1, and later calls reuse the same
     * controller with start id 3. idle then runs what the start posted.
     */
    private void start(String type) {
        BgmUtils.startAudioListenService(mApp, type);
        Intent intent = nextServiceIntent();
        if (mController == null) {
            mController = Robolectric.buildService(AudioListenService.class, intent).create().startCommand(0, 1);
        } else {
            mController.withIntent(intent).startCommand(0, 3);
        }
        idle();
    }

    /**
     * Takes started services off the queue until one is addressed to AudioListenService, dropping
     * intents for other services started along the way.
     */
    private Intent nextServiceIntent() {
        Intent intent;
        do {
            intent = shadowOf(mApp).getNextStartedService();
        } while (!AudioListenService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /**
     * Returns the service's private mBgmPlayer, which may be null before the service sets a
     * player; reflection errors become assertion failures.
     */
    private MediaPlayer player() {
        try {
            Field field = AudioListenService.class.getDeclaredField("mBgmPlayer");
            field.setAccessible(true);
            return (MediaPlayer) field.get(mController.get());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The listener from the service's last focus request, called directly to simulate focus
     * changes.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener() {
        return shadowOf((AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
    }

    /**
     * Runs main looper tasks that fall due within the given number of seconds, moving posted
     * timers forward.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
