package com.daltedex.deepsleep.multitypeadapter.adapter;

import android.view.View;

import com.daltedex.deepsleep.multitypeadapter.holder.BaseViewHolder;
import com.daltedex.deepsleep.multitypeadapter.model.FooterItem;
import com.daltedex.deepsleep.multitypeadapter.model.MaterialItem;
import com.daltedex.deepsleep.multitypeadapter.model.PlayerItem;

/**
 * Maps each row class to its view type (its layout id) and makes the holder for a type.
 */
public interface TypeFactory {
    int type(PlayerItem item);

    int type(MaterialItem item);

    int type(FooterItem item);

    BaseViewHolder<?> createViewHolder(int type, View itemView);
}
