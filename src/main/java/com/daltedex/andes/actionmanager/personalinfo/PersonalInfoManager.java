/*
 * Passes changes of the signed-in user to listeners held by one shared instance;
 * notifyUserHostChange hands its flag to each listener in registration order.
 */
package com.daltedex.andes.actionmanager.personalinfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners when the signed-in user's info changes. */
public class PersonalInfoManager {
    private static final PersonalInfoManager sInst = new PersonalInfoManager();
    /**
     * A copy-on-write list lets a listener unregister itself inside onUserHostChange without
     * breaking the loop, which runs over a snapshot.
     */
    private final List<UserHostChangeListener> mListeners = new CopyOnWriteArrayList<>();

    public static PersonalInfoManager getInst() {
        return sInst;
    }

    public void registerUserHostChangeListener(UserHostChangeListener listener) {
        // Duplicates are skipped, so a listener registered twice is still called once per notify.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterUserHostChangeListener(UserHostChangeListener listener) {
        mListeners.remove(listener);
    }

    /** Call on the main thread. */
    public void notifyUserHostChange(boolean needRefreshIcon) {
        for (UserHostChangeListener listener : mListeners) {
            listener.onUserHostChange(needRefreshIcon);
        }
    }
}
