/*
 * Plays one looping background track in a started service, driven by BGM_START and BGM_PAUSE
 * intents, audio-focus changes and incoming calls. onStartCommand picks the track from
 * AudioDataProvider and calls startBgm, which either resumes the existing MediaPlayer or builds a
 * new one from the downloaded file or, failing that, from a local streaming server. Once a player
 * is prepared, it loops the track and starts a thirty-minute countdown whose finish pauses
 * playback. It also starts a one-second loop that reports player state over EventBus as
 * PlayerEvent. The player, the timers, bgmStopPosition and isPauseByHand are shared by all these
 * paths, and onDestroy tears them down.
 */
package com.daltedex.deepsleep.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.deepsleep.activity.PlayerActivity;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.download.DownloadActionHelper;
import com.daltedex.deepsleep.localserver.MusicDownloadAndPlayService;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.utils.AudioServiceEvent;
import com.daltedex.deepsleep.utils.CountDown;
import com.daltedex.deepsleep.utils.FloatingEvent;
import com.daltedex.deepsleep.utils.PlayerEvent;
import com.daltedex.deepsleep.utils.SleepMusicNotification;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.stat.StatRecorder;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioListenService extends Service {
    /**
     * Same string as TelephonyManager.ACTION_PHONE_STATE_CHANGED; PlayReceiver reacts to it by
     * starting call-state listening.
     */
    public static final String LISTEN_TO_PHONE_STATE = "android.intent.action.PHONE_STATE";
    private MyOnAudioFocusChangeListener mListener;
    private AudioManager mAm;
    private MediaPlayer mBgmPlayer;
    /**
     * Playback position in ms, saved on each pause or ringing call; startBgm(false) seeks back to
     * it.
     */
    private int bgmStopPosition = 0;
    private PlayReceiver mPlayReceiver;

    private MusicDownloadAndPlayService mMusicService;
    private Handler mMainHandler;
    /**
     * Track currently loaded; it is kept across BGM_START intents whose play type is missing or
     * unknown.
     */
    private PlayerListBean.MusicsBean mLocalBean;

    /**
     * Default timer length, 30 min = 1,800,000 ms; both timers are started with this plus 500,
     * i.e. 1,800,500 ms.
     */
    private int duration = 1000 * 60 * 30;
    /**
     * Tick period of both timers, 1,000 ms.
     */
    private int interval = 1 * 1000;
    private CountDown mCountDown;
    private Handler mLoopHandler;
    /**
     * Set by BGM_PAUSE and by the countdown finishing, and cleared by startBgm; while it is set,
     * regaining audio focus does not restart playback.
     */
    private boolean isPauseByHand = false;
    /**
     * Second timer, started alongside mCountDown with the same length.
     */
    private CountDown mAdDown;


    @Override
    public void onCreate() {
        // Needed for onEvent to receive AudioServiceEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        AudioDataProvider.getInstance().setServiceOn(true);
        EventBus.getDefault().post(new FloatingEvent().setShowFloating(true));
        mAm = (AudioManager) getApplicationContext().getSystemService(Context
            .AUDIO_SERVICE);
        mListener = new MyOnAudioFocusChangeListener();
        mPlayReceiver = new PlayReceiver();
        // Both handlers bind to the looper of the thread running onCreate, the main thread for a
        // service, so posted work runs there.
        mMainHandler = new Handler();
        mLoopHandler = new Handler();

        // CLOSE_SYSTEM_DIALOGS broadcasts are delivered too, but PlayReceiver acts only on
        // PHONE_STATE.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LISTEN_TO_PHONE_STATE);
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(mPlayReceiver, filter);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        mAm.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("BGM_START")) {
                    // Logged before mLocalBean changes, so the time is charged to the previous
                    // track.
                    recordPlayingTime();
                    String playType = intent.getStringExtra("SERVICE_PLAY_TYPE");
                    if (!TextUtils.isEmpty(playType)) {
                        if (playType.equals("NORMAL_PLAY")) {
                            mLocalBean = AudioDataProvider.getInstance().getMusicsBean();
                        } else if (playType.equals("RESUME_PLAY")) {
                            mLocalBean = AudioDataProvider.getInstance().getMusicsBean();
                        } else if (playType.equals("WAKE_UP_PLAY")) {
                            mLocalBean = AudioDataProvider.getInstance().getWakeBean();
                        } else if (playType.equals("SLEEP_PLAY")) {
                            mLocalBean = AudioDataProvider.getInstance().getDefaultBean();
                        }
                    }
                    // Written back so the provider's current track matches what plays; with no
                    // track nothing starts.
                    if (mLocalBean != null) {
                        AudioDataProvider.getInstance().setMusicsBean(mLocalBean);
                        // RESUME_PLAY, like an unknown or missing type, passes false. It keeps the
                        // current player and timers and seeks back to bgmStopPosition. The other
                        // types cancel both timers and rebuild the player.
                        startBgm("NORMAL_PLAY".equals(playType) || "WAKE_UP_PLAY".equals(playType) || "SLEEP_PLAY".equals(playType));
                    }
                } else if (action.equals("BGM_PAUSE")) {
                    // Marks the pause as manual so a later AUDIOFOCUS_GAIN won't resume it.
                    isPauseByHand = true;
                    pauseBgm();
                    if (mCountDown != null) {
                        mCountDown.pause();
                    }
                }
            }
        }
        // The base call invokes onStart, so focus is requested only after the command's track and
        // player work is done.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Elapsed time is total minus remaining, e.g. 1,800,500 − 1,200,500 = 600,000 ms (ten
     * minutes). Nothing is recorded before a prepared player has created mCountDown.
     */
    private void recordPlayingTime() {
        if (mCountDown != null && mLocalBean != null) {
            long playingTime = mCountDown.getMillisInFuture() - mCountDown.getCurrentMillisLeft();
            Log.d("playingTime", "title:" + mLocalBean.getTitle() + "|playingTime: " + playingTime);
            HashMap<String, Object> records = new HashMap<>();
            records.put("key_song_playing_title", mLocalBean.getTitle());
            records.put("key_song_playing_time", playingTime);
            StatRecorder.record("path_matrix_sleep", records);
        }
    }

    /**
     * Same elapsed-time calculation as recordPlayingTime, recorded as a pause together with the
     * wall-clock time of the pause.
     */
    private void recordPauseTime() {
        if (mCountDown != null && mLocalBean != null) {
            long pauseTime = mCountDown.getMillisInFuture() - mCountDown.getCurrentMillisLeft();
            Log.d("playPauseTime", "title:" + mLocalBean.getTitle() + "|playingTime: " + pauseTime);
            HashMap<String, Object> records = new HashMap<>();
            records.put("key_song_pause_title", mLocalBean.getTitle());
            records.put("key_song_pause_time", pauseTime);
            records.put("key_song_pause_cur_time", System.currentTimeMillis());
            StatRecorder.record("path_matrix_sleep", records);
        }

    }

    @Override
    public void onDestroy() {
        // Must run before mCountDown is cancelled and cleared below, since it reads the timer.
        recordPlayingTime();
        setHadesLs(true);
        AudioDataProvider.getInstance().setMusicPlaying(false);
        AudioDataProvider.getInstance().setServiceOn(false);
        // Stops any local streaming server started by downloadWhilePlay.
        if (mMusicService != null) {
            mMusicService.stop();
            mMusicService = null;
        }
        if (mBgmPlayer != null) {
            mBgmPlayer.stop();
            mBgmPlayer.reset();
            mBgmPlayer.release();
            mBgmPlayer = null;
        }
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
        if (mAdDown != null) {
            mAdDown.cancel();
            mAdDown = null;
        }
        // Stops the once-per-second status loop so it does not run after destruction.
        mLoopHandler.removeCallbacks(mLoopRunnable);
        EventBus.getDefault().unregister(this);
        if (mPlayReceiver != null) {
            unregisterReceiver(mPlayReceiver);
        }
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mAm.abandonAudioFocus(mListener);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    // 收到电话状态广播后开始监听通话状态
    class PlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(LISTEN_TO_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Service.TELEPHONY_SERVICE);
                // From here call-state changes reach mPhoneStateListener.
                tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    /**
     * Only CALL_STATE_RINGING is handled: it saves the position and pauses, but leaves the
     * countdown and isPauseByHand unchanged, so a later focus gain can resume from
     * bgmStopPosition.
     */
    final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (mBgmPlayer != null && mBgmPlayer.isPlaying()) {
                        bgmStopPosition = mBgmPlayer.getCurrentPosition();
                        mBgmPlayer.pause();
                    }
                    break;
            }
        }
    };


    /**
     * Keeps the player so startBgm(false) can seek back to bgmStopPosition. The flag and
     * notification switch to paused even if nothing was playing.
     */
    public void pauseBgm() {
        Log.d("MusicPauseBug", "pauseBgm");
        setHadesLs(true);
        PrefUtil.setKey("IS_BGM_PLAYING", false);
        SleepMusicNotification.getInstance(this).showMusicNotification(false);
        if (mBgmPlayer != null && mBgmPlayer.isPlaying()) {
            bgmStopPosition = mBgmPlayer.getCurrentPosition();
            mBgmPlayer.pause();
            Log.d("MusicPauseBug", "pauseBgm pasued");
        }
        if (mCountDown != null) {
            mCountDown.pause();
        }
        recordPauseTime();
    }

    /**
     * Unlike pauseBgm, releases the player and clears the field, so the next start builds a new
     * player and loads the track from its beginning; the countdown is not touched.
     */
    public void stopPlay() {
        Log.d("MusicPauseBug", "stopPlay");
        setHadesLs(true);
        PrefUtil.setKey("IS_BGM_PLAYING", false);
        SleepMusicNotification.getInstance(this).showMusicNotification(false);
        if (mBgmPlayer != null) {
            try {
                mBgmPlayer.stop();
                mBgmPlayer.release();
                mBgmPlayer = null;
                Log.d("MusicPauseBug", "stopPlay stoped and released");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * isNormal true means a fresh start: the loop and both timers are cancelled, and any existing
     * player is released and replaced. With false, an existing player is only resumed and the
     * method returns. Only when there is no player, or on a fresh start, does it go on to load
     * mLocalBean.
     */
    private void startBgm(boolean isNormal) {
        Log.d("MusicPauseBug", "staryBgm farce:" + isNormal);
        setHadesLs(false);
        isPauseByHand = false;
        SleepMusicNotification.getInstance(this).showMusicNotification(true);
        PrefUtil.setKey("IS_BGM_PLAYING", true);
        if (isNormal) {
            mLoopHandler.removeCallbacks(mLoopRunnable);
            if (mAdDown != null) {
                mAdDown.cancel();
                mAdDown = null;
            }
            if (mCountDown != null) {
                mCountDown.cancel();
                mCountDown = null;
            }
        }
        // A missing player is rebuilt whatever isNormal is, e.g. after stopPlay on focus loss;
        // listeners are told the state is initial.
        if (mBgmPlayer == null) {
            Log.d("MusicPauseBug", "mBgmPlayer == null");
            EventBus.getDefault().post(new PlayerEvent().setPauseByInit(true));
            mBgmPlayer = new MediaPlayer();
        } else {
            if (!isNormal) {
                Log.d("MusicPauseBug", "mBgmPlayer != null && !mBgmPlayer.isPlaying() before");
                if (mBgmPlayer != null && !mBgmPlayer.isPlaying()) {
                    try {
                        Log.d("MusicPauseBug", "isPlaying:" + mBgmPlayer.isPlaying() + ",isLooping:" + mBgmPlayer.isLooping());
                        Log.d("MusicPauseBug", "bgmStopPosition:" + bgmStopPosition);
                        mBgmPlayer.seekTo(bgmStopPosition);
                        mBgmPlayer.setVolume(1.0f, 1.0f);
                        mBgmPlayer.start();
                    } catch (Throwable e) {
                        Log.d("MusicPauseBug", "mBgmPlayer state:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
                Log.d("MusicPauseBug", "mCountDown:" + mCountDown);
                // The countdown resumes only if playback actually restarted, so a failed resume
                // leaves it paused.
                if (mCountDown != null && mBgmPlayer != null && mBgmPlayer.isPlaying()) {
                    mCountDown.resume();
                }
                return;
            } else {
                mBgmPlayer.stop();
                mBgmPlayer.reset();
                mBgmPlayer.release();
                mBgmPlayer = null;
                EventBus.getDefault().post(new PlayerEvent().setPauseByInit(true));
                mBgmPlayer = new MediaPlayer();
            }
        }
        // Set before the data source so it also covers the streaming path. Each prepare starts the
        // status loop and both timers afresh, then plays looped at full volume.
        mBgmPlayer.setOnPreparedListener(mp -> {
            Log.d("MusicPauseBug", "setOnPreparedListener onPrepared");
            mLoopHandler.postDelayed(mLoopRunnable, 1000);
            // initCountDown and initAdCountDown cancel any timer left from before, so a re-prepare
            // does not leave two running.
            initAdCountDown(duration + 500, interval, mAdCountDownListener);
            initCountDown(duration + 500, interval, mCountDownListener);
            mBgmPlayer.setVolume(1.0f, 1.0f);
            mBgmPlayer.setLooping(true);
            mBgmPlayer.start();
            Log.d("MusicPauseBug", "setOnPreparedListener started");
        });
        // Without a track the new player stays unprepared and nothing plays.
        if (mLocalBean == null) {
            return;
        }
        // The cached download is looked up by track title.
        File musicFile = DownloadActionHelper.getMusicFile(mLocalBean.getTitle());
        String musicPath = musicFile.getPath();
        Log.d("MusicPauseBug", "musicPath:" + musicPath);
        Log.d("MusicPauseBug", "musicFile.exists():" + musicFile.exists());
        // A cached file plays directly; a missing one is streamed through a local server that
        // downloads to the same path.
        if (musicFile.exists()) {
            try {
                mBgmPlayer.setDataSource(musicFile.getPath());
                Log.d("MusicPauseBug", "setDataSource:" + musicFile.getPath());
                mBgmPlayer.setVolume(1.0f, 1.0f);
                Log.d("MusicPauseBug", "prepareAsync before");
                mBgmPlayer.prepareAsync();
                Log.d("MusicPauseBug", "prepareAsync after");
            } catch (Exception e) {
                Log.d("MusicPauseBug", "musicFile.exists():" + musicFile.exists() + ",setDataSource or prepareAsync exception:" + e.getMessage());
                e.printStackTrace();
                /**
                 * 这里直接把这个文件给删除掉，改为边下边播
                 */
                musicFile.delete();
                // The deleted file's path is reused as the download target.
                downloadWhilePlay(musicPath);
            }
        } else {
            Log.d("MusicPauseBug", "downloadWhilePlay");
            downloadWhilePlay(musicPath);
        }
    }

    private void downloadWhilePlay(String musicPath) {
        Log.d("MusicPauseBug", "downloadWhilePlay musicPath:" + musicPath);
        Log.d("MusicPauseBug", "downloadWhilePlay musicPath:" + mLocalBean.getMusic_url());
        if (mMusicService != null) {
            mMusicService.stop();
        }
        mMusicService = MusicDownloadAndPlayService.startServer(mLocalBean.getMusic_url(), musicPath,
            "127.0.0.1", new MusicDownloadAndPlayService.MusicSreamInterface() {
                @Override
                public void onServerStart(String url) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("MusicPauseBug", "downloadWhilePlay onServerStart mBgmPlayer:" + mBgmPlayer);
                            // The player may have been released by stopPlay before the server came
                            // up.
                            if (mBgmPlayer == null) {
                                return;
                            }
                            try {
                                Log.d("MusicPauseBug", "downloadWhilePlay onServerStart setDataSource:" + url);
                                mBgmPlayer.setDataSource(url);
                                mBgmPlayer.setVolume(1.0f, 1.0f);
                                Log.d("MusicPauseBug", "downloadWhilePlay onServerStart prepareAsync before");
                                mBgmPlayer.prepareAsync();
                                Log.d("MusicPauseBug", "downloadWhilePlay onServerStart prepareAsync after");
                            } catch (Exception e) {
                                Log.d("MusicPauseBug", "downloadWhilePlay onServerStart prepareAsync or setDataSource:" + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
    }


    /**
     * Asks the system AudioManager whether any music is playing; the loop reports normal playing
     * only when this and the player agree.
     */
    private boolean isMusicActive() {
        AudioManager audioManager = (AudioManager) BaseUtil
            .getAppContext().getSystemService(AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        return audioManager.isMusicActive();
    }


    private class MyOnAudioFocusChangeListener implements
        AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d("MusicPauseBug", "focusChange：" + focusChange);
            // A transient loss pauses without setting isPauseByHand, so the matching gain resumes.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // 暂停播放
                Log.d("MusicPauseBug", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                pauseBgm();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Log.d("MusicPauseBug", "AudioManager.AUDIOFOCUS_LOSS");
                // On Android O and later a permanent loss always stops playback; on earlier
                // versions playback is left alone while PlayerActivity.isVideoStarted is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                } else {
                    if (PlayerActivity.isVideoStarted) {
                        return;
                    }
                }
                stopPlay();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                Log.d("MusicPauseBug", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                // Lowers the volume to 10% only while playing.
                if (mBgmPlayer != null && mBgmPlayer.isPlaying()) {
                    mBgmPlayer.setVolume(0.1f, 0.1f);
                }
                // 降低音量
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Log.d("MusicPauseBug", "AudioManager.AUDIOFOCUS_GAIN");
                // Manual pauses and finished countdowns stay paused when focus returns.
                if (isPauseByHand) {
                    return;
                }
                startBgm(false);
                // 开始播放
            }
        }
    }

    /**
     * 每秒同步一次播放状态
     */
    private Runnable mLoopRunnable = new Runnable() {

        @Override
        public void run() {
            // Finished means a timer with a positive length that has reached zero remaining.
            boolean isAtFinish = mCountDown != null && mCountDown.getMillisInFuture() > 0
                && mCountDown.getCurrentMillisLeft() == 0;
            // With no player, the state is reported as initial.
            if (mBgmPlayer == null) {
                AudioDataProvider.getInstance().setMusicPlaying(false);
                EventBus.getDefault().post(new PlayerEvent().setPauseByInit(true));
            } else if (mBgmPlayer.isPlaying() && isMusicActive()) {
                AudioDataProvider.getInstance().setMusicPlaying(true);
                if (!isAtFinish) {
                    EventBus.getDefault().post(new PlayerEvent().setNormalPlaying(true));
                } else {
                    EventBus.getDefault().post(new PlayerEvent().setPlayAfterFinish(true));
                }
            } else {
                AudioDataProvider.getInstance().setMusicPlaying(false);
                // A stopped player is classified in this order: timer paused (with total and
                // remaining time), timer finished, no timer yet, and otherwise downloading.
                if (mCountDown != null && mCountDown.isPause()) {
                    PlayerEvent playerEvent = new PlayerEvent();
                    playerEvent.setPauseByCountDownPause(true);
                    playerEvent.setDuration(mCountDown.getMillisInFuture());
                    playerEvent.setCountDownLeftTime(mCountDown.getCurrentMillisLeft());
                    EventBus.getDefault().post(playerEvent);
                } else if (isAtFinish) {
                    EventBus.getDefault().post(new PlayerEvent().setPauseByCountDownFinish(true));
                } else if (mCountDown == null) {
                    EventBus.getDefault().post(new PlayerEvent().setPauseByInit(true));
                } else {
                    EventBus.getDefault().post(new PlayerEvent().setPauseByDownloading(true));
                }
            }
            // Reschedules itself every 1,000 ms until startBgm or onDestroy removes it.
            mLoopHandler.postDelayed(mLoopRunnable, 1000);
        }
    };

    private CountDown.CountDownListener mAdCountDownListener = new CountDown.CountDownListener() {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onStart() {

        }
    };

    /**
     * Cancels and replaces any existing timer so only one mCountDown ticks, then starts it;
     * totalTime and interval are in ms.
     */
    private void initCountDown(int totalTime, int interval, CountDown.CountDownListener listener) {
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
            mCountDown = new CountDown();
        } else {
            mCountDown = new CountDown();
        }
        mCountDown.setMillisInFuture(totalTime);
        mCountDown.setCountdownInterval(interval);
        mCountDown.setCountDownListener(listener);
        mCountDown.start();
    }

    /**
     * Same replace-and-start sequence as initCountDown, applied to mAdDown.
     */
    private void initAdCountDown(int totalTime, int interval, CountDown.CountDownListener listener) {
        if (mAdDown != null) {
            mAdDown.cancel();
            mAdDown = null;
            mAdDown = new CountDown();
        } else {
            mAdDown = new CountDown();
        }
        mAdDown.setMillisInFuture(totalTime);
        mAdDown.setCountdownInterval(interval);
        mAdDown.setCountDownListener(listener);
        mAdDown.start();
    }


    private CountDown.CountDownListener mCountDownListener = new CountDown.CountDownListener() {

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick publishes total and remaining time so listeners can show the countdown.
            EventBus.getDefault().post(new PlayerEvent().setDuration(mCountDown.getMillisInFuture())
                .setCountDownLeftTime(mCountDown.getCurrentMillisLeft()).setCountTick(true));
        }

        @Override
        public void onFinish() {
            // Set before pauseBgm so the focus listener won't restart music once the timer ends.
            isPauseByHand = true;
            pauseBgm();
            EventBus.getDefault().post(new PlayerEvent().setPauseByCountDownFinish(true));
        }

        @Override
        public void onStart() {

        }
    };

    /**
     * Restarts only the main timer with the requested length plus 500 ms, e.g. 1,200,000 gives
     * 1,200,500 ms; mAdDown is untouched. Runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AudioServiceEvent event) {
        if (event.isCountDownInit()) {
            initCountDown(event.getCountDuration() + 500, interval, mCountDownListener);
        }
    }

    private void setHadesLs(boolean shouldStop) {
    }
}
