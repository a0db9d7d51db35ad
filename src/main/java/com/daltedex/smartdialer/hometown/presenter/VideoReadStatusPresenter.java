/*
 * Keeps the ids already reported in an in-memory set, so the once-per-post rule holds per
 * presenter instance.
 */
package com.daltedex.smartdialer.hometown.presenter;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.retrofit.HometownService;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import rx.functions.Action1;

/** Tells the server once per post that its video was watched (its play count). */
public class VideoReadStatusPresenter {
    private final Set<String> mRead = new HashSet<>();

    public void markRead(String tweetId) {
        // Set.add returns false for a duplicate, so a repeated id returns before any request, as a
        // null one does. An id stays in the set even if its request fails.
        if (tweetId == null || !mRead.add(tweetId)) {
            return;
        }
        // The result is ignored, and no failure message is given.
        HometownService.Holder.request(HometownService.Holder.get().readTweet(AccountUtil.getAuthToken(),
                HometownService.Holder.body("tweet_id", tweetId)), new Action1<JsonObject>() {
            @Override
            public void call(JsonObject result) {
            }
        }, null);
    }
}
