/*
 * Binds a section header row from a NearbyModule, loading its icon with Glide and showing its
 * title.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.bumptech.glide.Glide;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;

public class HolderNearbyDivider extends HolderBase<NearbyModule> {

    private final ImageView mIcon;
    private final TextView mName;

    public HolderNearbyDivider(View itemView) {
        super(itemView);

        mIcon = itemView.findViewById(R.id.holder_nearby_divider_icon);
        mName = itemView.findViewById(R.id.holder_nearby_divider_name);
    }

    @Override
    public void bindHolder(NearbyModule module) {
        // module must be non-null, since its iconUrl and title are read with no check. Both are
        // set again on every bind of the reused holder.
        super.bindHolder(module);

        Glide.with(itemView.getContext()).load(module.iconUrl).into(mIcon);
        mName.setText(module.title);
    }
}
