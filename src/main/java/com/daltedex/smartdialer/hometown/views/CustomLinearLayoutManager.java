/*
 * Wraps the layout pass of LinearLayoutManager, catching an IndexOutOfBoundsException from it and
 * logging it instead of letting it propagate.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.daltedex.base.tplog.TLog;

/** A LinearLayoutManager that survives a data change racing a layout pass. */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only this exception type is caught; any other error from the layout pass still
            // propagates to RecyclerView.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            TLog.e("CustomLinearLayoutManager", "onLayoutChildren: " + e);
        }
    }
}
