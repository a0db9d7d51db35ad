package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.util.AttributeSet;

/** The comment count on a video card. */
public class VideoCommentCountView extends CommentCountView {
    public VideoCommentCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
