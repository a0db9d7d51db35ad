package com.daltedex.deepsleep.multitypeadapter.holder;

import android.content.Context;
import android.view.View;

import com.daltedex.deepsleep.multitypeadapter.model.FooterItem;

/**
 * Empty space at the end of the list, so the last row can scroll clear of the floating player.
 */
public class FooterViewHolder extends BaseViewHolder<FooterItem> {

    public FooterViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Context context, FooterItem item) {
    }
}
