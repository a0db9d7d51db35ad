/*
 * Callback for a tweet's like state and like count changing.
 */
package com.daltedex.smartdialer.listener;

public interface ILikeStatusListener {
    void onLikeStatusChange(int liked, int likesCount, String tweetId);
}
