package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import android.text.TextUtils;

import com.daltedex.andes.actionmanager.ContactManager;

import java.io.Serializable;

/** A post's author, or one user who liked a post. followed: 0 no, 1 yes, 2 each other. */
public class TweetUserBean implements Serializable {
    public String userId;
    public String avatar;
    public String nickName;
    public String hometowns;
    public String userLevelPic;
    public String lastOnlineTime;
    public String distance;
    public int followed;

    /** The host may delete his own posts. */
    public boolean isShowDelete() {
        return !TextUtils.isEmpty(userId) && TextUtils.equals(userId, ContactManager.getInst().getHostUserId());
    }

    @Override
    public String toString() {
        return "TweetUserBean{" + userId + ", " + nickName + ", followed=" + followed + "}";
    }
}
