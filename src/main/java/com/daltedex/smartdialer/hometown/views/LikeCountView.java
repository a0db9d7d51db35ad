/*
 * Draws the bound post's liked flag and like count, and on tap hands the opposite state to
 * LikeManager; the tap itself does not change the view.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.hometown.handler.LikeManager;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;

/** A post's like count with a heart; a tap likes the post or takes the like back. */
public class LikeCountView extends TextView implements View.OnClickListener {
    private static final String TAG = "LikeCountView";
    private TweetModel mTweetModel;

    public LikeCountView(Context context) {
        this(context, null);
    }

    public LikeCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void bindLikeStatus(TweetModel tweetModel) {
        mTweetModel = tweetModel;
        // Only 1 counts as liked.
        boolean liked = tweetModel.tweet.liked == 1;
        setText((liked ? "♥ " : "♡ ") + tweetModel.tweet.likesCount);
        setTextColor(liked ? Color.parseColor("#FF4A5B") : Color.parseColor("#9E9E9E"));
    }

    @Override
    public void onClick(View v) {
        // Taps before the first bind are ignored.
        if (mTweetModel == null) {
            return;
        }
        // A logged-out tap opens login and sends nothing.
        if (!AccountUtil.isLogged()) {
            AccountUtil.login(TPApplication.getAppContext(), TAG);
            return;
        }
        // The new state comes from the bound model at tap time: liked 1 sends 0, and any other
        // value sends 1. The text changes only when bindLikeStatus runs again.
        LikeManager.getInstance().likeTweet(mTweetModel.tweet.id, mTweetModel.tweet.liked == 1 ? 0 : 1);
    }
}
