package com.daltedex.smartdialer.listener;

public interface ICommentCountListener {
    void onCommentChange(int count, String tweetId);

    /** action "add" or "delete"; replyToCommentId is the replied (or deleted) comment. */
    void onCommentEvent(String action, String tweetId, String replyToCommentId, String addedCommentId, String content);
}
