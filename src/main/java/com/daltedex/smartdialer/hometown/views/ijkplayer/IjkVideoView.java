/*
 * Owns at most one IjkMediaPlayer at a time, plus a TextureView whose Surface is given to the
 * player whenever both exist, whichever comes first. play replaces any earlier player, wires its
 * callbacks to the listener and starts async preparation, and the player starts itself once
 * prepared. mState mirrors the player through idle, preparing, playing, paused, completed and
 * error. pause, resume and getProgress act only in the states that allow them. Surface loss
 * detaches the player and tells the listener, and release frees the player and, on request, the
 * listener.
 */
package com.daltedex.smartdialer.hometown.views.ijkplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.daltedex.base.tplog.TLog;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Plays one video URL on a TextureView and reports its state to a VideoStateListener. */
public class IjkVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "IjkVideoView";
    /**
     * getProgress compares states by their numeric order: anything below STATE_PLAYING counts as
     * not started.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    /**
     * Null before the first play and after release.
     */
    private IMediaPlayer mPlayer;
    private VideoStateListener mListener;
    /**
     * Exists only between the surface being available and being destroyed; play attaches it if it
     * is already there, and otherwise the surface callback does.
     */
    private Surface mSurface;
    /**
     * Kept here so that looping set before play applies to the next player.
     */
    private boolean mLooping;
    private int mState = STATE_IDLE;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public int getState() {
        return mState;
    }

    public void play(String url, final VideoStateListener listener) {
        // Frees the previous player and resets the state to idle, but keeps the old listener until
        // the next line replaces it.
        release(false);
        mListener = listener;
        mPlayer = new IjkMediaPlayer();
        mPlayer.setLooping(mLooping);
        mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Starts at once, so the state goes straight from preparing to playing.
                mp.start();
                mState = STATE_PLAYING;
                listener.onPrepared(mp);
            }
        });
        mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // Rendering-start events call their own callback and then also pass through the
                // general onInfo.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    listener.onRenderingStart();
                } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_SEEK_RENDERING_START) {
                    listener.onSeekRenderingStart();
                }
                return listener.onInfo(mp, what, extra);
            }
        });
        mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                mState = STATE_COMPLETED;
                listener.onCompletion();
            }
        });
        mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // A player error sets the error state before the listener decides the return
                // value.
                mState = STATE_ERROR;
                return listener.onError(what, extra);
            }
        });
        // setDataSource can throw; the catch puts the view in the error state and calls onError
        // with 0 and 0, the same callback a player error uses.
        try {
            mPlayer.setDataSource(url);
            if (mSurface != null) {
                mPlayer.setSurface(mSurface);
            }
            mPlayer.prepareAsync();
            // Set after prepareAsync returns; the prepared callback later replaces it with
            // playing.
            mState = STATE_PREPARING;
        } catch (Exception e) {
            TLog.e(TAG, "cannot play " + url + ": " + e);
            mState = STATE_ERROR;
            listener.onError(0, 0);
        }
    }

    public void pause() {
        // Calls in other states are ignored, so a pause while preparing does not stop the
        // automatic start.
        if (mState == STATE_PLAYING) {
            mPlayer.pause();
            mState = STATE_PAUSED;
        }
    }

    public void resume() {
        // Completed counts as resumable; start is called on the same player.
        if (mState == STATE_PAUSED || mState == STATE_COMPLETED) {
            mPlayer.start();
            mState = STATE_PLAYING;
        }
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        // Also applies at once to a player that already exists.
        if (mPlayer != null) {
            mPlayer.setLooping(looping);
        }
    }

    /** 0..1 of the video played. */
    public float getProgress() {
        // Duration is only read in the playing, paused or completed state; error (-1), idle and
        // preparing give 0.
        long duration = mPlayer == null || mState < STATE_PLAYING ? 0 : mPlayer.getDuration();
        // The result is capped at 1; for example, 30 s played of 120 s gives 0.25.
        return duration <= 0 ? 0 : Math.min(1f, mPlayer.getCurrentPosition() * 1f / duration);
    }

    /** Stops and frees the player; clearListener also forgets the listener. */
    public void release(boolean clearListener) {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // The state resets to idle even when there was no player.
        mState = STATE_IDLE;
        if (clearListener) {
            mListener = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the texture in a Surface once it is available; a player created earlier receives
        // it now.
        mSurface = new Surface(surface);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayer != null) {
            // Detaches the surface from the player before releasing it, so the player holds no
            // freed surface.
            mPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        if (mListener != null) {
            mListener.onSurfaceDestroyed();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
