/*
 * Shows one comment in a tweet's detail list: the commenter's avatar, nickname, level badge, time
 * and text, a first-comment label and a like counter. A tap on the level badge opens the task rule
 * page, and a tap on the avatar or name opens the commenter's profile. A tap on the row root, once
 * the user is logged in and has a complete profile, sends a reply request through CommentManager.
 * A long press by an admin or by the comment's author opens a one-item sheet whose delete choice
 * leads to a confirm dialog, a network delete and, on success, CommentCountManager events.
 * bindHolder must run before any click, and setmFragmentManager before a long press, because the
 * handlers read the fields those calls set.
 */
package com.daltedex.smartdialer.hometown.holder;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.bumptech.glide.Glide;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.hometown.fragments.SheetDialogFragment;
import com.daltedex.smartdialer.hometown.handler.CommentCountManager;
import com.daltedex.smartdialer.hometown.handler.CommentManager;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.hometown.interfaces.ISheetItemClickListener;
import com.daltedex.smartdialer.hometown.module.CommentBean;
import com.daltedex.smartdialer.hometown.module.SheetItem;
import com.daltedex.smartdialer.hometown.utils.TaskRuleUtils;
import com.daltedex.smartdialer.hometown.views.CommentLikeCountView;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.param.TweetCommentDeleteParam;
import com.daltedex.smartdialer.retrofit.model.hometown.response.TweetCommentDeleteResponse;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentBean;
import com.daltedex.smartdialer.touchlife.util.ResUtil;
import com.daltedex.smartdialer.utils.DateAndTimeUtil;
import com.daltedex.smartdialer.widget.TDialog;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HolderTweetDetailGroupItem extends HolderBase<TweetCommentBean> implements View.OnClickListener, View
        .OnLongClickListener, ISheetItemClickListener {

    /**
     * View references are looked up once in the constructor and reused on every bind.
     */
    private ContactPhotoView avatar;
    private TextView tvName;
    private TextView tvContent;
    private TextView tvTime;
    private TextView tvFirstComment;
    private CommentLikeCountView commentLikeCountView;
    private ImageView mUserLevelPic;

    private Context mContext;
    private View mRootView;
    /**
     * mTweetInfo, mTweetCommentBean and mIsAdmin hold the most recent bindHolder arguments; the
     * click, long-press and delete paths all read them.
     */
    private TweetModel mTweetInfo;
    private TweetCommentBean mTweetCommentBean;
    private boolean mIsAdmin;
    /**
     * The long press shows the sheet through this manager, so it has to be set through
     * setmFragmentManager first.
     */
    private FragmentManager mFragmentManager;

    public void setmFragmentManager(FragmentManager mFragmentManager) {
        this.mFragmentManager = mFragmentManager;
    }

    /**
     * Only the row and the level badge get click listeners here; the name, avatar and long-press
     * listeners are attached in bindHolder.
     */
    public HolderTweetDetailGroupItem(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mRootView = itemView;
        avatar = (ContactPhotoView) itemView.findViewById(R.id.holder_tweet_detail_avatar);
        tvName = (TextView) itemView.findViewById(R.id.holder_tweet_detail_name);
        mUserLevelPic = (ImageView) itemView.findViewById(R.id.holder_tweet_detail_user_level_pic);
        tvContent = (TextView) itemView.findViewById(R.id.holder_tweet_detail_content);
        tvTime = (TextView) itemView.findViewById(R.id.holder_tweet_detail_time);
        tvFirstComment = (TextView) itemView.findViewById(R.id.holder_tweet_detail_fist_comment);
        commentLikeCountView = (CommentLikeCountView) itemView.findViewById(R.id.holder_tweet_detail_like);

        itemView.setOnClickListener(this);
        mUserLevelPic.setOnClickListener(this);
    }

    @Override
    public void bindHolder(TweetCommentBean tweetCommentBean, Object tweetInfo, Object isAdmin) {
        // tweetInfo must be a TweetModel and isAdmin a Boolean, or the casts below throw
        // ClassCastException; a null isAdmin throws NullPointerException when it is unboxed.
        super.bindHolder(tweetCommentBean);
        TLog.i(TAG, "bindHolder tweetCommentBean = [%s]", tweetCommentBean);
        mTweetCommentBean = tweetCommentBean;
        mTweetInfo = (TweetModel) tweetInfo;
        mIsAdmin = (Boolean) isAdmin;
        avatar.setImage(tweetCommentBean.commentUser.avatar);
        tvName.setText(tweetCommentBean.commentUser.nickName);
        Glide.with(mContext)
                .load(tweetCommentBean.commentUser.userLevelPic)
                .into(mUserLevelPic);
        tvTime.setText(DateAndTimeUtil.getTimeFormatText(tweetCommentBean.commentBean.createAtTimestamp));
        tvContent.setText(tweetCommentBean.commentBean.content);
        // GONE, not INVISIBLE, so the label takes no space on comments that are not first.
        tvFirstComment.setVisibility(tweetCommentBean.commentBean.isFirst ? View.VISIBLE : View.GONE);
        // This like binding is released by unInit in unbindHolder.
        commentLikeCountView.bindLikeStatus(tweetCommentBean.commentBean);

        mContext = itemView.getContext();

        tvName.setOnClickListener(this);
        avatar.setOnClickListener(this);
        mRootView.setOnLongClickListener(this);
    }

    @Override
    public void unbindHolder() {
        super.unbindHolder();
        // Pairs with bindLikeStatus in bindHolder so the like view lets go of this comment once
        // the holder is unbound.
        commentLikeCountView.unInit();
    }

    @Override
    public void onClick(View v) {

        // Views share this one listener, so the branch is chosen by the clicked view's id; an id
        // that matches no case does nothing.
        switch (v.getId()) {
            case R.id.holder_tweet_detail_user_level_pic:
                TaskRuleUtils.showTaskRulePage(mContext);
                break;
            case R.id.holder_tweet_detail_avatar:
            case R.id.holder_tweet_detail_name:
                HometownTweetManager.getInst().enterProfile(mContext, mTweetCommentBean.commentUser.userId);
                break;
            case R.id.holder_tweet_detail_root:
                // A guest is sent to login and no reply is started.
                if (!AccountUtil.isLogged()) {
                    AccountUtil.login(TPApplication.getAppContext(), TAG);
                    return;
                }

                // A user with an incomplete profile gets a prompt dialog instead of a reply box.
                if (HometownTweetManager.getInst().needCompleteProfile()) {
                    HometownTweetManager.getInst().showDialog(mContext, ResUtil.getString(R.string
                            .hometown_complete_profile_comment_hint_dialog_title));
                    return;
                }

                if (TextUtils.equals(mTweetCommentBean.commentUser.userId, ContactManager.getInst().getHostUserId())) {
                    // 不能对自己的评论 评论 自己
                    return;
                }

                // Describes the reply target for listeners of CommentManager: the comment being
                // answered, its tweet, the name to address and "comment" as the source.
                CommentBean commentBean = new CommentBean();
                commentBean.mCommentId = mTweetCommentBean.commentBean.commentId;
                commentBean.mTweetId = mTweetInfo.tweet.id;
                commentBean.mCommentName = mTweetCommentBean.commentUser.nickName;
                commentBean.mFrom = "comment";
                TLog.i(TAG, "onClick commentBean=[%s]", commentBean);
                CommentManager.getInstance().notifyComment(commentBean);
                break;
        }
    }

    /**
     * Asks for confirmation first: the positive button starts the delete and then dismisses, and
     * the negative button only dismisses.
     */
    private void deleteTweetComment() {
        final TDialog dialog = TDialog.getDefaultDialog(mContext,
                2,
                ResUtil.getString(R.string.voip_outgoing_dialog_title),
                ResUtil.getString(R.string.delete_tweet_dialog_content));
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDeleteTweetComment();
                dialog.dismiss();
            }
        });
        dialog.setOnNegativeBtnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setTitleVisible(true);
        dialog.show();
    }

    private void doDeleteTweetComment() {
        TweetCommentDeleteParam tweetCommentDeleteParam = new TweetCommentDeleteParam();
        tweetCommentDeleteParam.commentId = mTweetCommentBean.commentBean.commentId;

        // The filter passes a response only when it is non-null, has resultCode 2000 and a
        // non-null result, so onNext may read result.commentCount. A response with code 4000, for
        // example, is dropped and reaches neither onNext nor onError, so the user sees neither a
        // toast nor a log line.
        NetHandler.getInst().deleteTweetComment(tweetCommentDeleteParam)
                .filter(new Func1<TweetCommentDeleteResponse, Boolean>() {
                    @Override
                    public Boolean call(TweetCommentDeleteResponse tweetCommentDeleteResponse) {
                        return null != tweetCommentDeleteResponse
                                && tweetCommentDeleteResponse.resultCode == 2000
                                && null != tweetCommentDeleteResponse.result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TweetCommentDeleteResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Failures are only logged; the user sees no message.
                    @Override
                    public void onError(Throwable e) {
                        TLog.e(TAG, "deleteTweetComment onError=[%s]", e);
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(TweetCommentDeleteResponse tweetCommentDeleteResponse) {
                        TLog.i(TAG, "deleteTweetComment tweetCommentDeleteResponse=[%s]", tweetCommentDeleteResponse);
                        ToastUtil.showMessageInCenter(mContext, "删除成功！");
                        // Sends the server's new comment count for this tweet, followed by a
                        // "delete" event naming the tweet and the comment, with the two remaining
                        // arguments left null.
                        CommentCountManager.getInstance()
                                .notifyCommentCountChangeEvent(tweetCommentDeleteResponse.result.commentCount,
                                        mTweetInfo.tweet.id);
                        CommentCountManager.getInstance()
                                .notifyCommentEvent("delete",
                                        mTweetInfo.tweet.id,
                                        mTweetCommentBean.commentBean.commentId,
                                        null,
                                        null);
                    }
                })
        ;
    }

    /**
     * Returns true in every case, so the long press is consumed even when the user may not delete
     * and no sheet opens.
     */
    @Override
    public boolean onLongClick(View v) {
        TLog.i(TAG, "onLongClick mIsAdmin=[%b]", mIsAdmin);
        // Deletion is offered only when the holder was bound with isAdmin true or when the
        // comment's author is the host user.
        if (mIsAdmin || TextUtils.equals(mTweetCommentBean.commentUser.userId, ContactManager.getInst()
                .getHostUserId())) {
            ArrayList<SheetItem> items = new ArrayList<>();
            // The id 1 given to this item is the value onSheetItemClick checks before it starts
            // the delete.
            items.add(new SheetItem(1, "删除"));
            SheetDialogFragment dialogFragment = SheetDialogFragment.newInstance(items);
            dialogFragment.setSheetItemClickListener(this);
            dialogFragment.show(mFragmentManager, "sheet");
        }
        return true;
    }

    @Override
    public void onSheetItemClick(SheetItem item) {
        // Any other item id does nothing.
        if (item.id == 1) {
            deleteTweetComment();
        }
    }
}
