/*
 * A process-wide singleton that fans out two kinds of comment news to registered listeners. One is
 * a post's new comment count. The other is a comment event carrying the action, post, reply
 * target, new comment id and text. The CopyOnWriteArrayList lets a listener register or unregister
 * during a notify without breaking the loop, and the loop sees the list as it was when the notify
 * began.
 */
package com.daltedex.smartdialer.hometown.handler;

import com.daltedex.smartdialer.listener.ICommentCountListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the pages of a post's new comment count and of comments added or deleted. */
public class CommentCountManager {
    private static final CommentCountManager sInst = new CommentCountManager();
    private final List<ICommentCountListener> mListeners = new CopyOnWriteArrayList<>();

    public static CommentCountManager getInstance() {
        return sInst;
    }

    public void registerLikeStatusListener(ICommentCountListener listener) {
        // Null and duplicate registrations are ignored, so each listener hears an event once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLikeStatusListener(ICommentCountListener listener) {
        mListeners.remove(listener);
    }

    public void notifyCommentCountChangeEvent(int count, String tweetId) {
        for (ICommentCountListener listener : mListeners) {
            listener.onCommentChange(count, tweetId);
        }
    }

    public void notifyCommentEvent(String action, String tweetId, String replyToCommentId, String addedCommentId, String content) {
        for (ICommentCountListener listener : mListeners) {
            listener.onCommentEvent(action, tweetId, replyToCommentId, addedCommentId, content);
        }
    }
}
