package com.daltedex.smartdialer.hometown.commercial.optimize;

import android.view.View;

/** The touch handling of a video card's comment-row ad. */
public class CommentAdOpt extends AbsAdOpt {
    public CommentAdOpt(View view, String switchKey) {
        super(view, switchKey);
    }
}
