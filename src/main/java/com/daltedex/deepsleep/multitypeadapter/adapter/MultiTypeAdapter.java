/*
 * Drives a RecyclerView whose rows are of several classes. getItemViewType asks each row for its
 * type; the row hands itself to the factory, whose overload for that class returns a layout id.
 * onCreateViewHolder inflates that id and has the factory build the matching holder, and
 * onBindViewHolder passes the row to it. The adapter keeps the caller's list itself.
 */
package com.daltedex.deepsleep.multitypeadapter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.deepsleep.multitypeadapter.holder.BaseViewHolder;
import com.daltedex.deepsleep.multitypeadapter.model.Visitable;

import java.util.List;

/**
 * Adapter for rows of different kinds; each row names its type through the TypeFactory.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final Context mContext;
    private final List<Visitable> mDatas;
    private final TypeFactory mTypeFactory = new TypeFactoryForList();

    public MultiTypeAdapter(Context context, List<Visitable> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return mTypeFactory.createViewHolder(viewType, itemView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(mContext, mDatas.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).type(mTypeFactory);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView requests no rows and the callbacks that
        // index the list are not reached.
        return mDatas == null ? 0 : mDatas.size();
    }
}
