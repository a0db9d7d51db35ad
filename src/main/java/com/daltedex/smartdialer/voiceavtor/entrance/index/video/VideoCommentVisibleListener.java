package com.daltedex.smartdialer.voiceavtor.entrance.index.video;

/** Told when a video's comment input or sheet opens (true) and closes (false). */
public interface VideoCommentVisibleListener {
    void onVideoCommentVisible(boolean visible);
}
