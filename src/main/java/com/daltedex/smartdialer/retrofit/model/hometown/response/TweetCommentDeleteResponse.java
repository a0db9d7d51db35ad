package com.daltedex.smartdialer.retrofit.model.hometown.response;

import com.daltedex.smartdialer.retrofit.model.BaseResponse;

/** The answer to a comment deletion: the tweet's comment count after it. */
public class TweetCommentDeleteResponse extends BaseResponse<TweetCommentDeleteResponse.Result> {
    public static class Result {
        public int commentCount;

        @Override
        public String toString() {
            return "Result{commentCount=" + commentCount + "}";
        }
    }
}
