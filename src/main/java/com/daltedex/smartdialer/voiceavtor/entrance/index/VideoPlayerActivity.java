/*
 * Builds its view tree in code: a black frame with the video centred and a full-size cover image
 * drawn over it. Playback starts in onCreate with looping on, and the listener hides the cover
 * once the first frame renders. The pause, resume and release calls tie the player to the
 * activity's lifecycle.
 */
package com.daltedex.smartdialer.voiceavtor.entrance.index;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.hometown.views.ijkplayer.IjkVideoView;
import com.daltedex.smartdialer.hometown.views.ijkplayer.VideoStateListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** Plays one video (a local path or a URL) on the whole screen, looping, its cover shown until the first frame; a tap closes it. */
public class VideoPlayerActivity extends TPBaseActivity {
    private static final String EXTRA_PATH = "extra_video_path";
    private static final String EXTRA_FROM = "extra_from";
    private static final String EXTRA_COVER = "extra_cover_path";
    /**
     * Created in onCreate and used by every lifecycle method after it, so those methods rely on
     * onCreate having run.
     */
    private IjkVideoView mVideoView;

    /** from: 5 the post editor. */
    public static void start(Activity activity, String videoPath, int from, String coverPath) {
        activity.startActivity(new Intent(activity, VideoPlayerActivity.class)
                .putExtra(EXTRA_PATH, videoPath).putExtra(EXTRA_FROM, from).putExtra(EXTRA_COVER, coverPath));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mVideoView = new IjkVideoView(this);
        // Full width, wrapped height and centred, so a video shorter than the screen sits in the
        // middle of the black frame.
        root.addView(mVideoView, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        final ImageView cover = new ImageView(this);
        // Added after the video view, so the frame draws it on top and it hides the video until it
        // is removed.
        root.addView(cover, new FrameLayout.LayoutParams(-1, -1));
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_COVER)).fitCenter().into(cover);
        // Taps anywhere on the frame close the screen; neither child sets its own click listener.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(root);
        mVideoView.setLooping(true);
        mVideoView.play(getIntent().getStringExtra(EXTRA_PATH), new VideoStateListener() {
            @Override
            public void onRenderingStart() {
                // Only this callback removes the cover; if rendering never starts, the cover
                // stays.
                cover.setVisibility(View.GONE);
            }

            @Override
            public void onCompletion() {
            }

            @Override
            public void onSurfaceDestroyed() {
            }

            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                return false;
            }

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
            }

            @Override
            public void onSeekRenderingStart() {
            }

            @Override
            public boolean onError(int what, int extra) {
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player after the activity's own teardown.
        mVideoView.release(true);
    }
}
