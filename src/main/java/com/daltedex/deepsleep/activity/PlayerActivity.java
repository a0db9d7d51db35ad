/*
 * Runs a sleep-music player screen. It reads a music bean from the launching intent and shows one
 * of two backgrounds: a muted, looping video once the track's video file is downloaded, or
 * otherwise a panning still image. Playback itself runs in a background audio service that
 * BgmUtils starts or pauses. PlayerEvent messages arrive through EventBus on the main thread and
 * switch the screen between first-load, downloading, playing and countdown states. A timer wheel
 * lets the user pick a countdown length that is posted to the service. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, and the shared "IS_BGM_PLAYING" preference
 * decides whether the pause button pauses or resumes.
 */
package com.daltedex.deepsleep.activity;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.download.DownloadActionHelper;
import com.daltedex.deepsleep.pinningview.PanningView;
import com.daltedex.deepsleep.ui.CircleProgressbar;
import com.daltedex.deepsleep.ui.ClockTextView;
import com.daltedex.deepsleep.ui.RippleBackground;
import com.daltedex.deepsleep.ui.SMNavi;
import com.daltedex.deepsleep.utils.AnimUtils;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.utils.AudioServiceEvent;
import com.daltedex.deepsleep.utils.BgmUtils;
import com.daltedex.deepsleep.utils.DataUtils;
import com.daltedex.deepsleep.utils.LanguageUtil;
import com.daltedex.deepsleep.utils.NetworkUtils;
import com.daltedex.deepsleep.utils.PlayerEvent;
import com.daltedex.deepsleep.utils.ScreenUtil;
import com.daltedex.deepsleep.utils.StringUtil;
import com.daltedex.deepsleep.utils.ZoomAnimationUtils;
import com.daltedex.deepsleep.wheelview.WheelView;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_deepsleep.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerActivity extends BaseAnimActivity {
    public static final String NEED_REFRESH = "need_refresh";
    public static final String From_Notification = "from_notification";
    public static final String EXTRA_MUSIC_BEAN = "extra_music_bean";
    private static final String EXTRA_ZOOM_INFO = "extra_zoom_info";
    /**
     * Static, so all instances share it: set true whenever the video background starts, and false
     * on pause or destroy.
     */
    public static boolean isVideoStarted;
    private ImageView mDefaultBg;
    private RippleBackground mRippleBackground;
    private RippleBackground mRippleBackground2;
    private CircleProgressbar mProgressbar;
    private PanningView mPanningView;
    private VideoView mVideoView;
    /**
     * Video position in milliseconds, saved in onPause and sought back to in onResume so the
     * background does not restart from zero.
     */
    private int mStopPosition = 0;
    private boolean isVideo = false;
    private WheelView mWheelView;
    private ImageView mSelectView;
    private RelativeLayout mMarkView;
    private ImageView mPauseBtn;
    private ImageView mFirstLoadingIcon;
    private ImageView mTempLoadingIcon;
    private CircleProgressbar mLoadingProgress;
    private RelativeLayout mLoadingText;
    private ClockTextView mClockTextView;
    /**
     * Taken from the NEED_REFRESH extra, default true; when true the screen starts playback itself
     * and marks the preference as playing.
     */
    private boolean needRefresh = true;
    private boolean fromNotification = false;
    /**
     * True only while the exit fade runs; the pause button ignores taps during that time.
     */
    private boolean isOutAnim = false;
    private ImageView mBack;
    private boolean isActivityRunning = false;
    /**
     * Set once hideDownloadingView hides the first-load icon, so that a late scale animation does
     * not start spinning the icon again.
     */
    private boolean hasFirstLoadingDone = false;
    /**
     * Countdown length in milliseconds; the default of 1000 * 60 * 30 = 1,800,000 matches the
     * initial "30:00" clock label, and the wheel overwrites it.
     */
    private int duration = 1000 * 60 * 30;

    private ZoomAnimationUtils.ZoomInfo mZoomInfo;
    private TextView mTitle;
    private View mBackgroundView;
    private int mAdTickCount = 10;


    @Override
    protected boolean isFloatingShow() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initOnlineRes() {
        super.initOnlineRes();
    }

    /**
     * Slides the title in from the left edge. Starting at -startX - width puts the title's right
     * edge at screen x 0; for example, startX 40 and width 200 start it 240 pixels left of its
     * place. The post is needed because the screen location and width are only known after layout.
     */
    @Override
    protected void initAnimation() {
        final int[] location = new int[2];
        mTitle.post(new Runnable() {
            @Override
            public void run() {
                mTitle.getLocationOnScreen(location);
                int startX = location[0];
                TranslateAnimation translateAnimation =
                        new TranslateAnimation(-startX - mTitle.getWidth(), 0, 0, 0);
                translateAnimation.setFillAfter(true);
                translateAnimation.setDuration(800);
                mTitle.startAnimation(translateAnimation);
            }
        });
    }

    @Override
    protected void initView() {
        mProgressbar = (CircleProgressbar) findViewById(R.id.progress_bar);
        mRippleBackground = (RippleBackground) findViewById(R.id.rippleBackground);
        mRippleBackground2 = (RippleBackground) findViewById(R.id.rippleBackground2);
        mVideoView = findViewById(R.id.play_video_background);
        mDefaultBg = findViewById(R.id.play_default_background);
        mPanningView = (PanningView) findViewById(R.id.play_page_background);
        mFirstLoadingIcon = (ImageView) findViewById(R.id.first_play_music_loading_icon);
        mTempLoadingIcon = findViewById(R.id.temp_loading_icon);
        mLoadingProgress = (CircleProgressbar) findViewById(R.id.first_in_downloading_progress_bar);
        mLoadingText = (RelativeLayout) findViewById(R.id.downloading_text);
        mClockTextView = (ClockTextView) findViewById(R.id.clock_text_view);
        mWheelView = (WheelView) findViewById(R.id.wheelview);
        mSelectView = findViewById(R.id.play_select_view);
        mMarkView = findViewById(R.id.play_mark_view);
        mPauseBtn = findViewById(R.id.iv_pause_btn);
        mTitle = findViewById(R.id.play_title_content);
        // mLocalBean must already be set by parseIntent here, or getTitle would fail.
        mTitle.setText(LanguageUtil.getTitleTranslate(mLocalBean.getTitle()));
        mBack = findViewById(R.id.play_toolbar_back);
        mBack.setOnClickListener( v -> animAndFinish());
        mPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOutAnim) {
                    return;
                }
                // The toggle follows the stored preference, not the icon currently shown, so the
                // service and the button stay in step.
                if (isBgmPlaying()) {
                    pauseMusic();
                } else {
                    resumeMusic();
                }

            }
        });
        mBackgroundView = findViewById(android.R.id.content);

        // Matches the default duration of 30 minutes before any wheel selection.
        mClockTextView.setCurrentTime("30:00");
        mClockTextView.setOnClickListener(v -> displayWheel(true));
        mSelectView.setOnClickListener(v -> displayWheel(false));
        initViewAutoParams();
        // A zoom-in from the tapped view is only possible when newIntent captured its bounds;
        // otherwise the ripple starts right away.
        if (mZoomInfo != null) {
            tryEnterAnimation();
        } else {
            initRippleAnim();
        }
        initWheelView();
        // When needRefresh is false, the already running service is left alone.
        if (needRefresh) {
            startMusic();
        }
    }

    /**
     * Makes both ripple views square at full screen width and makes the clock 8/15 of that width,
     * e.g. 1080 pixels gives a 576-pixel clock. Both ripples share one LayoutParams object.
     */
    private void initViewAutoParams() {
        int screenWidth = ScreenUtil.getScreenWidth(this);
        RelativeLayout.LayoutParams rippleParams = (RelativeLayout.LayoutParams) mRippleBackground.getLayoutParams();
        rippleParams.width = screenWidth;
        rippleParams.height = screenWidth;
        mRippleBackground.setLayoutParams(rippleParams);
        mRippleBackground2.setLayoutParams(rippleParams);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mClockTextView.getLayoutParams();
        lp.width = screenWidth * 8 / 15;
        mClockTextView.setLayoutParams(lp);
    }

    @Override
    protected void onLoad(boolean success, Bitmap bitmap) {
        super.onLoad(success, bitmap);
        chooseViewShow(bitmap);
    }

    /**
     * Picks the background. The video path applies only when the track is a video and its file
     * exists or has just finished downloading. Otherwise the image is used: a mutable copy of the
     * loaded bitmap, or the bundled default when loading failed.
     */
    private void chooseViewShow(Bitmap bitmap) {
        if (isVideo && (downloadVideoSuccess || checkResourceDone())) {
            mPanningView.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
            initVideoView();
        } else {
            mVideoView.setVisibility(View.GONE);
            mPanningView.setVisibility(View.VISIBLE);
            try{
                if (loadSuccess) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(this.getResources(), bitmap.copy(bitmap.getConfig(), true));
                    mPanningView.setImageDrawable(bitmapDrawable);
                } else {
                    mPanningView.setImageDrawable(getResources().getDrawable(R.drawable.player_background));
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            AnimUtils.alphaIn(mPanningView, 2000, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Checked again at the end of the fade because isVideo may be true while the
                    // file is still missing; panning is kept for image-only tracks.
                    if (!isVideo) {
                        mPanningView.startPanning();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    /**
     * The progress ring scales out over one second, and only after it ends do both ripple layers
     * appear and start pulsing.
     */
    private void initRippleAnim() {
        AnimUtils.alphaIn(mRippleBackground, 1000);
        AnimUtils.scaleOut(mProgressbar, 1000, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRippleBackground.setVisibility(View.VISIBLE);
                mRippleBackground.startRippleAnimation();
                mRippleBackground2.setVisibility(View.VISIBLE);
                mRippleBackground2.startRippleAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Runs the background choice again with no bitmap, so that a video that has just finished
     * downloading replaces the still image.
     */
    @Override
    protected void onDownloadSuccess() {
        super.onDownloadSuccess();
        chooseViewShow(null);
    }

    @Override
    protected void onDownloadFailed() {
        super.onDownloadFailed();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only a hint; the screen still resumes even without a network.
        if (!NetworkUtils.hasNetwork(this)) {
            Toast.makeText(this, getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        }
        isActivityRunning = true;
        // Resumes the muted video where onPause left it.
        if (isVideo && mVideoView != null) {
            mVideoView.seekTo(mStopPosition);
            mVideoView.start();
            isVideoStarted=true;
            Log.d("audioListener","setOnPreparedListener onResume");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityRunning = false;
        if (isVideo && mVideoView != null) {
            mStopPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
            isVideoStarted = false;
        }
    }

    /**
     * Passing true opens the timer picker and freezes the panning and ripple animations. Passing
     * false confirms the choice: it posts the chosen duration to the audio service, sends
     * RESUME_PLAY so playback continues, and restarts the animations.
     */
    private void displayWheel(boolean display) {
        if (display) {
            mPanningView.stopPanning();
            mRippleBackground.stopRippleAnimation();
            mRippleBackground.clearAnimation();
        } else {
            EventBus.getDefault().post(new AudioServiceEvent().setCountDuration(duration));
            BgmUtils.startAudioListenService(this, "RESUME_PLAY");
            mPanningView.startPanning();
            mRippleBackground.startRippleAnimation();
        }
        // The pause button and ripple hide while the picker, its confirm view and its overlay are
        // shown; the picker views use INVISIBLE so their layout space is kept.
        mRippleBackground.setVisibility(display ? View.GONE : View.VISIBLE);
        mPauseBtn.setVisibility(display ? View.GONE : View.VISIBLE);
        mWheelView.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
        mSelectView.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
        mMarkView.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapper hands out the application context's AudioManager for AUDIO_SERVICE, so audio
        // calls made through this activity are not tied to its own context. All other services
        // come from the normal base context.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    /**
     * Plays the downloaded video file as a silent, looping background. When the player is
     * prepared, the video starts, and playback is started again only when the preference says
     * music is playing and this launch asked for a refresh.
     */
    private void initVideoView() {
        String videoPath = DownloadActionHelper.getVideoFile(mLocalBean.getTitle()).getPath();
        mVideoView.setOnPreparedListener( mediaPlayer -> {
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setLooping(true);
            mVideoView.start();
            isVideoStarted = true;
            Log.d("audioListener","setOnPreparedListener mVideoView.start");
            if (isBgmPlaying()) {
                if (needRefresh) {
                    startMusic();
                }
            }
        });
        mVideoView.setVideoURI(Uri.parse(videoPath));
        // From Android O on, the VideoView requests no audio focus, so it does not interrupt the
        // background music service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        AnimUtils.alphaIn(mVideoView, 2000, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Fills the wheel with the labels from DataUtils.buildTimeData and converts the selected label
     * to milliseconds. The conversion takes the digits in the label times 60 * 1000; for example,
     * a label with 45 gives 2,700,000.
     */
    private void initWheelView() {
        mWheelView.setItems(DataUtils.buildTimeData(), 5);
        mWheelView.setOnItemSelectedListener((index, item) -> {
            duration = Integer.parseInt(StringUtil.getNumbers(DataUtils.buildTimeData().get(index))) * 60 * 1000;
        });
        // The confirm view is disabled while the wheel scrolls, so a value cannot be confirmed
        // before scrolling settles.
        mWheelView.setOnInterScrollListener(new WheelView.OnInterScrollListener() {
            @Override
            public void onScroll() {
                mSelectView.setEnabled(false);
            }

            @Override
            public void onDone() {
                mSelectView.setEnabled(true);

            }
        });
    }

    /**
     * Maps each service state to a view state. Several branches return early when views are still
     * null, because events can arrive before initView has run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final PlayerEvent event) {
        if (event.isPauseByInit()) {
            showFirstInView();
        } else if (event.isNormalPlaying()) {
            hideDownloadingView();
        } else if (event.isCountTick()) {
            //倒计时中
            showCurrentTime(event);
        } else if (event.isPauseByCountDownFinish()) {
            //倒计时结束暂停播放
            if (mClockTextView == null || mPauseBtn == null || mProgressbar == null) {
                return;
            }
            mProgressbar.setProgressWithAnimation(100);
            mClockTextView.setVisibility(View.VISIBLE);
            mClockTextView.setCurrentTime("00:00");
            mPauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.play_play_icon));
        } else if (event.isPauseByDownloading()) {
            //要下载音频，暂停播放
            if (mFirstLoadingIcon != null && mFirstLoadingIcon.getVisibility() == View.VISIBLE) {
                return;
            }
            showDownloadingView();
        } else if (event.isPauseByCountDownPause()) {
            //倒计时暂停
            if ( mClockTextView == null || mPauseBtn == null || mProgressbar == null) {
                return;
            }
            mClockTextView.setVisibility(View.VISIBLE);
            mPauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.play_play_icon));
            showCurrentTime(event);

        } else if (event.isPlayAfterFinish()) {
            // After the countdown ends and playback starts again, the clock stays at 00:00 rather
            // than counting.
            hideDownloadingView();
            mClockTextView.setVisibility(View.VISIBLE);
            mClockTextView.setCurrentTime("00:00");
        }

    }

    /**
     * Both the ring and the label run one second ahead of the reported remaining time. For
     * duration 1,800,000 and 900,000 ms left, progress is (900,000 + 1000) * 100 / 1,800,000 ≈
     * 50.06 and the label shows 899,000 ms. Zero remaining time returns early, so the label never
     * gets a negative value.
     */
    private void showCurrentTime(PlayerEvent event) {
        if (event.getCountDownLeftTime() == 0) {
            return;
        }
        float progress = (float) ((event.getDuration() - event.getCountDownLeftTime() + 1000) * 100.0 / event.getDuration());
        mProgressbar.setProgressWithAnimation(progress);
        String time = StringUtil.timeParse(event.getCountDownLeftTime() - 1000);
        mClockTextView.setCurrentTime(time);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it EventBus keeps a reference to this
        // finished activity.
        EventBus.getDefault().unregister(this);
        isVideoStarted = false;
        if (mPanningView != null) {
            mPanningView.onCleanUp();
        }
        if (mRippleBackground != null) {
            mRippleBackground.stopRippleAnimation();
        }
        if (mRippleBackground2 != null) {
            mRippleBackground2.stopRippleAnimation();
        }
    }

    /**
     * Without a music bean the screen cannot play anything, so it finishes at once and leaves the
     * other fields at their defaults.
     */
    @Override
    protected void parseIntent() {
        mZoomInfo = getIntent().getParcelableExtra(EXTRA_ZOOM_INFO);
        mLocalBean = (PlayerListBean.MusicsBean) getIntent().getSerializableExtra(EXTRA_MUSIC_BEAN);
        if (mLocalBean == null) {
            finish();
            return;
        }
        mBackgroundUrl = mLocalBean.getBanner_url();
        isVideo = isVideo(mLocalBean);
        needRefresh = getIntent().getBooleanExtra(NEED_REFRESH, true);
        fromNotification = getIntent().getBooleanExtra(From_Notification, false);
        if (needRefresh) {
            // A refreshing launch marks music as playing before the view reads that flag for the
            // pause toggle.
            PrefUtil.setKey("IS_BGM_PLAYING", true);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.layout_activity_player;
    }

    /**
     * Builds the launch intent with the track, the refresh flag and the bounds of the tapped view
     * for the zoom-in. It does not set From_Notification, so that flag stays false.
     */
    public static Intent newIntent(Context context, View view, PlayerListBean.MusicsBean musicsBean, boolean needRefresh) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(EXTRA_MUSIC_BEAN, musicsBean);
        intent.putExtra(NEED_REFRESH, needRefresh);
        ZoomAnimationUtils.ZoomInfo zoomInfo = ZoomAnimationUtils.getZoomInfo(view);
        intent.putExtra(EXTRA_ZOOM_INFO, zoomInfo);
        return intent;
    }

    /**
     * Grows the default background from the tapped view's bounds and fades in a black backdrop.
     * The ripple start is delayed 500 ms so it follows the zoom.
     */
    private void tryEnterAnimation() {
        ZoomAnimationUtils.startZoomUpAnim(mZoomInfo, mDefaultBg, null);
        new Handler().postDelayed(() -> {
                initRippleAnim();
        }, 500);
        ZoomAnimationUtils.startBackgroundAlphaAnim(mBackgroundView, new ColorDrawable(getResources().getColor(android.R.color.black)), 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open picker the same way displayWheel(false) does for the views.
            // Unlike that method, it posts no duration and sends no resume, so the choice is
            // discarded.
            if (mMarkView != null && mMarkView.getVisibility() == View.VISIBLE) {
                mPanningView.startPanning();
                mRippleBackground.startRippleAnimation();
                mRippleBackground.setVisibility(View.VISIBLE);
                mPauseBtn.setVisibility(View.VISIBLE);
                mWheelView.setVisibility(View.INVISIBLE);
                mSelectView.setVisibility(View.INVISIBLE);
                mMarkView.setVisibility(View.INVISIBLE);
            } else {
                animAndFinish();
            }
            // Back is always consumed here, so the system does not finish the activity on its own;
            // closing is left to animAndFinish.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean checkResourceDone() {
        // Image tracks are always ready; video tracks are ready only once their file has been
        // downloaded.
        return !isVideo || isVideoDownload(mLocalBean);
    }

    private void animAndFinish() {
        // When opened from a notification, the activity goes straight to the main screen with no
        // fade.
        if (fromNotification) {
            SMNavi.goMainActivityFromLs(this);
            finish();
        } else {
            // The flag keeps a second press from starting another fade while one is already
            // running.
            if (!isOutAnim) {
                AnimUtils.alphaOut(findViewById(android.R.id.content), 1000, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isOutAnim = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isOutAnim = false;
                        // The video is hidden before finishing, so it does not show over the
                        // closing transition.
                        if (mVideoView != null) {
                            mVideoView.setVisibility(View.GONE);
                        }

                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    private boolean isBgmPlaying() {
        // With no stored value this returns true, so a first launch treats music as playing.
        return PrefUtil.getKeyBoolean("IS_BGM_PLAYING", true );
    }

    /**
     * Gives the bean to the shared data provider both as the current track and as the normal-play
     * track, then asks the service to start normal playback; with no bean it does nothing.
     */
    public void startMusic() {
        if (mLocalBean != null) {
            AudioDataProvider.getInstance().setMusicsBean(mLocalBean);
            AudioDataProvider.getInstance().setNomalPlayMusicBean(mLocalBean);
            BgmUtils.startAudioListenService(this, "NORMAL_PLAY");
        }
    }

    /**
     * Resume and pause each both send the service command and swap the button icon, so the icon
     * always shows the opposite action.
     */
    public void resumeMusic() {
        BgmUtils.startAudioListenService(this, "RESUME_PLAY");
        mPauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.play_pause_btn));
    }

    public void pauseMusic() {
        BgmUtils.pauseAudioListenService(this);
        mPauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.play_play_icon));
    }

    /**
     * Leaves both loading states and returns to the playing view. Whether the first-load icon was
     * showing is read before it is hidden; that value decides whether hasFirstLoadingDone is set.
     */
    private void hideDownloadingView() {
        if (mFirstLoadingIcon == null || mTempLoadingIcon == null || mClockTextView == null || mLoadingText == null || mLoadingProgress == null || mPauseBtn == null) {
            return;
        }
        final boolean animIsFirstInView = mFirstLoadingIcon.getVisibility() == View.VISIBLE;
        mFirstLoadingIcon.clearAnimation();
        mTempLoadingIcon.clearAnimation();
        mLoadingProgress.clearAnimation();
        // Pushes the load ring toward full in 500 ms, past the 90 reached by startFirstAnim.
        mLoadingProgress.setProgressWithAnimation(100, 500);
        mFirstLoadingIcon.setVisibility(View.GONE);
        mLoadingProgress.setVisibility(View.GONE);
        mClockTextView.setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.GONE);
        mPauseBtn.setImageDrawable(getResources().getDrawable(R.drawable.play_pause_btn));
        mTempLoadingIcon.setVisibility(View.GONE);
        if (animIsFirstInView) {
            hasFirstLoadingDone = true;
        }


    }


    /**
     * Shows a small spinning icon and the downloading text for later downloads, leaving the clock
     * visible.
     */
    private void showDownloadingView() {
        if (mTempLoadingIcon == null || mClockTextView == null || mLoadingText == null) {
            return;
        }
        mTempLoadingIcon.setVisibility(View.VISIBLE);
        AnimUtils.rotate(mTempLoadingIcon, 1000);
        mLoadingText.setVisibility(View.VISIBLE);
    }

    /**
     * First-load state: the clock is hidden and the large icon and progress ring take its place,
     * with the scale-in animation.
     */
    private void showFirstInView() {
        if (mFirstLoadingIcon == null || mClockTextView == null || mLoadingText == null || mLoadingProgress == null || mTempLoadingIcon == null) {
            return;
        }
        mTempLoadingIcon.setVisibility(View.GONE);
        mClockTextView.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.VISIBLE);
        mFirstLoadingIcon.setVisibility(View.VISIBLE);
        mLoadingProgress.setVisibility(View.VISIBLE);
        startFirstAnim();
    }


    /**
     * After the icon and ring scale in, the icon spins unless loading has already finished. The
     * ring then creeps to 90 over five seconds, and hideDownloadingView completes it.
     */
    private void startFirstAnim() {
        List<View> viewList = new ArrayList<View>();
        viewList.add(mFirstLoadingIcon);
        viewList.add(mLoadingProgress);
        AnimUtils.scaleBigger(viewList, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(!hasFirstLoadingDone) {
                    mFirstLoadingIcon.clearAnimation();
                    AnimUtils.rotate(mFirstLoadingIcon, 1000);
                }
                mLoadingProgress.setProgressWithAnimation(90,5000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


}
