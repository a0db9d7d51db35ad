/*
 * Shows the bound post's comment count after a speech-balloon symbol.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;

/** A post's comment count. */
public class CommentCountView extends TextView {
    public CommentCountView(Context context) {
        // Chains to the two-argument constructor with no attributes, so the view can be created in
        // code.
        this(context, null);
    }

    public CommentCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindComments(TweetModel tweetModel) {
        // tweetModel and its tweet must be non-null. The text is rebuilt on each call, so
        // rebinding a recycled view is enough.
        setText("💬 " + tweetModel.tweet.commentCount);
    }
}
