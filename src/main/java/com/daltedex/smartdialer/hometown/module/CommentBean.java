package com.daltedex.smartdialer.hometown.module;

/** What a comment input is aimed at: a post, or a comment of it (mCommentId) to reply to. */
public class CommentBean {
    public String mCommentId;
    public String mTweetId;
    public String mCommentName;
    /** "comment", "detail_info", "detail_btn" or "video_play". */
    public String mFrom;

    @Override
    public String toString() {
        return "CommentBean{" + mCommentId + ", " + mTweetId + ", " + mCommentName + ", " + mFrom + "}";
    }
}
