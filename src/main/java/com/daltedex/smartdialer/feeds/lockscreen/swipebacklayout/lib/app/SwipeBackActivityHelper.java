/*
 * Wires a SwipeBackLayout into an activity in two ordered steps: onActivityCreate clears the
 * window backgrounds and creates the layout, then onPostCreate moves the decor content into it.
 * getSwipeBackLayout and findViewById give null before onActivityCreate, and setSwipeListener
 * needs the layout to exist.
 */
package com.daltedex.smartdialer.feeds.lockscreen.swipebacklayout.lib.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.daltedex.smartdialer.feeds.lockscreen.swipebacklayout.lib.SwipeBackLayout;

/** After ikew0ng's SwipeBackLayout (Apache-2.0); setSwipeListener is an addition. */
public class SwipeBackActivityHelper {
    private final Activity mActivity;
    private SwipeBackLayout mSwipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        mActivity = activity;
    }

    public void onActivityCreate() {
        // A transparent window means the space the dragged content uncovers shows what lies
        // beneath.
        mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mActivity.getWindow().getDecorView().setBackgroundDrawable(null);
        mSwipeBackLayout = new SwipeBackLayout(mActivity);
    }

    public void onPostCreate() {
        mSwipeBackLayout.attachToActivity(mActivity);
    }

    /**
     * This searches only views already moved into the layout, so before onPostCreate it finds none
     * of the activity's content.
     */
    public View findViewById(int id) {
        return mSwipeBackLayout == null ? null : mSwipeBackLayout.findViewById(id);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    public void setSwipeListener(SwipeBackLayout.SwipeListener listener) {
        mSwipeBackLayout.addSwipeListener(listener);
    }
}
