/*
 * Pairs one comment with the user who wrote it, so a comment list holds one serializable element
 * per comment.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;

public class TweetCommentBean implements Serializable {
    public TweetDetailCommentUserBean commentUser;
    public HometownTweetDetailCommentBean commentBean;

    @Override
    public String toString() {
        return "TweetCommentBean{" + commentUser + ", " + commentBean + "}";
    }
}
