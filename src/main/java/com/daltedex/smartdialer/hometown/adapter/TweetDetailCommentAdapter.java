/*
 * Adapts a post's comments to an ExpandableListView as childless groups. setData takes the post
 * and its first comment page from the wrapper, appendCommentList adds later pages at the end, and
 * addSelfComment puts a new comment at the top. Each group row reuses a HolderTweetDetailGroupItem
 * stored in the view tag, hands it the fragment manager and binds it with the comment, the post
 * and whether the host user wrote the post.
 */
package com.daltedex.smartdialer.hometown.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.smartdialer.hometown.holder.HolderTweetDetailGroupItem;
import com.daltedex.smartdialer.hometown.module.TweetDetailAndCommentWrapper;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentBean;
import com.tordabex.matrix_sleep.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a post, newest first, one group each (no children). The post's author is the
 * admin of its comments.
 */
public class TweetDetailCommentAdapter extends BaseExpandableListAdapter {
    private final Activity mActivity;
    private final List<TweetCommentBean> mComments = new ArrayList<>();
    private TweetModel mTweetModel;
    /**
     * Set through setmFragmentManager and handed to every holder on each bind; it is null until
     * that call.
     */
    private FragmentManager mFragmentManager;

    public TweetDetailCommentAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setmFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void setData(TweetDetailAndCommentWrapper wrapper) {
        // The post is kept so every row can tell who wrote it, and the comment list is replaced
        // rather than merged.
        mTweetModel = wrapper.detailResult.tweetInfo;
        mComments.clear();
        mComments.addAll(wrapper.tweetCommentResult.tweetCommentBeanList);
        notifyDataSetChanged();
    }

    public void appendCommentList(List<TweetCommentBean> comments) {
        // Later pages go after the comments already shown, in the order given.
        mComments.addAll(comments);
        notifyDataSetChanged();
    }

    public void addSelfComment(TweetCommentBean comment) {
        mComments.add(0, comment);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mComments.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mComments.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions and hasStableIds returns false, so the list view does not track
        // rows by identity across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HolderTweetDetailGroupItem holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.holder_tweet_detail_group_item, parent, false);
            holder = new HolderTweetDetailGroupItem(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HolderTweetDetailGroupItem) convertView.getTag();
            // A recycled view still holds the previous comment's binding, so it is unbound before
            // the new bind.
            holder.unbindHolder();
        }
        holder.setmFragmentManager(mFragmentManager);
        // Worked out for each row by comparing the post author's userId with the host's; it is
        // false when the post or its author is missing, as before setData.
        boolean isAdmin = mTweetModel != null && mTweetModel.user != null
                && TextUtils.equals(mTweetModel.user.userId, ContactManager.getInst().getHostUserId());
        holder.bindHolder(mComments.get(groupPosition), mTweetModel, isAdmin);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
