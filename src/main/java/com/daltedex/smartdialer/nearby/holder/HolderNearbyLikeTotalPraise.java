/*
 * Header row of the praise list that shows the total flower count, passed as the argument of a
 * string resource.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.view.View;
import android.widget.TextView;

import com.daltedex.andes.utils.ResUtils;
import com.tordabex.matrix_sleep.R;

/** The praise list's header: how many flowers were received in all. */
public class HolderNearbyLikeTotalPraise extends HolderBase<Integer> {
    private final TextView mTotal;

    public HolderNearbyLikeTotalPraise(View itemView) {
        super(itemView);
        mTotal = (TextView) itemView.findViewById(R.id.holder_nearby_like_total_praise_text);
    }

    @Override
    public void bindHolder(Integer praiseCount) {
        mTotal.setText(ResUtils.getString(R.string.nearby_receive_flower, praiseCount));
    }
}
