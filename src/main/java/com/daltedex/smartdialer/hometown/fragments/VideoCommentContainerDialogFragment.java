/*
 * A bottom sheet that lists a video post's comments and hosts a comment input aimed at that post.
 * start passes the post id and source type in the arguments, keeps the visibility listener in a
 * field and shows the sheet. onCreateView loads the comments and registers for comment events,
 * which reload the list when they concern this post. The listener hears true in onStart and false
 * on dismiss. onDestroyView unregisters and cancels any pending request.
 */
package com.daltedex.smartdialer.hometown.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.hometown.handler.CommentCountManager;
import com.daltedex.smartdialer.hometown.module.CommentBean;
import com.daltedex.smartdialer.hometown.views.CommentView;
import com.daltedex.smartdialer.listener.ICommentCountListener;
import com.daltedex.smartdialer.retrofit.HometownService;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentResultBean;
import com.daltedex.smartdialer.voiceavtor.entrance.index.video.VideoCommentVisibleListener;
import com.tordabex.matrix_sleep.R;

import rx.Subscription;
import rx.functions.Action1;

/** The comment sheet of a video: its comments and an input; tells the listener when it shows and closes. */
public class VideoCommentContainerDialogFragment extends BottomSheetDialogFragment implements ICommentCountListener {
    private static final String TAG = "VideoCommentContainerDialogFragment";
    private VideoCommentVisibleListener mVisibleListener;
    private String mTweetId;
    private TextView mTitle;
    private ArrayAdapter<String> mAdapter;
    private Subscription mSubscription;

    public static void start(AppCompatActivity activity, String tweetId, VideoCommentVisibleListener listener, int sourceType) {
        VideoCommentContainerDialogFragment fragment = new VideoCommentContainerDialogFragment();
        Bundle args = new Bundle();
        args.putString("tweet_id", tweetId);
        args.putInt("source_type", sourceType);
        fragment.setArguments(args);
        // The listener is a plain field, so a sheet rebuilt by the system has none. onStart and
        // onDismiss check for null.
        fragment.mVisibleListener = listener;
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_video_comment_container, container, false);
        mTweetId = getArguments().getString("tweet_id");
        mTitle = view.findViewById(R.id.video_comment_title);
        mAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.video_comment_list)).setAdapter(mAdapter);
        CommentBean commentBean = new CommentBean();
        // The input is aimed at the post itself, with no comment id, and tagged as coming from
        // video play.
        commentBean.mTweetId = mTweetId;
        commentBean.mFrom = "video_play";
        ((CommentView) view.findViewById(R.id.video_comment_input)).setCommentInfo(commentBean, getArguments().getInt("source_type"));
        // Registered here and removed in onDestroyView, so events only reach a sheet whose views
        // exist.
        CommentCountManager.getInstance().registerLikeStatusListener(this);
        loadComments();
        return view;
    }

    private void loadComments() {
        // Each call replaces mSubscription and refetches with the same arguments, so the list is
        // rebuilt from scratch rather than appended to.
        mSubscription = HometownService.Holder.request(HometownService.Holder.get().fetchTweetComments(AccountUtil.getAuthToken(), mTweetId, 0),
                new Action1<TweetCommentResultBean>() {
                    @Override
                    public void call(TweetCommentResultBean result) {
                        // Clearing first makes a reload replace the rows instead of duplicating
                        // them. Each row reads the nickname, a full-width colon, then the comment
                        // text.
                        mAdapter.clear();
                        for (TweetCommentBean comment : result.tweetCommentBeanList) {
                            mAdapter.add(comment.commentUser.nickName + "：" + comment.commentBean.content);
                        }
                        // An empty result switches the title to an invitation to post the first
                        // comment.
                        mTitle.setText(result.tweetCommentBeanList.isEmpty() ? "还没有评论，快来抢首评" : "评论");
                    }
                }, "评论加载失败");
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mVisibleListener != null) {
            // onStart runs each time the sheet becomes visible again, so the listener may hear
            // true more than once.
            mVisibleListener.onVideoCommentVisible(true);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mVisibleListener != null) {
            mVisibleListener.onVideoCommentVisible(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CommentCountManager.getInstance().unRegisterLikeStatusListener(this);
        if (mSubscription != null) {
            // Cancels a load still in flight, so its callback does not touch views that are gone.
            mSubscription.unsubscribe();
        }
    }

    @Override
    public void onCommentChange(int count, String tweetId) {
    }

    @Override
    public void onCommentEvent(String action, String tweetId, String replyToCommentId, String addedCommentId, String content) {
        // Events for other posts are ignored. Any action on this post, such as the add sent by
        // publishTweetComment, triggers a full reload.
        if (TextUtils.equals(tweetId, mTweetId)) {
            loadComments();
        }
    }
}
