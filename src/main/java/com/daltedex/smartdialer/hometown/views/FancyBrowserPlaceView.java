/*
 * Shows one video card for a full-screen browser: a cover image with a placeholder over it, author
 * details, caption, like, comment and follow controls, a playback progress bar and a loading
 * spinner. A FancyBrowserPlayerView is moved into the card's container. bindPlace fills the card
 * from a TweetModel and loads the tweet's first picture as the cover. bindPlayer reparents the
 * player into the card, starts playback and passes this view to the player for its state, progress
 * and play-icon callbacks. Player callbacks hide the cover, placeholder and spinner once frames
 * render. While attached, the view listens to the follow, like and comment-count managers and
 * reacts only to events whose id matches the bound tweet or its author.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.contact.follow.FollowManager;
import com.daltedex.smartdialer.hometown.commercial.interfaces.IAdCommentListener;
import com.daltedex.smartdialer.hometown.commercial.optimize.AbsAdOpt;
import com.daltedex.smartdialer.hometown.commercial.optimize.CommentAdOpt;
import com.daltedex.smartdialer.hometown.commercial.widget.AdCommentView;
import com.daltedex.smartdialer.hometown.fragments.VideoCommentContainerDialogFragment;
import com.daltedex.smartdialer.hometown.handler.CommentCountManager;
import com.daltedex.smartdialer.hometown.handler.CommentManager;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.hometown.handler.LikeManager;
import com.daltedex.smartdialer.hometown.interfaces.IFancyPlayerStateSync;
import com.daltedex.smartdialer.hometown.interfaces.IVideoPlayProgressCallback;
import com.daltedex.smartdialer.hometown.interfaces.IVideoStateHook;
import com.daltedex.smartdialer.hometown.module.CommentBean;
import com.daltedex.smartdialer.hometown.module.SourceType;
import com.daltedex.smartdialer.hometown.presenter.VideoReadStatusPresenter;
import com.daltedex.smartdialer.hometown.utils.TaskRuleUtils;
import com.daltedex.smartdialer.listener.ICommentCountListener;
import com.daltedex.smartdialer.listener.IFollowStatusListener;
import com.daltedex.smartdialer.listener.ILikeStatusListener;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.voiceavtor.entrance.index.video.VideoCommentVisibleListener;

/**
 * One instance is handed to the player, the ad comment view, the comment dialogs and the three
 * status managers, so each interface here is a callback one of them invokes.
 */
public class FancyBrowserPlaceView extends ConstraintLayout implements View.OnClickListener, IAdCommentListener, IFancyPlayerStateSync, IVideoPlayProgressCallback, IVideoStateHook, ICommentCountListener, IFollowStatusListener, ILikeStatusListener, VideoCommentVisibleListener {

    /**
     * Used as the log tag and also passed to AccountUtil.login when a click needs a logged-in
     * user.
     */
    public static final String TAG = "FancyBrowserPlaceView";

    /**
     * Placeholder layer over the cover; it is hidden when the cover picture finishes loading or
     * when the video starts rendering.
     */
    private View mPlace;
    /**
     * Read and written only through isPlayIconVisible and setPlayIconVisibility, so the player
     * decides when the icon shows.
     */
    private View mPlayIcon;
    private ImageView mCoverIv;
    /**
     * Host for the player view that bindPlayer moves in.
     */
    private FrameLayout mContainer;
    /**
     * Null until bindPlayer runs, which is why onVideoCommentVisible checks it.
     */
    private FancyBrowserPlayerView mFancyBrowserPlayerView;
    private ContactPhotoView mAvatar;
    private TextView mName;
    private ImageView mUserLevel;
    private TextView mContent;
    private LikeCountView mLikeCountView;
    private VideoCommentCountView mCommentCountView;
    private VideoCommentFollowView mFollowView;
    private TextView mCommentView;
    /**
     * Wraps mCommentCountView; its ad model and config keys are filled in by isNeedOpt before each
     * execute.
     */
    private AbsAdOpt mCommentAdOpt;
    private AdCommentView mAdCommentView;
    /**
     * Determinate bar driven by onProgress and reset to zero by bindPlayer.
     */
    private ProgressBar mProgressBar;
    /**
     * Indeterminate spinner; the code here only hides it, in onRenderingStart and onPlayResume.
     */
    private ContentLoadingProgressBar mProgress;
    /**
     * Set only by bindPlace; the status listeners write new counts and follow state back into it
     * so the sub-views rebind from current values.
     */
    private TweetModel mTweetModel;
    /**
     * Set by bindPlayer; picks the comment hint text and decides whether comment visibility
     * changes looping.
     */
    private int mSourceType;

    public FancyBrowserPlaceView(Context context) {
        this(context, null);
    }

