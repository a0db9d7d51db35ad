/*
 * Backs the like list with a RecyclerView adapter that wraps the people in a praise-count header
 * and a load-more footer. The header sits at position 0, people at positions 1 to n, and the
 * footer last, so people are bound from mLikePersons at position - 1. Nothing shows until
 * updateDatas is first called, and from then on the count is the list size plus two, even for an
 * empty list. appendDatas adds later pages, and setLoadMoreStatus refreshes only the footer.
 * setPraiseCount supplies the header number, and setUserId supplies the owner check used when
 * binding people.
 */
package com.daltedex.smartdialer.nearby;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordabex.matrix_sleep.R;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.nearby.holder.HolderLoadMoreNearbyLike;
import com.daltedex.smartdialer.nearby.holder.HolderNearbyLike;
import com.daltedex.smartdialer.nearby.holder.HolderNearbyLikeTotalPraise;
import com.daltedex.smartdialer.nearby.holder.NearbyLikePersonsHolderType;
import com.daltedex.smartdialer.retrofit.model.nearby.LikePerson;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;

import java.util.ArrayList;
import java.util.List;

public class NearbyLikeNewsAdapter extends RecyclerView.Adapter<HolderBase>
        implements IRecyclerViewAdapter<LikePerson> {
    private static final String TAG = "NearbyLikeNewsAdapter";
    private final List<LikePerson> mLikePersons = new ArrayList<>();
    private String mUserId;

    @Override
    public HolderBase onCreateViewHolder(ViewGroup parent,
            @NearbyLikePersonsHolderType.NearbyLikePersonsHolderSpec int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final HolderBase holder;
        // 0: like item, 1: load more footer, 2: total praise header
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.holder_nearby_like, parent, false);
            holder = new HolderNearbyLike(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.holder_load_more_nearby_like, parent, false);
            holder = new HolderLoadMoreNearbyLike(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.holder_nearby_like_total_praise, parent, false);
            holder = new HolderNearbyLikeTotalPraise(view);
        } else {
            throw new IllegalArgumentException("wrong viewType !!!");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(HolderBase base, int position) {
        if (base instanceof HolderNearbyLike) {
            // Shifts the position by one to skip the header row. The third argument is true when
            // the list belongs to the host user, compared against the mUserId set through
            // setUserId.
            base.bindHolder(mLikePersons.get(position - 1), this, TextUtils.equals(ContactManager.getInst().getHostUserId(), mUserId));
        } else if (base instanceof HolderLoadMoreNearbyLike) {
            base.bindHolder(mLoadStatus);
        } else if (base instanceof HolderNearbyLikeTotalPraise) {
            base.bindHolder(praiseCount);
        } else {
            throw new IllegalArgumentException("wrong holder !!!");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first, so the last position is always the footer. With three
        // people the count is 5: position 0 is the header, 1 to 3 are people, and 4 is the footer.
        if (position == getItemCount() - 1) {
            return 1;
        }
        if (position == 0) {
            return 2;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until updateDatas runs, which hides the header and footer as well as the
        // people.
        return isUpdateData ? mLikePersons.size() + 2 : 0;
    }

    @Override
    public void onViewRecycled(HolderBase holder) {
        // Lets each holder release what it bound before the view is reused.
        holder.unbindHolder();
        super.onViewRecycled(holder);
    }

    @Override
    public void add(LikePerson person) {

    }

    @Override
    public void update(LikePerson person) {
        // Finds the entry with List.indexOf, so it relies on LikePerson's equals to match the old
        // copy. The whole list is then redrawn.
        int index = mLikePersons.indexOf(person);
        mLikePersons.set(index, person);
        notifyDataSetChanged();
    }

    @Override
    public void update(int index) {

    }

    @Override
    public void remove(LikePerson likePerson) {

    }

    @Override
    public void remove(int index) {

    }

    private boolean isUpdateData = false;
    @Override
    public void updateDatas(List<LikePerson> likePersons) {
        TLog.d(TAG, "updateDatas list.size=[%d]", likePersons.size());
        // Setting this flag is what first makes getItemCount nonzero. Nothing in this adapter
        // clears it again, so clear() still leaves the header and footer showing.
        isUpdateData = true;
        mLikePersons.clear();
        mLikePersons.addAll(likePersons);
        notifyDataSetChanged();
    }

    @Override
    public void appendDatas(List<LikePerson> likePersons) {
        // A null or empty page is ignored without a refresh.
        if (likePersons == null || likePersons.size() == 0) {
            return;
        }
        mLikePersons.addAll(likePersons);
        notifyDataSetChanged();
    }

    @Override
    public LikePerson getItem(int position) {
        // Indexes the backing list directly rather than by adapter position, and returns null past
        // its end.
        return position < mLikePersons.size() ? mLikePersons.get(position) : null;
    }

    @Override
    public boolean contains(LikePerson person) {
        return mLikePersons.contains(person);
    }

    @Override
    public LikePerson getLastItem() {
        return mLikePersons.size() > 0 ? mLikePersons.get(mLikePersons.size() - 1) : null;
    }

    @Override
    public LikePerson getFirstItem() {
        return mLikePersons.size() > 0 ? mLikePersons.get(0) : null;
    }

    private int mLoadStatus;
    public void setLoadMoreStatus(@HolderLoadMoreStatus.HolderLoadMoreStatusSpec int status) {
        TLog.d(TAG, "setLoadMoreStatus status=[%d]", status);
        mLoadStatus = status;
        // Only the footer row is refreshed, since getItemCount() - 1 is its position.
        notifyItemChanged(getItemCount() - 1);
    }

    private int praiseCount;
    @Override
    public void clear() {
        mLikePersons.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so a new count appears only when the header is next bound, for
     * example after updateDatas.
     */
    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }
}
