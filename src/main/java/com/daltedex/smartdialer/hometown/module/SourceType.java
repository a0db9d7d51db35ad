package com.daltedex.smartdialer.hometown.module;

/** Where a video page was opened from: 1 the sequence playback, 4 a post detail, 5 the editor. */
public class SourceType {
    public static final int SEQUENCE_PLAYBACK = 1;

    public static boolean isNotSequencePlaybackType(int sourceType) {
        return sourceType != SEQUENCE_PLAYBACK;
    }
}
