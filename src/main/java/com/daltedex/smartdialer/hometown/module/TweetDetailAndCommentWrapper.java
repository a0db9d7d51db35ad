/*
 * Pairs a post's detail result with its comment result in one Serializable object. Both fields are
 * public and set independently, so either may be null.
 */
package com.daltedex.smartdialer.hometown.module;

import com.daltedex.smartdialer.retrofit.model.hometown.HometownTweetDetailResult;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentResultBean;

import java.io.Serializable;

public class TweetDetailAndCommentWrapper implements Serializable {
    public HometownTweetDetailResult detailResult;
    public TweetCommentResultBean tweetCommentResult;

    @Override
    public String toString() {
        // Relies on each field's own toString; a null field prints as "null".
        return "Wrapper{" + detailResult + ", " + tweetCommentResult + "}";
    }
}
