package com.daltedex.smartdialer.nearby.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A list row: the adapter binds it with its item and, by kind of row, one or two extras. */
public abstract class HolderBase<T> extends RecyclerView.ViewHolder {
    protected final String TAG = getClass().getSimpleName();

    public HolderBase(View itemView) {
        super(itemView);
    }

    public void bindHolder(T item) {
    }

    public void bindHolder(T item, Object extra) {
    }

    public void bindHolder(T item, Object extra1, Object extra2) {
    }

    public void unbindHolder() {
    }
}
