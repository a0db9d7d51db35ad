/*
 * Callbacks a video view gives its owner as playback prepares, starts rendering, seeks, reports
 * info or errors, and completes.
 */
package com.daltedex.smartdialer.hometown.views.ijkplayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface VideoStateListener {
    void onRenderingStart();

    void onCompletion();

    void onSurfaceDestroyed();

    boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra);

    void onPrepared(IMediaPlayer iMediaPlayer);

    void onSeekRenderingStart();

    boolean onError(int what, int extra);
}
