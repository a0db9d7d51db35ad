/*
 * Binds an author id and a follow state, and hides itself when the author is the host user. On tap
 * it asks FollowManager to follow or unfollow, and it records a click stat when a post is set.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.contact.follow.FollowManager;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.usage.StatRecorder;

/** The follow button of a post's author: 0 follow, 1 followed, 2 each other; hidden for the host himself. */
public class FollowView extends TextView implements View.OnClickListener {
    private static final String TAG = "FollowView";
    private int mFollowed;
    private String mUserId;
    private TweetModel mTweetModel;
    /**
     * Passed to FollowManager unchanged; it is 0 until setFromSource is called.
     */
    private int mFromSource;

    public FollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void bindFollowStatusAndUserInfo(int followed, String userId) {
        mUserId = userId;
        // TextUtils.equals treats two nulls as equal, so a null user id with a null host id also
        // hides the button.
        setVisibility(TextUtils.equals(userId, ContactManager.getInst().getHostUserId()) ? GONE : VISIBLE);
        refreshFollowStatus(followed);
    }

    /**
     * onClick does not change mFollowed, so the text changes only when this method is called
     * again.
     */
    public void refreshFollowStatus(int followed) {
        mFollowed = followed;
        // Any value other than 1 or 2 shows the follow prompt.
        setText(followed == 1 ? "已关注" : followed == 2 ? "互相关注" : "+ 关注");
        setTextColor(followed == 0 ? Color.parseColor("#03A9F4") : Color.parseColor("#9E9E9E"));
    }

    public void setTweetModel(TweetModel tweetModel) {
        mTweetModel = tweetModel;
    }

    public void setFromSource(int fromSource) {
        mFromSource = fromSource;
    }

    @Override
    public void onClick(View v) {
        // Before bindFollowStatusAndUserInfo, a tap does nothing.
        if (mUserId == null) {
            return;
        }
        if (!AccountUtil.isLogged()) {
            AccountUtil.login(TPApplication.getAppContext(), TAG);
            return;
        }
        // Only state 0 asks to follow; states 1 and 2 both ask to unfollow.
        FollowManager.getInstance().follow(mUserId, mFollowed == 0, mFromSource);
        // The stat needs a post; without setTweetModel the follow request still goes out,
        // unrecorded.
        if (mTweetModel != null) {
            StatRecorder.record("path_hometown", mFollowed == 0 ? "follow_click" : "unfollow_click", mTweetModel.tweet.id);
        }
    }
}
