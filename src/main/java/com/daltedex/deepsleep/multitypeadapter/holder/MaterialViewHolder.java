package com.daltedex.deepsleep.multitypeadapter.holder;

import android.content.Context;
import android.view.View;

import com.daltedex.deepsleep.multitypeadapter.model.MaterialItem;

/**
 * An ad row; its content comes from the layout.
 */
public class MaterialViewHolder extends BaseViewHolder<MaterialItem> {

    public MaterialViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Context context, MaterialItem item) {
    }
}
