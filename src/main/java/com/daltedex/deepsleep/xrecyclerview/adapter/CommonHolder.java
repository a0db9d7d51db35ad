package com.daltedex.deepsleep.xrecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * View holder that caches the views looked up by id; mLayoutId is the layout it was inflated from.
 */
public class CommonHolder extends RecyclerView.ViewHolder {
    public int mLayoutId;
    private final SparseArray<View> mViews = new SparseArray<>();

    public CommonHolder(View itemView, int layoutId) {
        super(itemView);
        mLayoutId = layoutId;
    }

    public View getConvertView() {
        return itemView;
    }

    public View getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    public void setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
    }
}
