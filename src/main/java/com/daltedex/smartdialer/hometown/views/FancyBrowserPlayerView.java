/*
 * Wraps one IjkVideoView and drives it for the post and callbacks given to bind. bind sets looping
 * from the source type. playVideo must follow bind, because it reads the post's video URL and
 * calls the callbacks without null checks. Player events map onto the callbacks: prepare marks the
 * post read, rendering start and surface loss go to the state hook, and completion and error show
 * the play icon again. A ticker posted on the view reports progress every 500 ms while playing,
 * and release and detach stop it. Taps pause, resume or replay depending on the IjkVideoView
 * state.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.daltedex.smartdialer.hometown.interfaces.IFancyPlayerStateSync;
import com.daltedex.smartdialer.hometown.interfaces.IVideoPlayProgressCallback;
import com.daltedex.smartdialer.hometown.interfaces.IVideoStateHook;
import com.daltedex.smartdialer.hometown.module.SourceType;
import com.daltedex.smartdialer.hometown.presenter.VideoReadStatusPresenter;
import com.daltedex.smartdialer.hometown.views.ijkplayer.IjkVideoView;
import com.daltedex.smartdialer.hometown.views.ijkplayer.VideoStateListener;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The one player the video cards share: a card moves it into itself and binds it to its post. A
 * tap pauses or resumes; the card hears the progress, the state and when to show its play icon.
 */
public class FancyBrowserPlayerView extends FrameLayout implements View.OnClickListener {
    private final IjkVideoView mVideoView;
    private TweetModel mTweetModel;
    private IFancyPlayerStateSync mStateSync;
    private IVideoPlayProgressCallback mProgressCallback;
    private IVideoStateHook mStateHook;
    private VideoReadStatusPresenter mReadStatusPresenter;

    /**
     * Reschedules itself every 500 ms until it is removed, even while paused or with no callback;
     * it reports only while the state is playing.
     */
    private final Runnable mProgressTicker = new Runnable() {
        @Override
        public void run() {
            if (mProgressCallback != null && mVideoView.getState() == IjkVideoView.STATE_PLAYING) {
                mProgressCallback.onProgress(mVideoView.getProgress());
            }
            postDelayed(this, 500);
        }
    };

    public FancyBrowserPlayerView(Context context) {
        super(context);
        mVideoView = new IjkVideoView(context);
        int width = getResources().getDisplayMetrics().widthPixels;
        // The height is screen width times 16/9 in integer math, a portrait frame; for example,
        // 1080 px wide gives 1920.
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, width * 16 / 9));
        setOnClickListener(this);
    }

    public void bind(TweetModel tweetModel, IFancyPlayerStateSync stateSync, IVideoPlayProgressCallback progressCallback,
                     IVideoStateHook stateHook, VideoReadStatusPresenter readStatusPresenter, int sourceType) {
        mTweetModel = tweetModel;
        mStateSync = stateSync;
        mProgressCallback = progressCallback;
        mStateHook = stateHook;
        mReadStatusPresenter = readStatusPresenter;
        // Sequence playback goes on to the next video at the end; the other pages loop.
        mVideoView.setLooping(SourceType.isNotSequencePlaybackType(sourceType));
    }

    public void playVideo() {
        // The icon is hidden before the player is even prepared; onCompletion or onError shows it
        // again.
        mStateSync.setPlayIconVisibility(GONE);
        // IjkVideoView.play releases any earlier player first, so each call starts a new player.
        mVideoView.play(mTweetModel.tweet.video.url, new VideoStateListener() {
            @Override
            public void onRenderingStart() {
                mStateHook.onRenderingStart();
            }

            @Override
            public void onCompletion() {
                mStateSync.setPlayIconVisibility(VISIBLE);
            }

            @Override
            public void onSurfaceDestroyed() {
                mStateHook.onSurfaceDestroyed();
            }

            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Returns false for every info event; rendering starts already reach the hook
                // through onRenderingStart.
                return false;
            }

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // The presenter is optional. When it is present, every prepare reports the post,
                // and its set keeps repeats from reaching the server.
                if (mReadStatusPresenter != null) {
                    mReadStatusPresenter.markRead(mTweetModel.tweet.id);
                }
            }

            @Override
            public void onSeekRenderingStart() {
            }

            @Override
            public boolean onError(int what, int extra) {
                mStateSync.setPlayIconVisibility(VISIBLE);
                // Returning true reports the error as handled.
                return true;
            }
        });
        // Removing the ticker before posting it keeps only one ticker loop alive when playVideo
        // runs again.
        removeCallbacks(mProgressTicker);
        post(mProgressTicker);
    }

    public void pause() {
        // Reuses the tap path, so pausing also shows the play icon; in any other state nothing
        // happens.
        if (mVideoView.getState() == IjkVideoView.STATE_PLAYING) {
            onClick(this);
        }
    }

    public void release() {
        removeCallbacks(mProgressTicker);
        // release(true) also drops the listener, so later surface events no longer reach the hook.
        mVideoView.release(true);
    }

    public void setLooping(boolean looping) {
        mVideoView.setLooping(looping);
    }

    @Override
    public void onClick(View v) {
        // Taps before bind do nothing.
        if (mTweetModel == null) {
            return;
        }
        int state = mVideoView.getState();
        if (state == IjkVideoView.STATE_PLAYING) {
            mVideoView.pause();
            mStateSync.setPlayIconVisibility(VISIBLE);
        } else if (state == IjkVideoView.STATE_PAUSED || state == IjkVideoView.STATE_COMPLETED) {
            mVideoView.resume();
            mStateSync.setPlayIconVisibility(GONE);
            // Only a resume calls onPlayResume; a fresh start from playVideo reports
            // onRenderingStart instead.
            mStateHook.onPlayResume();
        } else if (state != IjkVideoView.STATE_PREPARING) {
            playVideo();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticker when the view leaves the window, but the player keeps running; release
        // is still needed to free it.
        removeCallbacks(mProgressTicker);
    }
}
