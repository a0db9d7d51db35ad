/*
 * A singleton that passes a tapped comment target to every registered comment input. Callers
 * notify with a CommentBean naming the post and, for a reply, the comment.
 */
package com.daltedex.smartdialer.hometown.handler;

import com.daltedex.smartdialer.hometown.interfaces.ICommentListener;
import com.daltedex.smartdialer.hometown.module.CommentBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the comment inputs what to aim at when the user taps a post or a comment. */
public class CommentManager {
    private static final CommentManager sInst = new CommentManager();
    private final List<ICommentListener> mListeners = new CopyOnWriteArrayList<>();

    public static CommentManager getInstance() {
        return sInst;
    }

    public void registerCommentListener(ICommentListener listener) {
        // Null and already registered listeners are skipped, so each input gets one call per
        // notify.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterCommentListener(ICommentListener listener) {
        mListeners.remove(listener);
    }

    public void notifyComment(CommentBean commentBean) {
        // Copy-on-write iteration lets a listener unregister from inside onCommentClicked.
        for (ICommentListener listener : mListeners) {
            listener.onCommentClicked(commentBean);
        }
    }
}
