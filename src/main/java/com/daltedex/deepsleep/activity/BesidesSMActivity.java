/*
 * Shows the current track from AudioDataProvider as a full-screen player over the lock screen, and
 * finishes at once when there is no track. onCreate binds the views, loads the banner bitmap
 * through Glide and wires the play/pause toggle and the "go next" button. It then starts two
 * self-reposting handler loops: one for the clock and one that animates the arrows. PlayerEvent
 * posts arriving through EventBus on the main thread update the play icon, the circular progress
 * and the remaining time. A rightward swipe of half the screen width closes the screen, and
 * onDestroy unregisters from EventBus and stops both loops.
 */
package com.daltedex.deepsleep.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.ui.CircleProgressbar;
import com.daltedex.deepsleep.ui.RippleBackground;
import com.daltedex.deepsleep.ui.SMImageview;
import com.daltedex.deepsleep.ui.SMNavi;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.utils.BgmUtils;
import com.daltedex.deepsleep.utils.PlayerEvent;
import com.daltedex.deepsleep.utils.ScreenUtil;
import com.daltedex.deepsleep.utils.StringUtil;
import com.daltedex.deepsleep.utils.TimeUtils;
import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.module_deepsleep.R;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

import qiu.niorgai.StatusBarCompat;

public class BesidesSMActivity extends BaseAppCompatActivity {

    private ImageView mBtnMusicState;
    private TextView mTvTime;
    private TextView mTvDate;
    private TextView mTvMusicName;
    private TextView mTvMusicLeftTime;
    private CircleProgressbar mCircleProgressbar;
    private LinearLayout mBtnGoNext;
    private Handler mMainHandler;
    private Handler mGoNextAnimHandler;
    private ImageView mIvGoNext1;
    private ImageView mIvGoNext2;
    private ImageView mIvGoNext3;

    /**
     * Tick counter for the arrow animation, kept in the range 0 to 23 by autoGoNextAnim.
     */
    private int count = 0;
    private SMImageview mBackground;
    /**
     * X position recorded at ACTION_DOWN. Zero doubles as "no press recorded", because ACTION_UP
     * resets it to zero and onTouchEvent only finishes while it is non-zero.
     */
    private float mLastMotionX;
    private RippleBackground mRippleBackground;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerListBean.MusicsBean musicsBean = AudioDataProvider.getInstance().getMusicsBean();
        // With no current track the activity finishes before any view is inflated or any event is
        // subscribed to, so onDestroy must tolerate unset view fields.
        if (musicsBean == null) {
            finish();
            return;
        }
        EventBus.getDefault().register(this);
        // Fullscreen plus show-when-locked and dismiss-keyguard, so the screen appears above the
        // lock screen instead of behind it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_layout_besides_sm);
        StatusBarCompat.translucentStatusBar(this, true);
        // Both handlers run on the main thread, because onCreate runs there. Keeping them separate
        // lets each loop post its own runnables.
        mMainHandler = new Handler(Looper.getMainLooper());
        mGoNextAnimHandler = new Handler(Looper.myLooper());
        mTvDate = (TextView) findViewById(R.id.date);
        mTvTime = (TextView) findViewById(R.id.time);