    public FancyBrowserPlaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated with this view as its root before any findViewById, so every lookup
     * below resolves inside that inflated layout.
     */
    public FancyBrowserPlaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(com.tordabex.matrix_sleep.R.layout.layout_fancy_browser_video, this);
        setBackgroundColor(ContextCompat.getColor(context, com.daltedex.walkietalkie.R.color.black_transparency_100));
        mPlace = findViewById(com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_place);
        mPlayIcon = findViewById(com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_play_icon);
        mCoverIv = findViewById(com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_cover);
        mContainer = findViewById(com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_container);
        mAvatar = findViewById(com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_avatar);
        mName = findViewById(com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_name);
        mUserLevel = findViewById(com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_user_level);
        mContent = findViewById(com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_content);
        mLikeCountView = findViewById(com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_container_like);
        mCommentCountView = findViewById(com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_container_comment);
        mFollowView = findViewById(com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_follow);
        mCommentView = findViewById(com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_comment);
        // Created here with the comment count view and a config key, but only configured with an
        // ad model later, in isNeedOpt.
        mCommentAdOpt = new CommentAdOpt(mCommentCountView, "hometown_comment_noah_ad");
        mCommentView.setOnClickListener(this);
        mCommentCountView.setOnClickListener(this);
        mAdCommentView = findViewById(com.tordabex.matrix_sleep.R.id.adCommentView);
        mUserLevel.setOnClickListener(this);
        mAdCommentView.setAdCommentListener(this);
        // Starts fetching the comment ad at construction; the outcome comes back through
        // onLoadAdListener, which toggles the comment hint.
        mAdCommentView.onDownloadAD();
        mAvatar.setOnClickListener(this);
        mProgressBar = findViewById(com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_progressbar);
        mProgress = findViewById(com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_progress);
        // Tints the spinner's indeterminate drawable grey by multiplying its colours.
        mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, com.daltedex.permission.R.color.grey_400), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The keep-screen-on flag only has effect while the view is in a window, so setting it on
        // attach covers the whole time the card can be seen.
        setKeepScreenOn(true);
        // Registration happens on every attach and is undone in onDetachedFromWindow, so a view
        // that is detached and then attached again still receives these events.
        FollowManager.getInstance().registerFollowStatusListener(this);
        LikeManager.getInstance().registerLikeStatusListener(this);
        CommentCountManager.getInstance().registerLikeStatusListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Mirrors the three registrations made on attach, so the manager singletons stop calling
        // back into a view that has left the window.
        FollowManager.getInstance().unRegisterFollowStatusListener(this);
        LikeManager.getInstance().unRegisterLikeStatusListener(this);
        CommentCountManager.getInstance().unRegisterLikeStatusListener(this);
    }

    /**
     * Binds the player with this view as its three callback targets, detaches it from any previous
     * parent, then adds it to mContainer. The detach is needed because addView throws
     * IllegalStateException for a child that already has a parent. The progress bar is reset so it
     * does not carry over progress from another video.
     */
    public void bindPlayer(TweetModel tweetModel, FancyBrowserPlayerView fancyBrowserPlayerView, VideoReadStatusPresenter videoReadStatusPresenter, int sourceType) {
        TLog.i(TAG, "bindPlayer : tweetModel=[%s]", tweetModel);
        this.mFancyBrowserPlayerView = fancyBrowserPlayerView;
        this.mSourceType = sourceType;
        mProgressBar.setProgress(0);
        fancyBrowserPlayerView.bind(tweetModel, this, this, this, videoReadStatusPresenter, sourceType);
        if (fancyBrowserPlayerView.getParent() != null) {
            ((ViewGroup) fancyBrowserPlayerView.getParent()).removeView(fancyBrowserPlayerView);
        }
        // The cover stays visible until onRenderingStart or onPlayResume hides it.
        mCoverIv.setVisibility(VISIBLE);
        fancyBrowserPlayerView.playVideo();
        // Full width and content height, centred vertically inside the container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mContainer.addView(fancyBrowserPlayerView, layoutParams);
        // The comment hint text depends on the source type: one text for non-sequence sources,
        // another for sequence playback.
        if (SourceType.isNotSequencePlaybackType(mSourceType)) {
            mCommentView.setText("想说点啥...");
        } else {
            mCommentView.setText("抢首评，赢现金奖励～");
        }
    }

    /**
     * Pushes the model into the like, comment-count and follow sub-views and the text fields; the
     * user and tweet parts are each optional. Cover and placeholder are shown first; the
     * placeholder is hidden only when the cover picture finishes loading, so a failed load or a
     * tweet without pictures keeps it until rendering starts.
     */
    public void bindPlace(TweetModel tweetModel) {
        TLog.i(TAG, "bindPlace : tweetModel=[%s]", tweetModel);
        mTweetModel = tweetModel;
        mLikeCountView.bindLikeStatus(tweetModel);
        mCommentCountView.bindComments(tweetModel);
        if (tweetModel.user != null) {
            mAvatar.setImage(tweetModel.user.avatar);
            mName.setText(tweetModel.user.nickName);
            // The level badge is loaded with Glide straight into its ImageView.
            Glide.with(getContext()).load(tweetModel.user.userLevelPic).into(mUserLevel);
            mFollowView.bindFollowStatusAndUserInfo(tweetModel.user.followed, tweetModel.user.userId);
        }
        if (tweetModel.tweet != null) {
            mContent.setText(tweetModel.tweet.content);
        }
        mCoverIv.setVisibility(VISIBLE);
        mPlace.setVisibility(VISIBLE);
        // Only the first picture of the tweet is used as the cover.
        if (tweetModel != null && tweetModel.tweet != null && tweetModel.tweet.pictures != null && tweetModel.tweet.pictures.size() > 0) {
            Glide.with(getContext())
                    .load(tweetModel.tweet.pictures.get(0))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new GlideDrawableImageViewTarget(mCoverIv) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            TLog.d(TAG, "bindPlace onLoadStarted :");
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            TLog.w(TAG, "bindPlace onLoadFailed : load error !!! error=[%s]", e);
                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            TLog.d(TAG, "bindPlace onResourceReady :");
                            mCoverIv.setImageDrawable(resource);
                            // Hiding the placeholder here lets the loaded cover show before
                            // playback starts.
                            mPlace.setVisibility(GONE);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Handles clicks on the comment count, comment hint, avatar and level badge, which the
        // constructor registered with this listener.
        switch (v.getId()) {
            case com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_container_comment:
                // Opens the comment list dialog for the bound tweet, passing this view as a
                // listener, and records a click statistic with the tweet id.
                VideoCommentContainerDialogFragment.start((AppCompatActivity) getContext(), mTweetModel.tweet.id, this, mSourceType);
                StatRecorder.record("path_personal_video", "hometown_video_comment_click", mTweetModel.tweet.id);
                break;
            case com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_comment:
                // Without a login, a login flow starts and the click does nothing else; the user
                // has to tap again afterwards.
                if (!AccountUtil.isLogged()) {
                    AccountUtil.login(TPApplication.getAppContext(), TAG);
                    return;
                }
                // The bean carries the tweet id and the origin "video_play", with comment id and
                // name left null; CommentManager is notified before the input dialog opens.
                CommentBean commentBean = new CommentBean();
                commentBean.mCommentId = null;
                commentBean.mTweetId = mTweetModel.tweet.id;
                commentBean.mCommentName = null;
                commentBean.mFrom = "video_play";
                TLog.i(TAG, "bindHolder commentBean=[%s]", commentBean);
                CommentManager.getInstance().notifyComment(commentBean);
                inputComment();
                break;
            case com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_avatar:
                if (!AccountUtil.isLogged()) {
                    AccountUtil.login(TPApplication.getAppContext(), TAG);
                    return;
                }
                // A tweet without a user (allowed by bindPlace) has no profile to open.
                if (mTweetModel.user == null) {
                    break;
                }
                HometownTweetManager.getInst().enterProfile(getContext(), mTweetModel.user.userId);
                break;
            case com.tordabex.matrix_sleep.R.id.layout_fancy_browser_video_user_level:
                // The level badge opens the task rule page without any login check.
                TaskRuleUtils.showTaskRulePage(getContext());
                break;
            default:
                break;
        }
    }

    /**
     * Ad comment events need no handling in this card.
     */
    @Override
    public void onCommentEvent(String requestID, String adID, String adSource, String TID, String gamePackageName) {
    }

    /**
     * Returns false when no ad model is loaded. Otherwise it gives the ad model and three force-ad
     * config keys to mCommentAdOpt and returns the result of its execute call.
     */
    private boolean isNeedOpt() {
        if (mAdCommentView != null && mAdCommentView.getAdModel() != null) {
            mCommentAdOpt
                    .setAdModel(mAdCommentView.getAdModel())
                    .setBaiduKey("hometown_comment_force_ad_baidu")
                    .setDancinciKey("hometown_comment_force_ad_davinci")
                    .setTencentKey("hometown_comment_force_ad_tencent");
            return mCommentAdOpt.execute(null);
        }
        return false;
    }

    /**
     * Opens a non-cancelable comment input dialog tied to this view. The send listener trims the
     * text, so "  hi " is published as "hi", while "   " becomes empty and only shows a toast. A
     * non-blank comment is published for the bound tweet with a null third argument and the
     * current source type.
     */
    private void inputComment() {
        VideoCommentDialog dialog = new VideoCommentDialog((AppCompatActivity) getContext(), com.tordabex.matrix_sleep.R.style.BarrageDialog, this);
        dialog.setView(new EditText(getContext()));
        dialog.setCancelable(false);
        dialog.setSendClickListen(new VideoCommentDialog.SendClickListen() {
            @Override
            public void onSendClick(String s) {
                if (!TextUtils.isEmpty(s.trim())) {
                    if (mTweetModel == null) {
                        return;
                    }
                    HometownTweetManager.getInst().publishTweetComment(getContext(), mTweetModel.tweet.id, null, s.trim(), mSourceType);
                } else {
                    ToastUtil.showMessage(getContext(), "不能发送空白评论！");
                }
            }
        });
        dialog.show();
    }

    /**
     * Managers broadcast changes for every tweet, so only events whose id matches the bound tweet
     * update this card. Before bindPlace, or for a model without a tweet, events are ignored.
     */
    @Override
    public void onLikeStatusChange(int likeStatus, int likesCount, String tweetId) {
        if (mTweetModel == null || mTweetModel.tweet == null) {
            return;
        }
        // The model is updated before rebinding because bindLikeStatus reads the counts from the
        // model.
        if (TextUtils.equals(tweetId, mTweetModel.tweet.id)) {
            mTweetModel.tweet.likesCount = likesCount;
            mTweetModel.tweet.liked = likeStatus;
            mLikeCountView.bindLikeStatus(mTweetModel);
        }
    }

    @Override
    public void onCommentChange(int commentCounts, String tweetId) {
        if (mTweetModel == null || mTweetModel.tweet == null) {
            return;
        }
        TLog.i(TAG, "onCommentChange commentCounts=[%d], tweetId=[%s], mTweetModel.tweet.id=[%s]",
                commentCounts, tweetId, mTweetModel.tweet.id);
        if (TextUtils.equals(tweetId, mTweetModel.tweet.id)) {
            // Stored in the model first, since bindComments reads the count from it.
            mTweetModel.tweet.commentCount = commentCounts;
            mCommentCountView.bindComments(mTweetModel);
        }
    }

    @Override
    public void onFollowStatusChange(int followStatus, String userId) {
        // Before bindPlace, or for a tweet without a user, there is no author to match.
        if (mTweetModel == null || mTweetModel.user == null) {
            return;
        }
        TLog.i(TAG, "onFollowStatusChange followStatus=[%d], userId=[%s], mTweetModel.user.userId=[%s]",
                followStatus, userId, mTweetModel.user.userId);
        if (TextUtils.equals(userId, mTweetModel.user.userId)) {
            // Kept in the model as well as the view, so the follow state stays current for this
            // card.
            mTweetModel.user.followed = followStatus;
            mFollowView.refreshFollowStatus(followStatus);
        }
    }

    @Override
    public void onVideoCommentVisible(boolean visible) {
        TLog.i(TAG, "onVideoCommentVisible : visible=[%b], mSourceType=[%d]", visible, mSourceType);
        if (SourceType.isNotSequencePlaybackType(mSourceType)) {
            return;
        }
        if (mFancyBrowserPlayerView != null) {
            mFancyBrowserPlayerView.setLooping(visible);
        }
    }

    @Override
    public void onProgress(float progress) {
        TLog.i(TAG, "onProgress : progress=[%s]", progress);
        // The value is scaled by the bar's max and truncated by the cast; with max 100, a progress
        // of 0.375 sets 37.
        mProgressBar.setProgress((int) (mProgressBar.getMax() * progress));
    }

    @Override
    public void onRenderingStart() {
        TLog.i(TAG, "onRenderingStart :");
        // Once frames appear, the spinner, cover and placeholder are hidden together so the video
        // shows through.
        mProgress.setVisibility(GONE);
        mCoverIv.setVisibility(GONE);
        mPlace.setVisibility(GONE);
    }

    @Override
    public void onSurfaceDestroyed() {
        TLog.i(TAG, "onSurfaceDestroyed :");
        // Only the cover is shown again; the spinner and placeholder keep their current
        // visibility.
        mCoverIv.setVisibility(VISIBLE);
    }

    @Override
    public void onPlayResume() {
        TLog.i(TAG, "onPlayResume :");
        // Resuming hides the spinner and cover but leaves the placeholder as it is.
        mProgress.setVisibility(GONE);
        mCoverIv.setVisibility(GONE);
    }

    @Override
    public void onLoadAdListener(boolean loadedFlag) {
        if (loadedFlag) {
            // INVISIBLE rather than GONE keeps the hint's space in the ConstraintLayout, so views
            // constrained to it do not move when the ad loads.
            mCommentView.setVisibility(INVISIBLE);
        } else {
            mCommentView.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean isPlayIconVisible() {
        // Reports the icon as visible only for VISIBLE; INVISIBLE and GONE both count as hidden.
        return mPlayIcon.getVisibility() == VISIBLE;
    }

    @Override
    public void setPlayIconVisibility(int visibility) {
        mPlayIcon.setVisibility(visibility);
    }
}
