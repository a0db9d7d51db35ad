/*
 * A process-wide singleton that keeps its listeners in a CopyOnWriteArrayList, so
 * notifyFollowStatusChange can loop over them while others register or unregister. follow sends
 * the auth token, the user id, 1 or 0, and the from value through HometownService.Holder.request.
 * On success it reads the server's integer "followed" and passes it, with the user id, to every
 * listener. The failure text is handed to request along with the call.
 */
package com.daltedex.smartdialer.contact.follow;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.listener.IFollowStatusListener;
import com.daltedex.smartdialer.retrofit.HometownService;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.functions.Action1;

/** Follows users at the server and tells the pages of a user's new follow state (0 no, 1 yes, 2 each other). */
public class FollowManager {
    private static final FollowManager sInst = new FollowManager();
    private final List<IFollowStatusListener> mListeners = new CopyOnWriteArrayList<>();

    public static FollowManager getInstance() {
        return sInst;
    }

    public void registerFollowStatusListener(IFollowStatusListener listener) {
        // Null and duplicate listeners are ignored, so a listener is called once per change
        // however often it registers.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterFollowStatusListener(IFollowStatusListener listener) {
        mListeners.remove(listener);
    }

    public void notifyFollowStatusChange(int follow, String userId) {
        for (IFollowStatusListener listener : mListeners) {
            listener.onFollowStatusChange(follow, userId);
        }
    }

    /** follow true follows the user, false unfollows; from tells the server where it happened. */
    public void follow(final String userId, boolean follow, int from) {
        HometownService.Holder.request(HometownService.Holder.get().follow(AccountUtil.getAuthToken(),
                HometownService.Holder.body("user_id", userId, "follow", follow ? 1 : 0, "from", from)), new Action1<JsonObject>() {
            @Override
            public void call(JsonObject result) {
                // Listeners get the server's value, not the requested flag, so a result of 2 (each
                // other) reaches them as well.
                notifyFollowStatusChange(result.get("followed").getAsInt(), userId);
            }
        }, "操作失败，请检查网络");
    }
}
