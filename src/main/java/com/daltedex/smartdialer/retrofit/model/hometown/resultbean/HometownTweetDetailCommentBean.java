/*
 * One comment of a post as Gson fills it, with JSON keys matching the field names. toString leaves
 * out createAtTimestamp and liked.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.resultbean;

import java.io.Serializable;

public class HometownTweetDetailCommentBean implements Serializable {
    public String content;
    public String commentId;
    public long createAtTimestamp;
    public boolean isFirst;
    public int liked;
    public int likesCount;

    @Override
    public String toString() {
        return "Comment{" + commentId + ", " + content + ", first=" + isFirst + ", likes=" + likesCount + "}";
    }
}
