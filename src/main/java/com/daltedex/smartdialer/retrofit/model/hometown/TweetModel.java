/*
 * Pairs a post with its author. It serves as each item of HometownService.fetchTweets and as the
 * tweetInfo of a detail answer, and Gson reads it from the keys user and tweet.
 */
package com.daltedex.smartdialer.retrofit.model.hometown;

import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetUserBean;

import java.io.Serializable;

/** One post of a circle with its author. */
public class TweetModel implements Serializable {
    public TweetUserBean user;
    public TweetBean tweet;

    @Override
    public String toString() {
        return "TweetModel{" + user + ", " + tweet + "}";
    }
}
