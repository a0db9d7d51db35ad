/*
 * The answer of HometownService.fetchTweetDetail: the post with its author, and the users who
 * liked it. With no SerializedName, Gson matches JSON keys to the field names as written.
 */
package com.daltedex.smartdialer.retrofit.model.hometown;

import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetUserBean;

import java.io.Serializable;
import java.util.List;

public class HometownTweetDetailResult implements Serializable {
    public TweetModel tweetInfo;
    public List<TweetUserBean> likedUserBeanList;

    @Override
    public String toString() {
        return "HometownTweetDetailResult{" + tweetInfo + ", liked=" + likedUserBeanList + "}";
    }
}
