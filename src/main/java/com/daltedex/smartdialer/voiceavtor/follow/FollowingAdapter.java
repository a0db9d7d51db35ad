/*
 * Feeds a RecyclerView with one row per followed user, plus a trailing load-more footer that
 * exists only while the list has rows. The adapter owns a single list: setFollowModelList replaces
 * it, addFollowInfos appends pages, and setFollowed updates or removes one row after a follow
 * action, each sending a notify call that matches the change. Rows show the nickname, a source
 * label, a Glide-loaded avatar and a follow button, and their clicks go to the registered
 * OnFollowItemClickListener. The footer shows mLoadStatus, which setLoadMoreStatus stores before
 * rebinding the last position.
 */
package com.daltedex.smartdialer.voiceavtor.follow;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.voiceavtor.model.FollowModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag passed to TLog for avatar load success and failure messages.
     */
    private static final String TAG = "FollowingAdapter";
    /**
     * View type returned only for the last position, which is the load-more footer.
     */
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;

    private List<FollowModel> mFollowModelList = new ArrayList<>();
    /**
     * Read by the footer on every bind; until setLoadMoreStatus is called it holds the int
     * default.
     */
    @LoadMoreStatus.HolderLoadMoreStatusSpec
    private int mLoadStatus;

    /**
     * Finds the first row whose user ID equals userId (an unknown user changes nothing). The row is dropped only when alreadyFollow
     * is 0 and deleteFollow is true. In every other case, the row keeps its place and takes the
     * new follow value.
     */
    public void setFollowed(String userId, int alreadyFollow, boolean deleteFollow) {
        int position = -1;
        for (int i = 0; i < mFollowModelList.size(); i++) {
            if (userId.equals(mFollowModelList.get(i).getUserId())) {
                position = i;
                break;
            }
        }
        if (position < 0) {
            return;
        }
        if ( alreadyFollow == 0 ) {
            if ( deleteFollow ) {
                mFollowModelList.remove(position);
                // When the last row goes, getItemCount drops from 2 (one row plus footer) straight
                // to 0, so a single-item removal would misreport the count; a full refresh is used
                // instead.
                if ( mFollowModelList.size() != 0 ) {
                    notifyItemRemoved(position);
                } else {
                    notifyDataSetChanged();
                }
            } else {
                notifyChange( alreadyFollow, position ) ;
            }
        } else {
            notifyChange( alreadyFollow, position ) ;
        }
    }

    /**
     * Updates the model in place and rebinds only that row, so bindFollowType redraws the button
     * and resets which callback its click calls.
     */
    private void notifyChange( int alreadyFollow, int position ) {
        mFollowModelList.get(position).setFollow(alreadyFollow);
        notifyItemChanged(position);
    }

    /**
     * Entries are copied into the adapter's own list, so later changes to the caller's list are
     * not seen until it is passed in again.
     */
    public void setFollowModelList(List<FollowModel> followModelList) {
        this.mFollowModelList.clear();
        this.mFollowModelList.addAll(followModelList);
        notifyDataSetChanged();
    }


    /**
     * 关注列表监听器
     */
    public interface OnFollowItemClickListener {

        /**
         * 点击信息框区域的回调
         *
         * @param view   itemView
         * @param userId 用户ID
         */
        void onInfoItemClick(View view, String userId);

        /**
         * 点击关注的回调
         *
         * @param view   关注整个按钮
         * @param userId 用户ID
         */
        void onFollowClick(View view, String userId);


        /**
         * 点击取关对应的方法
         * @param view 关注整个按钮
         * @param userId 用户ID
         */
        void onUnFollowClick(View view, String userId);

        /**
         * 点击聊天室的回调
         *
         * @param view    空间布局
         * @param roomId  房间ID
         */
        void onChatRoomClick(View view, String roomId, String creator);
    }

    /**
     * May stay null; click handlers read this field when the click happens, so a listener set
     * after binding still receives clicks from rows already on screen.
     */
    private OnFollowItemClickListener mOnFollowItemClickListener;

    public void setOnFollowItemClickListener(OnFollowItemClickListener onFollowItemClickListener) {
        this.mOnFollowItemClickListener = onFollowItemClickListener;
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载xml
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // getItemViewType yields only TYPE_NORMAL or TYPE_FOOTER, so the exception is reached only
        // if that mapping changes.
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_NORMAL) {
            View view = inflater.inflate(com.tordabex.matrix_sleep.R.layout.item_following_layout, parent, false);
            holder = new FollowingViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = inflater.inflate(com.tordabex.matrix_sleep.R.layout.holder_load_more_following, parent, false);
            holder = new FooterViewHolder(view);
        } else {
            throw new IllegalArgumentException("wrong viewType !!!");
        }
        return holder;
    }


    /**
     * 设置ViewHolder中数据
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch by holder class rather than view type; the footer position equals the list
        // size, so it is never used to index mFollowModelList.
        if (holder instanceof FollowingViewHolder) {
            ((FollowingViewHolder) holder).bindFollowInfo(mFollowModelList.get(position));
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(mLoadStatus);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last item, e.g. with 3 rows getItemCount is 4 and position 3 is
        // the footer. An empty list has no positions at all.
        return (position == getItemCount() - 1) ? TYPE_FOOTER : TYPE_NORMAL;
    }

    /**
     * 条目数量（含底部加载项，列表为空时为0）
     */
    @Override
    public int getItemCount() {
        // The extra 1 is the footer; an empty list yields 0 so no footer is shown without rows.
        return (mFollowModelList == null || mFollowModelList.size() == 0) ? 0 : mFollowModelList.size() + 1;
    }

    /**
     * Only delegates to the base class; no per-holder work happens on attach.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Only delegates to the base class; no per-holder work happens on detach.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Appends a page of rows ahead of the footer. currentSize is read before addAll so it counts
     * only the new rows.
     */
    public void addFollowInfos(List<FollowModel> followModelList) {
        int preSize = mFollowModelList.size();
        int currentSize = followModelList.size();
        mFollowModelList.addAll(followModelList);
        if (preSize == 0) {
            // The footer appears with the first rows, so the whole list changes.
            notifyDataSetChanged();
        } else {
            // New rows take the footer's old place, e.g. 5 rows with the footer at 5 plus 3 new
            // rows are inserted at 5 to 7, and the footer moves to 8.
            notifyItemRangeInserted(preSize, currentSize);
        }
    }

    /**
     * Inner, non-static holder so its click handlers can reach the adapter's listener field.
     */
    private class FollowingViewHolder extends RecyclerView.ViewHolder {

        /**
         * 字段属性
         */
        private CircleImageView mContactPhotoView;
        private TextView mNickNameTv;
        private TextView mSourceTv;
        private View mStateWrapper;
        private TextView mStateIconTv;
        private TextView mStateContentTv;

        public FollowingViewHolder(View itemView) {
            super(itemView);
            /**
             * 获取item控件
             */
            mContactPhotoView = (CircleImageView) itemView.findViewById(com.tordabex.matrix_sleep.R.id.avatar_photo_view);
            mNickNameTv = (TextView) itemView.findViewById(com.tordabex.matrix_sleep.R.id.nickname_tv);
            mSourceTv = (TextView) itemView.findViewById(com.tordabex.matrix_sleep.R.id.source_tv);
            mStateWrapper = itemView.findViewById(com.tordabex.matrix_sleep.R.id.following_state_wrapper);
            mStateIconTv = (TextView) itemView.findViewById(com.tordabex.matrix_sleep.R.id.following_state_icon_tv);
            mStateContentTv = (TextView) itemView.findViewById(com.tordabex.matrix_sleep.R.id.following_state_content_tv);
        }

        /**
         * 设置项目数据
         */
        public void bindFollowInfo(final FollowModel followerInfo) {
            /* 主播昵称 */
            mNickNameTv.setText(followerInfo.getNickName());

            /* 来源 */
            String from = followerInfo.getFrom();
            // Source keys map to labels: "chat_room", "profile" or "meet", "attentiona", and
            // anything starting with "fellow_townsman_circle" or equal to "fellowtowns_man". Any
            // other value, including null, gets the unknown label. TextUtils.equals accepts null,
            // and the isEmpty test keeps startsWith from running on null.
            if (TextUtils.equals("chat_room", from)) {
                // 聊天室逻辑
                mSourceTv.setText(com.tordabex.matrix_sleep.R.string.voice_actor_follow_source_chat_room);
            } else if (TextUtils.equals("profile", from) || TextUtils.equals("meet", from)) {
                // 主页逻辑
                mSourceTv.setText(com.tordabex.matrix_sleep.R.string.voice_actor_follow_source_profile);
            }else if(TextUtils.equals("attentiona", from)){
                mSourceTv.setText(com.tordabex.matrix_sleep.R.string.voice_actor_follow_attention);
            }else if(!TextUtils.isEmpty(from) && (from.startsWith("fellow_townsman_circle") ||TextUtils.equals(from,"fellowtowns_man") )){
                mSourceTv.setText(com.tordabex.matrix_sleep.R.string.follow_source_hometown_milieu);
            }else {
                // 未知逻辑
                mSourceTv.setText(com.tordabex.matrix_sleep.R.string.voice_actor_follow_source_unknown);
            }

            /* 关注方式 */
            bindFollowType(followerInfo.getFollow(), followerInfo.getUserId());

            /* 点击事件 */
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user ID comes from the model captured at bind time; since a new listener
                    // is set on every bind, a recycled holder reports the row it currently shows.
                    if (null != mOnFollowItemClickListener) {
                        mOnFollowItemClickListener.onInfoItemClick(itemView, followerInfo.getUserId());
                    }
                }
            });

            /* 加载头像 */
            if (null != mContactPhotoView && null != mContactPhotoView.getContext()) {
                // The placeholder shows during loading and the error drawable on failure.
                // dontAnimate stops a fade, and the listener only logs.
                Glide.with(mContactPhotoView.getContext()).load(followerInfo.getHeadImageUrl())
                        .error(com.tordabex.matrix_sleep.R.drawable.me_photo)
                        .placeholder(com.tordabex.matrix_sleep.R.drawable.me_photo)
                        .dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (null != e) {
                            TLog.e(TAG, "load avatar error : " + e.getMessage());
                            TLog.printStackTrace(e);
                        } else {
                            TLog.w(TAG, "unknown exception occur");
                        }
                        // Returning false leaves the failure to Glide, which then shows the error
                        // drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        TLog.d(TAG, "load avatar success isFromMemoryCache : %b ; isFirstResource %b", isFromMemoryCache, isFirstResource);
                        // Returning false lets Glide place the loaded image into the view as
                        // usual.
                        return false;
                    }
                }).into(mContactPhotoView);
            }
        }

        /**
         * 关注方式
         * 1:已关注 2:互粉 其他:未关注
         *
         * @param followType 关注方式
         */
        private void bindFollowType(final int followType, final String userId) {
            // The host user's own row hides the follow button. INVISIBLE keeps its layout space,
            // so the rows stay aligned.
            if ( TextUtils.equals( userId, ContactManager.getInst().getHostUserId() ) ) {
                mStateWrapper.setVisibility(View.INVISIBLE);
            } else {
                // A recycled holder may have shown the host user's row; show the button again.
                mStateWrapper.setVisibility(View.VISIBLE);
                /* 关注方式 */
                switch (followType) {
                    // 1 (followed) and 2 (mutual) both use grey text and the same background and
                    // differ only in icon glyph, font and label. Every other value falls to the
                    // blue "add follow" style.
                    case 1:
                        mStateIconTv.setTypeface(TouchPalTypeface.ICON1_V6);
                        mStateIconTv.setText("H");
                        mStateContentTv.setText(com.tordabex.matrix_sleep.R.string.voice_actor_follow_has_followed);
                        mStateIconTv.setTextColor(TPApplication.getAppContext().getResources().getColor(com.daltedex.feedsnews.R.color.grey_600));
                        mStateContentTv.setTextColor(TPApplication.getAppContext().getResources().getColor(com.daltedex.feedsnews.R.color.grey_600));
                        mStateWrapper.setBackgroundResource(com.tordabex.matrix_sleep.R.drawable.voice_actor_following_hint_bg);
                        break;
                    case 2:
                        mStateIconTv.setTypeface(TouchPalTypeface.ICON4_V6);
                        mStateIconTv.setText("t");
                        mStateContentTv.setText(com.tordabex.matrix_sleep.R.string.voice_actor_follow_each_other);
                        mStateIconTv.setTextColor(TPApplication.getAppContext().getResources().getColor(com.daltedex.feedsnews.R.color.grey_600));
                        mStateContentTv.setTextColor(TPApplication.getAppContext().getResources().getColor(com.daltedex.feedsnews.R.color.grey_600));
                        mStateWrapper.setBackgroundResource(com.tordabex.matrix_sleep.R.drawable.voice_actor_following_hint_bg);
                        break;
                    default:
                        mStateIconTv.setTypeface(TouchPalTypeface.ICON1_V6);
                        mStateIconTv.setText("w");
                        mStateContentTv.setText(com.tordabex.matrix_sleep.R.string.voice_actor_follow_add_followed);
                        mStateIconTv.setTextColor(TPApplication.getAppContext().getResources().getColor(com.daltedex.feedsnews.R.color.light_blue_500));
                        mStateContentTv.setTextColor(TPApplication.getAppContext().getResources().getColor(com.daltedex.feedsnews.R.color.light_blue_500));
                        mStateWrapper.setBackgroundResource(com.tordabex.matrix_sleep.R.drawable.bg_add_follow);
                        break;
                }
                // Mirrors the switch above: 1 or 2 sends an unfollow click, and any other value
                // sends a follow click. The listener is replaced on each bind, so it always
                // matches the followType now shown.
                mStateWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != mOnFollowItemClickListener) {
                            if ( followType != 1 && followType != 2 ) {
                                mOnFollowItemClickListener.onFollowClick(mStateWrapper, userId);
                            } else {
                                mOnFollowItemClickListener.onUnFollowClick(mStateWrapper, userId);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Footer row with a progress bar and a hint line, updated only through bind.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private final ProgressBar mProgressBar;
        private final TextView mHint;

        public FooterViewHolder(View view) {
            super(view);
            // Views come from the load-more layout inflated in onCreateViewHolder.
            mProgressBar = (ProgressBar) view.findViewById(com.tordabex.matrix_sleep.R.id.holder_load_more_progress);
            mHint = (TextView) view.findViewById(com.tordabex.matrix_sleep.R.id.holder_load_more_hint);
        }

        /**
         * IDLE, LOADED and ALL_LOADED hide the whole footer. LOADING shows the progress bar with a
         * loading hint, and FAILED shows a failure hint without progress. Holders are recycled,
         * so LOADING and FAILED set the footer visible again. Any other value leaves the views as
         * they were last bound.
         */
        void bind(@LoadMoreStatus.HolderLoadMoreStatusSpec int loadStatus) {
            switch (loadStatus) {
                case LoadMoreStatus.IDLE:
                    itemView.setVisibility(View.GONE);
                    break;
                case LoadMoreStatus.LOADING:
                    itemView.setVisibility(View.VISIBLE);
                    // Progress and hint are shown explicitly, because an earlier FAILED or
                    // ALL_LOADED bind may have hidden the progress bar on this recycled holder.
                    mProgressBar.setVisibility(View.VISIBLE);
                    mHint.setVisibility(View.VISIBLE);
                    mHint.setText("加载中...");
                    break;
                case LoadMoreStatus.LOADED:
                    itemView.setVisibility(View.GONE);
                    break;
                case LoadMoreStatus.ALL_LOADED:
                    mProgressBar.setVisibility(View.GONE);
                    mHint.setVisibility(View.VISIBLE);
                    mHint.setText("已经全部加载完毕");
                    itemView.setVisibility(View.GONE);
                    break;
                case LoadMoreStatus.FAILED:
                    itemView.setVisibility(View.VISIBLE);
                    // The progress bar is hidden here because the same holder may last have shown
                    // LOADING.
                    mProgressBar.setVisibility(View.GONE);
                    mHint.setVisibility(View.VISIBLE);
                    mHint.setText("加载失败");
                    break;
            }
        }
    }

    /**
     * The footer is rebound by position rather than by holder, so a status set while the list is
     * empty is still shown later: addFollowInfos does a full refresh when the first rows arrive.
     */
    public void setLoadMoreStatus(@LoadMoreStatus.HolderLoadMoreStatusSpec int loadStatus) {
        mLoadStatus = loadStatus;
        // With rows present, getItemCount() - 1 is the footer position, e.g. 4 rows give position
        // 4.
        notifyItemChanged(getItemCount() - 1);
    }
}
