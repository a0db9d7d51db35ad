/*
 * Gives each row class a layout resource id as its view type, so the adapter can inflate the type
 * directly; createViewHolder maps the id back to a holder.
 */
package com.daltedex.deepsleep.multitypeadapter.adapter;

import android.view.View;

import com.daltedex.deepsleep.multitypeadapter.holder.BaseViewHolder;
import com.daltedex.deepsleep.multitypeadapter.holder.FooterViewHolder;
import com.daltedex.deepsleep.multitypeadapter.holder.MaterialViewHolder;
import com.daltedex.deepsleep.multitypeadapter.holder.PlayerViewHolder;
import com.daltedex.deepsleep.multitypeadapter.model.FooterItem;
import com.daltedex.deepsleep.multitypeadapter.model.MaterialItem;
import com.daltedex.deepsleep.multitypeadapter.model.PlayerItem;
import com.daltedex.module_deepsleep.R;

public class TypeFactoryForList implements TypeFactory {

    @Override
    public int type(PlayerItem item) {
        return R.layout.adapter_player_list_item;
    }

    @Override
    public int type(MaterialItem item) {
        return R.layout.adapter_material_item;
    }

    @Override
    public int type(FooterItem item) {
        return R.layout.adapter_footer_item;
    }

    @Override
    public BaseViewHolder<?> createViewHolder(int type, View itemView) {
        // Compares against the same ids the type methods return, so a new row kind needs both a
        // type overload and a branch here.
        if (type == R.layout.adapter_player_list_item) {
            return new PlayerViewHolder(itemView);
        } else if (type == R.layout.adapter_material_item) {
            return new MaterialViewHolder(itemView);
        }
        // Any other id, known or not, gets a footer holder.
        return new FooterViewHolder(itemView);
    }
}
