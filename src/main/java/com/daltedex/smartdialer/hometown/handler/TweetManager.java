/*
 * A singleton that broadcasts post changes to registered pages. notifyTweetAction passes an action
 * code with the post, and ACTION_DELETE is the only code defined here. notifyNewTweetPublish tells
 * the pages that a new post exists.
 */
package com.daltedex.smartdialer.hometown.handler;

import com.daltedex.smartdialer.hometown.interfaces.ITweetActionListener;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the pages of posts deleted (action 1) and published. */
public class TweetManager {
    public static final int ACTION_DELETE = 1;
    private static final TweetManager sInst = new TweetManager();
    private final List<ITweetActionListener> mListeners = new CopyOnWriteArrayList<>();

    public static TweetManager getInstance() {
        return sInst;
    }

    public void registerTweetActionListener(ITweetActionListener listener) {
        // Null and duplicate registrations are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterTweetActionListener(ITweetActionListener listener) {
        mListeners.remove(listener);
    }

    public void notifyTweetAction(int action, TweetModel tweetModel) {
        // Copy-on-write iteration lets a listener unregister inside its callback without breaking
        // the loop.
        for (ITweetActionListener listener : mListeners) {
            listener.onTweetActionChanged(action, tweetModel);
        }
    }

    public void notifyNewTweetPublish() {
        for (ITweetActionListener listener : mListeners) {
            listener.onNewTweetPublish();
        }
    }
}