        mTvMusicName = (TextView) findViewById(R.id.tv_music_name);
        mTvMusicLeftTime = (TextView) findViewById(R.id.tv_left_time);
        mCircleProgressbar = (CircleProgressbar) findViewById(R.id.progress_bar);
        mBtnMusicState = (ImageView) findViewById(R.id.iv_music_state);
        mBtnGoNext = (LinearLayout) findViewById(R.id.btn_go_next);
        mBackground = (SMImageview) findViewById(R.id.iv_besides_bg);
        mRippleBackground = (RippleBackground) findViewById(R.id.rippleBackground);
        SimpleTarget bannerTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                // Skips applying the banner once the activity is finishing. Otherwise a copy is
                // shown and the request is cleared, handing Glide's bitmap back to its pool.
                if (isFinishing()) return;
                mBackground.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                com.bumptech.glide.Glide.clear(this);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
            }
        };
        // With a null or empty banner URL no load starts, and the background keeps what the layout
        // inflated. skipMemoryCache keeps the decoded banner out of Glide's memory cache.
        if (musicsBean != null && !TextUtils.isEmpty(musicsBean.getBanner_url())) {
            com.bumptech.glide.Glide.with(this).load(musicsBean.getBanner_url())
                    .asBitmap().skipMemoryCache(true).into(bannerTarget);
        }
        mTvMusicName.setText(musicsBean.getTitle());
        mIvGoNext1 = (ImageView) findViewById(R.id.iv_go_next_1);
        mIvGoNext2 = (ImageView) findViewById(R.id.iv_go_next_2);
        mIvGoNext3 = (ImageView) findViewById(R.id.iv_go_next_3);
        // Opens the main activity through SMNavi, then closes this screen so it does not stay on
        // the back stack.
        mBtnGoNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SMNavi.goMainActivityFromLs(BesidesSMActivity.this);
                finish();
            }
        });
        // The toggle reads the provider's current playing state and swaps the icon right away. It
        // does not wait for a PlayerEvent to confirm the change.
        mRippleBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(AudioDataProvider.getInstance().isMusicPlaying())) {
                    mBtnMusicState.setImageDrawable(getResources().getDrawable(R.drawable.besides_ls_pause));
                    BgmUtils.startAudioListenService(BesidesSMActivity.this, "SLEEP_PLAY");
                } else {
                    mBtnMusicState.setImageDrawable(getResources().getDrawable(R.drawable.besides_ls_play));
                    BgmUtils.pauseAudioListenService(BesidesSMActivity.this);
                }
            }
        });
        mRippleBackground.startRippleAnimation();
        autoUpdateTime();
        autoGoNextAnim();
    }

    /**
     * Rotates the three arrow alphas one position per 150 ms tick, but only while count is 0
     * through 5 before the increment. That gives 6 rotations (0.9 s of movement, two full turns,
     * so each alpha returns to its start), then 18 still ticks (2.7 s), for a 3.6 s cycle. The
     * loop stops reposting once the activity is finishing.
     */
    private void autoGoNextAnim() {
        if (isFinishing()) return;
        float tmp = mIvGoNext3.getAlpha();
        if (count <= 5) {
            mIvGoNext3.setAlpha(mIvGoNext2.getAlpha());
            mIvGoNext2.setAlpha(mIvGoNext1.getAlpha());
            mIvGoNext1.setAlpha(tmp);
        }
        // The counter is incremented first and then reduced, so 23 becomes 24 % 24 = 0 and the
        // moving phase starts again.
        count = (++count) % 24 ;
        mGoNextAnimHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoGoNextAnim();
            }
        }, 150);

    }

    /**
     * Redraws the date and the HH:mm clock every second. The loop stops reposting once the
     * activity is finishing, and onDestroy removes any runnable still pending.
     */
    private void autoUpdateTime() {
        if (isFinishing()) return;
        mTvDate.setText(TimeUtils.getDate());
        mTvTime.setText(TimeUtils.getHHmm());
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoUpdateTime();
            }
        }, 1000);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    /**
     * Runs on every focus gain and sets a new visibility listener each time, replacing the
     * previous one.
     */
    private void hideNavigationBar() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Whenever the system reports that the fullscreen flag is cleared, the immersive
                // flags are applied again, so the bars hide once more.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });
    }

    /**
     * The branches are checked in order, and only the first flag that matches is acted on. An
     * event matching none of them changes nothing.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerEvent event) {
        if (event.isNormalPlaying()) {
            mBtnMusicState.setImageDrawable(getResources().getDrawable(R.drawable.besides_ls_pause));
        } else if (event.isCountTick()) {
            // Progress is computed one second ahead of the tick. For example, with a duration of
            // 60000 and 30000 left: (60000 - 30000 + 1000) * 100 / 60000 = 51.67. The text shows
            // 30000 - 1000 = 29000 ms. With 1000 left, progress reaches exactly 100 and the text
            // shows zero.
            float percentage = (float) ((event.getDuration() - event.getCountDownLeftTime() + 1000L) * 100.0 / event.getDuration());
            mCircleProgressbar.setProgressWithAnimation(percentage);
            String timeStr = StringUtil.timeParse(event.getCountDownLeftTime() - 1000);
            mTvMusicLeftTime.setText(timeStr);
        } else if (event.isPauseByCountDownFinish()) {
            // The countdown has ended, so the ring is filled and the time is reset even if the
            // last tick was missed.
            mCircleProgressbar.setProgressWithAnimation(100);
            mTvMusicLeftTime.setText("00:00");
            mBtnMusicState.setImageDrawable(getResources().getDrawable(R.drawable.besides_ls_play));
        } else if (event.isPauseByDownloading()) {
            mBtnMusicState.setImageDrawable(getResources().getDrawable(R.drawable.besides_ls_play));
        } else if (event.isPauseByCountDownPause()) {
            mBtnMusicState.setImageDrawable(getResources().getDrawable(R.drawable.besides_ls_play));
        } else if (event.isPlayAfterFinish()) {
            mBtnMusicState.setImageDrawable(getResources().getDrawable(R.drawable.besides_ls_pause));
            mTvMusicLeftTime.setText("00:00");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Null when onCreate finished early for lack of a track. The clock and arrow loops end
        // here too, as a screen destroyed without finishing would keep them running.
        if (mRippleBackground != null) {
            mRippleBackground.stopRippleAnimation();
            mMainHandler.removeCallbacksAndMessages(null);
            mGoNextAnimHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Android only calls this for touches that no child view consumed, such as touches outside the
     * buttons and the ripple.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = x;

                break;
            case MotionEvent.ACTION_MOVE:

                float delt = x - mLastMotionX;
                float abs = Math.abs(delt);
                // Only rightward drags count. For example, if ScreenUtil reports a width of 1080,
                // a press at x = 100 finishes the screen once the finger reaches x = 640, because
                // 540 >= 1080 / 2. Leftward drags are ignored.
                if (delt > 0 && mLastMotionX != 0 && abs >= ScreenUtil.getScreenWidth(this) / 2) {
                    finish();
                }
                break;
            case MotionEvent.ACTION_UP:

                // Clearing the start point means a later ACTION_MOVE without a new ACTION_DOWN
                // cannot pass the non-zero check.
                mLastMotionX = 0;
                break;
        }

        return super.onTouchEvent(ev);
    }
}
