/*
 * Callbacks a post detail page implements: one binds loaded comments, with a flag for the first
 * batch, and one controls its video.
 */
package com.daltedex.smartdialer.hometown.contract;

import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentResultBean;

public interface TweetDetailContract {
    interface ITweetDetailView {
        void bindCommentData(TweetCommentResultBean tweetCommentResultBean, boolean isFirst);

        void controlVideo(boolean isPauseVideo);
    }
}
