/*
 * Saves and restores a LinearLayoutManager's scroll place for each list tag, using a static weak
 * map. An entry can go once its tag object is unreachable elsewhere.
 */
package com.daltedex.deepsleep.xrecyclerview.models;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Remembers how far each strip was scrolled (keyed by the model in the list's tag) so a recycled
 * strip comes back at the same place.
 */
public class OffsetBean {
    /**
     * Holds {first visible position, pixel offset of that item's left edge from the left padding}.
     */
    private static final Map<Object, int[]> sOffsets = new WeakHashMap<>();

    public static void setPositionAndOffset(RecyclerView recyclerView) {
        Object key = recyclerView.getTag();
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (key == null || !(lm instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) lm;
        int position = manager.findFirstVisibleItemPosition();
        View first = manager.findViewByPosition(position);
        // Position is -1 when no item is visible. Then nothing is saved, and any earlier pair for
        // the tag stays.
        if (position < 0 || first == null) {
            return;
        }
        // Example: item 3 is first, its getLeft is -24 and the padding is 16, so the pair saved is
        // {3, -40}.
        sOffsets.put(key, new int[]{position, first.getLeft() - manager.getPaddingLeft()});
    }

    public static void scrollToPositionWithOffset(RecyclerView recyclerView) {
        Object key = recyclerView.getTag();
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (key == null || !(lm instanceof LinearLayoutManager)) {
            return;
        }
        // A tag with no saved pair scrolls to position 0 with offset 0.
        int[] saved = sOffsets.get(key);
        ((LinearLayoutManager) lm).scrollToPositionWithOffset(saved == null ? 0 : saved[0], saved == null ? 0 : saved[1]);
    }
}
