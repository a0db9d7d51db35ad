/*
 * Implemented by pages that TweetManager tells of post actions and new posts.
 */
package com.daltedex.smartdialer.hometown.interfaces;

import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;

public interface ITweetActionListener {
    /** action 1: the post was deleted. */
    void onTweetActionChanged(int action, TweetModel tweetModel);

    void onNewTweetPublish();
}
