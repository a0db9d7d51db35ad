/*
 * Base for row holders: T ties a holder to the row class whose data bind receives from the
 * adapter, together with the context.
 */
package com.daltedex.deepsleep.multitypeadapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daltedex.deepsleep.multitypeadapter.model.Visitable;

public abstract class BaseViewHolder<T extends Visitable> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Context context, T item);
}
