/*
 * A singleton that sends like and unlike requests and broadcasts the server's answer to registered
 * like listeners. likeTweet changes no UI itself. Pages update only when the server replies with
 * liked and likesCount, so every registered page showing the post ends in the same state.
 */
package com.daltedex.smartdialer.hometown.handler;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.listener.ILikeStatusListener;
import com.daltedex.smartdialer.retrofit.HometownService;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.functions.Action1;

/** Likes posts at the server and tells the pages of a post's new like state and count. */
public class LikeManager {
    private static final LikeManager sInst = new LikeManager();
    private final List<ILikeStatusListener> mListeners = new CopyOnWriteArrayList<>();

    public static LikeManager getInstance() {
        return sInst;
    }

    public void registerLikeStatusListener(ILikeStatusListener listener) {
        // Null and duplicate registrations are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLikeStatusListener(ILikeStatusListener listener) {
        mListeners.remove(listener);
    }

    public void notifyLikeStatusChange(int liked, int likesCount, String tweetId) {
        for (ILikeStatusListener listener : mListeners) {
            listener.onLikeStatusChange(liked, likesCount, tweetId);
        }
    }

    /** like 1 likes the post, 0 takes the like back. */
    public void likeTweet(final String tweetId, int like) {
        HometownService.Holder.request(HometownService.Holder.get().likeTweet(AccountUtil.getAuthToken(),
                HometownService.Holder.body("tweet_id", tweetId, "like", like)), new Action1<JsonObject>() {
            @Override
            public void call(JsonObject result) {
                // This uses the server's liked and likesCount rather than the requested like
                // value, so pages show what the server recorded. Both keys must be present, or
                // getAsInt throws.
                notifyLikeStatusChange(result.get("liked").getAsInt(), result.get("likesCount").getAsInt(), tweetId);
            }
        }, "操作失败，请检查网络");
    }
}
