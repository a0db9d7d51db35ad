/*
 * Keeps its own copy of liker users and shows each one as a 32dp circular avatar loaded by Glide.
 * setData replaces the whole list and redraws everything, while add and remove change one item and
 * send the matching insert or remove notice. Users are matched by userId, not by object identity.
 */
package com.daltedex.smartdialer.hometown.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetUserBean;
import com.tordabex.matrix_sleep.R;

import java.util.ArrayList;
import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/** The row of avatars of a post's likers; a tap opens the liker's profile. */
public class HometownLikedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * setData copies the caller's elements in here, so later changes to the caller's list do not
     * reach the adapter.
     */
    private final List<TweetUserBean> mUsers = new ArrayList<>();

    public void setData(List<TweetUserBean> users) {
        mUsers.clear();
        // A null list simply empties the adapter.
        if (users != null) {
            mUsers.addAll(users);
        }
        notifyDataSetChanged();
    }

    public boolean containsUserInfo(TweetUserBean user) {
        return indexOf(user) >= 0;
    }

    public void addNewLikedTweetUser(TweetUserBean user) {
        // Nothing here stops a duplicate; containsUserInfo lets a caller check first.
        mUsers.add(0, user);
        notifyItemInserted(0);
    }

    public void removeLikedTweetUser(TweetUserBean user) {
        int index = indexOf(user);
        if (index >= 0) {
            mUsers.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Linear search by userId using TextUtils.equals, which treats two null ids as equal; returns
     * -1 when no user matches.
     */
    private int indexOf(TweetUserBean user) {
        for (int i = 0; i < mUsers.size(); i++) {
            if (TextUtils.equals(mUsers.get(i).userId, user.userId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CircleImageView avatar = new CircleImageView(parent.getContext());
        // Converts 32dp to pixels; at a density of 2.0 that gives a 64-pixel square.
        int size = (int) (32 * parent.getResources().getDisplayMetrics().density);
        avatar.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(avatar) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TweetUserBean user = mUsers.get(position);
        Glide.with(holder.itemView.getContext()).load(user.avatar).placeholder(R.drawable.me_photo).dontAnimate()
                .into((CircleImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click uses the user captured at bind time, and each rebind sets a new
                // listener for the new user.
                HometownTweetManager.getInst().enterProfile(v.getContext(), user.userId);
            }
        });
    }
}
