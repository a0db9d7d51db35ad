/*
 * The body of HometownService.deleteComment, which Gson serializes under the key commentId.
 */
package com.daltedex.smartdialer.retrofit.model.hometown.param;

public class TweetCommentDeleteParam {
    public String commentId;
}
