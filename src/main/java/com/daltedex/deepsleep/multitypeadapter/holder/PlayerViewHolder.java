/*
 * Looks up its three child views once when created, then fills them on each bind, since
 * RecyclerView reuses a holder for other rows.
 */
package com.daltedex.deepsleep.multitypeadapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedex.deepsleep.activity.PlayerListActivity;
import com.daltedex.deepsleep.multitypeadapter.model.PlayerItem;
import com.daltedex.deepsleep.utils.GlideRoundTransform;
import com.daltedex.deepsleep.utils.LanguageUtil;
import com.daltedex.module_deepsleep.R;

/**
 * A track row: thumbnail, translated title and description; a tap opens the player.
 */
public class PlayerViewHolder extends BaseViewHolder<PlayerItem> {
    private final ImageView mThumb;
    private final TextView mTitle;
    private final TextView mDescription;

    public PlayerViewHolder(View itemView) {
        super(itemView);
        mThumb = (ImageView) itemView.findViewById(R.id.player_item_thumb);
        mTitle = (TextView) itemView.findViewById(R.id.player_item_title);
        mDescription = (TextView) itemView.findViewById(R.id.player_item_description);
    }

    @Override
    public void bind(final Context context, final PlayerItem item) {
        mTitle.setText(LanguageUtil.getTitleTranslate(item.getTitle()));
        mDescription.setText(item.getDescrip());
        // Glide fetches the thumbnail URL and draws it into mThumb through GlideRoundTransform.
        Glide.with(context).load(item.getThumb_url()).transform(new GlideRoundTransform(context, 10)).into(mThumb);
        // The listener is replaced on every bind so a tap refers to the row now shown, not one the
        // holder showed before.
        itemView.setOnClickListener(v -> {
            // Taps do nothing unless the holder was bound with a PlayerListActivity context; the
            // thumbnail view is passed along with the item.
            if (context instanceof PlayerListActivity) {
                ((PlayerListActivity) context).onItemClick(mThumb, item);
            }
        });
    }
}
