/*
 * Holds one process-wide BehaviorSubject that replays the latest inner-tab change to each new
 * subscriber, so a late subscriber still learns the current page.
 */
package com.daltedex.smartdialer.feedsNew;

import rx.subjects.BehaviorSubject;

/** Signals which discovery page is in view. */
public class FeedsListVisibleManager {
    private static final FeedsListVisibleManager sInst = new FeedsListVisibleManager();
    public final BehaviorSubject<FeedsListInnerTabChangeEvent> mInnerTabVisibleSignal = BehaviorSubject.create();

    public static FeedsListVisibleManager getIns() {
        return sInst;
    }
}
