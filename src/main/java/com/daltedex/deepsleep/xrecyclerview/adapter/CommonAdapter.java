/*
 * Binds a list to a RecyclerView using one fixed layout, or a layout chosen per view type when a
 * MultiItemTypeSupport is given. Subclasses fill each row in convert.
 */
package com.daltedex.deepsleep.xrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.deepsleep.xrecyclerview.listener.MultiItemTypeSupport;

import java.util.List;

/**
 * Adapter for one item layout, or for several chosen per item by a MultiItemTypeSupport.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    private int mLayoutId;
    /**
     * Only the second constructor sets this. When it is non-null, it decides both the view type
     * and the layout, and mLayoutId is ignored.
     */
    private MultiItemTypeSupport<T> mSupport;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    public CommonAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> support) {
        mContext = context;
        mDatas = datas;
        mSupport = support;
    }

    public abstract void convert(int position, CommonHolder holder, T item);

    /**
     * Only the reference is replaced. Nothing here notifies the RecyclerView, so the caller has to
     * do that.
     */
    public void setDatas(List<T> datas) {
        mDatas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        if (mSupport != null) {
            // The same support maps this type back to a layout in onCreateViewHolder, so both of
            // its methods must agree.
            return mSupport.getItemViewType(position, mDatas.get(position));
        }
        return super.getItemViewType(position);
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder keeps the inflated layout id, so convert can tell which layout a row got.
        int layoutId = mSupport != null ? mSupport.getLayoutId(viewType) : mLayoutId;
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new CommonHolder(view, layoutId);
    }

    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        convert(position, holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so binding is never asked for before a list is set.
        return mDatas == null ? 0 : mDatas.size();
    }
}
