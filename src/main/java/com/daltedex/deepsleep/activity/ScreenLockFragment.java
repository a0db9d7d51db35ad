/*
 * Shows the track held by AudioDataProvider: its title, banner background, a clock, a countdown
 * ring and a play/pause control. init runs from onViewCreated. It either finishes the activity
 * when no track is set, or it looks up the views, registers for PlayerEvents, starts the banner
 * load and the ripple, and begins a once-a-second clock loop on the main thread. PlayerEvents
 * drive the ring, the remaining-time label and the icon, and taps on the ripple toggle playback
 * through BgmUtils. onDestroy unregisters from EventBus and stops the ripple.
 */
package com.daltedex.deepsleep.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.ui.CircleProgressbar;
import com.daltedex.deepsleep.ui.RippleBackground;
import com.daltedex.deepsleep.ui.SMImageview;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.utils.BgmUtils;
import com.daltedex.deepsleep.utils.PlayerEvent;
import com.daltedex.deepsleep.utils.StringUtil;
import com.daltedex.deepsleep.utils.TimeUtils;
import com.daltedex.module_deepsleep.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScreenLockFragment extends Fragment {

    /**
     * Inflated once and returned again on later onCreateView calls; init finds all its views in
     * it.
     */
    private View fragmentView;
    private SMImageview mBackground;
    private TextView mTvDate;
    private TextView mTvTime;
    private TextView mTvMusicLeftTime;
    private CircleProgressbar mCircleProgressbar;
    private TextView mTvMusicName;
    private ImageView mBtnMusicState;
    /**
     * Main-thread handler that drives the clock loop in autoUpdateTime.
     */
    private Handler mMainHandler;
    private RippleBackground mRippleBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_screen_lock, container, false);
        }

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerEvent event) {
        // For each event, only the first matching flag in this chain is handled.
        if (event.isNormalPlaying()) {
            mBtnMusicState.setImageDrawable(getResources().getDrawable(R.drawable.besides_ls_pause));
        }
        else if (event.isCountTick()) {
            // With a duration of 60000 and 45000 left, pastTime is 16000 and the ring shows about
            // 26.7 percent. The label is built from 44000, one second below the reported time
            // left.
            long pastTime = event.getDuration() - event.getCountDownLeftTime() + 1000;
            float progress = (float) (pastTime * 100.0 / event.getDuration());
            mCircleProgressbar.setProgressWithAnimation(progress);

            String timeStr = StringUtil.timeParse(event.getCountDownLeftTime() - 1000);
            mTvMusicLeftTime.setText(timeStr);
        }
        else if (event.isPauseByCountDownFinish()) {
            // Countdown finished: the ring is full, the label is zeroed and the play icon is
            // shown.
            mCircleProgressbar.setProgressWithAnimation(100);
            mTvMusicLeftTime.setText("00:00");
            mBtnMusicState.setImageDrawable(getResources().getDrawable(R.drawable.besides_ls_play));
        }
        else if (event.isPauseByDownloading()) {
            mBtnMusicState.setImageDrawable(getResources().getDrawable(R.drawable.besides_ls_play));
        }
        else if (event.isPauseByCountDownPause()) {
            mBtnMusicState.setImageDrawable(getResources().getDrawable(R.drawable.besides_ls_play));
        }
        else if (event.isPlayAfterFinish()) {
            mBtnMusicState.setImageDrawable(getResources().getDrawable(R.drawable.besides_ls_pause));
            mTvMusicLeftTime.setText("00:00");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (mRippleBackground != null) {
            mRippleBackground.stopRippleAnimation();
        }
    }

    private void init() {
        // The track to show comes from the shared AudioDataProvider, not from arguments or the
        // intent.
        PlayerListBean.MusicsBean musicBean = AudioDataProvider.getInstance().getMusicsBean();

        // Returns before any view lookup and before subscribing, leaving those fields null;
        // onDestroy checks mRippleBackground for this.
        if (musicBean == null) {
            getActivity().finish();
            return ;
        }

        // Registered after the null check, so events never reach the unset view fields.
        EventBus.getDefault().register(this);

        mMainHandler = new Handler(Looper.getMainLooper());

        mTvDate = fragmentView.findViewById(R.id.date);
        mTvTime = fragmentView.findViewById(R.id.time);
        mTvMusicName = fragmentView.findViewById(R.id.tv_music_name);
        mTvMusicLeftTime = fragmentView.findViewById(R.id.tv_left_time);
        mCircleProgressbar = fragmentView.findViewById(R.id.progress_bar);
        mBtnMusicState = fragmentView.findViewById(R.id.iv_music_state);
        mBackground = fragmentView.findViewById(R.id.iv_besides_bg);
        mRippleBackground = fragmentView.findViewById(R.id.rippleBackground);

        // Glide delivers the banner here as a bitmap; a failed load only calls super, so the
        // background stays as laid out.
        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // Drops results that arrive after the activity started finishing. Otherwise a copy
                // is shown and the request is cleared, handing Glide's bitmap back to its pool.
                if (getActivity().isFinishing()) return ;
                mBackground.setImageBitmap(resource.copy(resource.getConfig(), false));
                Glide.clear(this);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
            }
        };

        // No request is made for an empty banner URL. skipMemoryCache means the bitmap is neither
        // read from nor stored in Glide's memory cache.
        if (musicBean != null && !TextUtils.isEmpty(musicBean.getBanner_url()))
            Glide.with(this).load(musicBean.getBanner_url())
                .asBitmap()
                .skipMemoryCache(true)
                .into(simpleTarget);

        mTvMusicName.setText(musicBean.getTitle());
        // Toggles on AudioDataProvider's playing flag and sets the icon right away instead of
        // waiting for a PlayerEvent.
        mRippleBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!AudioDataProvider.getInstance().isMusicPlaying()) {
                    mBtnMusicState.setImageDrawable(getResources().getDrawable(R.drawable.besides_ls_pause));
                    BgmUtils.startAudioListenService(getActivity(), "SLEEP_PLAY");
                }
                else {
                    mBtnMusicState.setImageDrawable(getResources().getDrawable(R.drawable.besides_ls_play));
                    BgmUtils.pauseAudioListenService(getActivity());
                }
            }
        });

        // Runs until onDestroy stops it.
        mRippleBackground.startRippleAnimation();

        // Starts the clock loop; its first run fills in the date and time at once.
        autoUpdateTime();
    }


    // Refreshes the clock every second until the activity finishes
    private void autoUpdateTime() {
        // Ends the loop once the activity is finishing or the fragment is detached. Otherwise each
        // run posts one next run 1000 ms later.
        if (isActivityFinishing()) return ;

        mTvDate.setText(TimeUtils.getDate());
        mTvTime.setText(TimeUtils.getHHmm());

        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoUpdateTime();
            }
        }, 1000);
    }


    boolean isActivityFinishing(){
        // A detached fragment counts as finishing, so the clock loop stops instead of updating
        // views with no activity.
        if(getActivity()!=null){
            return getActivity().isFinishing();
        }else {
            return true;
        }
    }
}
