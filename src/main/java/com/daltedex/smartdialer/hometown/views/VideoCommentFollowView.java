package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.util.AttributeSet;

/** The follow button on a video card. */
public class VideoCommentFollowView extends FollowView {
    public VideoCommentFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
