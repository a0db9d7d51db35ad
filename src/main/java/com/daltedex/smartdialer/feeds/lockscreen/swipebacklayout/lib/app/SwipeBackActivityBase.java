/*
 * A contract for activities that host a SwipeBackLayout: expose it, switch its gesture, and slide
 * it out to finish.
 */
package com.daltedex.smartdialer.feeds.lockscreen.swipebacklayout.lib.app;

import com.daltedex.smartdialer.feeds.lockscreen.swipebacklayout.lib.SwipeBackLayout;

/** After ikew0ng's SwipeBackLayout (Apache-2.0). */
public interface SwipeBackActivityBase {
    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    void scrollToFinishActivity();
}
