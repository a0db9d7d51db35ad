/*
 * Shows one hometown post's detail page: author header, text with a four-line collapse toggle,
 * either a picture or an inline video, the row of users who liked it, and an expandable comment
 * list with load-more paging. onCreateView reads the serialized wrapper and ids from the
 * arguments, and initViews binds the header, liked row and first comment page from that wrapper.
 * Later pages and reloads come back from TweetDetailPresenter through bindCommentData. Like,
 * follow, comment-count, comment and tweet-action events arrive through singleton managers the
 * fragment registers with during setup, and onDestroy unregisters from them. Video starts inline
 * on Wi-Fi and pauses and resumes with the fragment lifecycle.
 */
package com.daltedex.smartdialer.hometown.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.smartdialer.tools.RxBus;
import com.daltedex.andes.ui.widgets.IconFontTextView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.smartdialer.contact.follow.FollowManager;
import com.daltedex.smartdialer.hometown.FancyBrowserVideoActivity;
import com.daltedex.smartdialer.hometown.HometownTweetDetailActivity;
import com.daltedex.smartdialer.hometown.TweetLikesAllActivity;
import com.daltedex.smartdialer.hometown.adapter.HometownLikedAdapter;
import com.daltedex.smartdialer.hometown.adapter.TweetDetailCommentAdapter;
import com.daltedex.smartdialer.hometown.contract.TweetDetailContract;
import com.daltedex.smartdialer.hometown.event.PlayerStartEvent;
import com.daltedex.smartdialer.hometown.handler.CommentCountManager;
import com.daltedex.smartdialer.hometown.handler.CommentManager;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.hometown.handler.LikeManager;
import com.daltedex.smartdialer.hometown.handler.TweetManager;
import com.daltedex.smartdialer.hometown.interfaces.ICommentListener;
import com.daltedex.smartdialer.hometown.interfaces.INetworkCheckCallback;
import com.daltedex.smartdialer.hometown.interfaces.IRefreshDataHook;
import com.daltedex.smartdialer.hometown.interfaces.ITweetActionListener;
import com.daltedex.smartdialer.hometown.module.CommentBean;
import com.daltedex.smartdialer.hometown.module.SourceType;
import com.daltedex.smartdialer.hometown.module.TweetDetailAndCommentWrapper;
import com.daltedex.smartdialer.hometown.presenter.TweetDetailPresenter;
import com.daltedex.smartdialer.hometown.utils.VideoUtils;
import com.daltedex.smartdialer.hometown.views.CommentCountView;
import com.daltedex.smartdialer.hometown.views.CommentView;
import com.daltedex.smartdialer.hometown.views.CustomLinearLayoutManager;
import com.daltedex.smartdialer.hometown.views.FollowView;
import com.daltedex.smartdialer.hometown.views.LikeCountView;
import com.daltedex.smartdialer.hometown.views.ijkplayer.IjkVideoView;
import com.daltedex.smartdialer.hometown.views.ijkplayer.VideoStateListener;
import com.daltedex.smartdialer.listener.ICommentCountListener;
import com.daltedex.smartdialer.listener.IFollowStatusListener;
import com.daltedex.smartdialer.listener.ILikeStatusListener;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.pref.MemoryVariable;
import com.daltedex.smartdialer.retrofit.model.hometown.HometownTweetDetailResult;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownTweetDetailCommentBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentResultBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetDetailCommentUserBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetUserBean;
import com.daltedex.smartdialer.touchlife.util.ResUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.ScreenSizeUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as the presenter's view and as a listener for several managers, so most public methods here
 * are callbacks driven by other objects rather than by this class.
 */
public class TweetDetailFragment
    extends BaseFragment
    implements
    View.OnClickListener,
    TweetDetailContract.ITweetDetailView,
    ICommentListener,
    INetworkCheckCallback,
    ITweetActionListener,
    ICommentCountListener,
    IFollowStatusListener,
    ILikeStatusListener
{

    private static final String TAG = TweetDetailFragment.class.getSimpleName();


    /**
     * Left empty: a new post being published does not change what this detail page shows.
     */
    @Override
    public void onNewTweetPublish()
    {
    }

    /**
     * Puts a fixed right-hand gap, sized by the dimen_2 resource, after every avatar in the
     * horizontal liked-users row.
     */
    private class SimplePaddingDecoration extends RecyclerView.ItemDecoration {
        private int dividerWidth;
        public SimplePaddingDecoration(Context context) {
            dividerWidth = context.getResources().getDimensionPixelSize(com.daltedex.feedsnews.R.dimen.dimen_2);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Lets the base class clear the rect first, so only the right edge is set and the
            // other three sides stay zero.
            super.getItemOffsets(outRect, view, parent, state);
            outRect.right = dividerWidth;
        }
    }

    /**
     * Collapse states of the post text: NOT_OVERFLOW means four lines or fewer and the toggle is
     * hidden; COLLAPSED and EXPANDED are switched by the toggle in onClick.
     */
    public final static int STATE_NOT_OVERFLOW = 0;
    public final static int STATE_COLLAPSED = 1;
    public final static int STATE_EXPANDED = 2;

    /**
     * Set by the pre-draw check in bindTweetInfo once the text is measured, and read by the toggle
     * click handler.
     */
    public int mTextState = STATE_NOT_OVERFLOW;

    /**
     * Post shown on this page, taken from the wrapper's detail result; the event callbacks update
     * its counts and follow flag in place.
     */
    private TweetModel mTweetModel;

    private Context mContext;
    private CircleImageView mAvatar;
    private TextView mName;
    private FollowView mFollowView;
    private TextView mAddress;
    private TextView mContent;
    private TextView mToggle;
    private ImageView mPicture;
    private TextView mDelete;
    private LikeCountView mLikeCountView;
    private CommentCountView mCommentCountView;

    private IjkVideoView mVideoPlayerView;
    private ImageView mPlayerBg;
    private View mPlayerFrame;

    private ImageView mPlayerBlur;
    private View mPlayerIcon;
    private ProgressBar mLoadingProgressBar;

    private TextView mVideoDurationTv;
    private ImageView mPlayCountIv;
    private TextView mPlayCountTv;

    private CommentView mCommentView;

    private ExpandableListView mCommentExpandableListView;
    private RefreshLayout mRefreshLayout;
    private TweetDetailCommentAdapter mTweetDetailCommentAdapter;

    /**
     * Created in onCreateView, and lazily again wherever a call needs it while it is still null.
     */
    private TweetDetailPresenter mTweetDetailPresenter;

    /**
     * True while the last comment page reported more data (withoutData == 0); with mIsLoading it
     * gates the load-more listener.
     */
    private boolean mHasMoreData;

    /**
     * Set when a load-more request is sent and cleared in bindCommentData, so only one page
     * request is in flight at a time.
     */
    private boolean mIsLoading;

    /**
     * Page index passed to loadMoreData: bindCommentData sets it to 1 after the first page and
     * adds one after each appended page.
     */
    private int mStartNum;

    private String mTweetId;

    private TweetDetailAndCommentWrapper mTweetDetailAndCommentWrapper;

    /**
     * Passed on to the comment view and checked when marking a locally added comment as first.
     */
    private int mSourceType;

    private IRefreshDataHook mIRefreshDataHook;

    /**
     * Builds the fragment from the preloaded detail and first comment page, so the page renders at
     * once without a network round trip.
     */
    public static TweetDetailFragment newInstance(TweetDetailAndCommentWrapper detailAndCommentWrapper,
                                                  String tweetId, IRefreshDataHook refreshDataHook, int sourceType)
    {
        Bundle args = new Bundle();
        // The wrapper goes in as a Serializable, so it and everything it holds must be
        // serializable.
        args.putSerializable("tweet_detail", detailAndCommentWrapper);
        args.putString("tweet_id", tweetId);
        args.putInt("source_type", sourceType);
        TweetDetailFragment fragment = new TweetDetailFragment();
        // The hook is kept on the instance field, not in the Bundle with the other values.
        fragment.mIRefreshDataHook = refreshDataHook;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_tweet_detail, container, false);
        // The arguments must be read before initViews, because initViews binds the header, liked
        // row and comments straight from this wrapper.
        mTweetDetailAndCommentWrapper = (TweetDetailAndCommentWrapper) getArguments()
                .getSerializable("tweet_detail");
        mTweetId = getArguments().getString("tweet_id");
        mSourceType = getArguments().getInt("source_type");
        TLog.i(TAG, "onCreateView : mTweetDetailAndCommentWrapper=[%s], mTweetId=[%s]", mTweetDetailAndCommentWrapper,
                mTweetId);

        // Counts one page view each time the view is created.
        StatRecorder.record("path_hometown", "hometown_behaviour_2", "hometown_tweet_detail_page_show");

        initViews(view);

        // From here the fragment receives comment and tweet-action events; onDestroy removes these
        // registrations.
        CommentManager.getInstance().registerCommentListener(this);
        TweetManager.getInstance().registerTweetActionListener(this);

        ((HometownTweetDetailActivity) getActivity()).registerMyTouchListener(myTouchListener);

        TweetManager.getInstance().registerTweetActionListener(this);
        CommentCountManager.getInstance().registerLikeStatusListener(this);

        mTweetDetailPresenter = new TweetDetailPresenter(this);
        return view;
    }

    /**
     * Finds every view, wires the click listener, then binds the post, the liked row and the first
     * comment page in that order.
     */
    private void initViews(View view)
    {
        mCommentView = view.findViewById(R.id.frag_tweet_detail_comment);
        mAvatar = view.findViewById(R.id.holder_avatar);
        mName = view.findViewById(R.id.holder_name);
        mAddress = view.findViewById(R.id.holder_address);
        mContent = view.findViewById(R.id.holder_content);
        mToggle = view.findViewById(R.id.holder_tv_toggle);
        mPicture = view.findViewById(R.id.holder_picture);
        mDelete = view.findViewById(R.id.holder_delete);
        mFollowView = view.findViewById(R.id.holder_follow);
        mLikeCountView = view.findViewById(R.id.holder_like);
        mCommentCountView = view.findViewById(R.id.holder_comment);

        mCommentCountView.setOnClickListener(this);

        mVideoPlayerView = view.findViewById(R.id.player);
        mPlayerBg = view.findViewById(R.id.bg_image);
        mPlayerFrame = view.findViewById(R.id.player_frame);

        mPlayerBlur = view.findViewById(R.id.blur_image);
        mLoadingProgressBar = view.findViewById(R.id.loading_view);
        mPlayerIcon = view.findViewById(R.id.player_icon);

        mVideoDurationTv = view.findViewById(R.id.holder_tweet_detail_video_duration);
        mPlayCountIv = view.findViewById(R.id.holder_tweet_detail_video_play_count_icon);
        mPlayCountTv = view.findViewById(R.id.holder_tweet_detail_video_play_count);

        mContext = view.getContext();

        mAvatar.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mPicture.setOnClickListener(this);
        mToggle.setOnClickListener(this);
        mPlayerFrame.setOnClickListener(this);

        // Binds the header first; it needs mContext, set just above.
        bindTweetInfo(mTweetDetailAndCommentWrapper.detailResult);

        rlLiked = view.findViewById(R.id.rl_liked);
        txtLikeNumber = view.findViewById(R.id.txt_like_number);
        rvLiked = view.findViewById(R.id.rv_liked);
        btnLikedNext = view.findViewById(R.id.btn_like_next);
        // Spaces the liked avatars before any data goes in.
        rvLiked.addItemDecoration(new SimplePaddingDecoration(rvLiked.getContext()));
        hometownLikedAdapter = new HometownLikedAdapter();
        // Fills the like-count template from the count in the preloaded detail; onLikeStatusChange
        // rewrites the same text later.
        txtLikeNumber.setText(String.format(ResUtil.getString(R.string.hometown_like_number), mTweetDetailAndCommentWrapper.detailResult.tweetInfo.tweet.likesCount));
        bindLikedViewData();

        mCommentExpandableListView = view.findViewById(R.id.holder_tweet_header_expandableListView);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);

        // Pull-to-refresh and over-scroll are turned off, so the layout only pages comments in at
        // the bottom.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableOverScrollDrag(false);

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout)
            {
                TLog.i(TAG, "=========== load more =========");
                // Ignores the gesture when the last page said there is no more data or a request
                // is already out; bindCommentData resets both flags.
                if (mHasMoreData && !mIsLoading)
                {
                    if (mTweetDetailPresenter == null)
                    {
                        mTweetDetailPresenter = new TweetDetailPresenter(TweetDetailFragment.this);
                    }
                    // Asks for page mStartNum; the presenter's reply comes back through
                    // bindCommentData with isFirst false.
                    mTweetDetailPresenter.loadMoreData(mTweetId, mStartNum);
                    mIsLoading = true;
                }
            }
        });

        // Null removes the default group arrow from the comment list.
        mCommentExpandableListView.setGroupIndicator(null);
        mTweetDetailCommentAdapter = new TweetDetailCommentAdapter(getActivity());
        // The adapter gets the fragment manager before any data is bound.
        mTweetDetailCommentAdapter.setmFragmentManager(getFragmentManager());
        mCommentExpandableListView.setAdapter(mTweetDetailCommentAdapter);
        // The preloaded first page goes through the same path as a presenter reply, with isFirst
        // true, so paging state starts at page 1.
        bindCommentData(mTweetDetailAndCommentWrapper.tweetCommentResult, true);
    }

    /**
     * Opens each comment group, so replies are visible without tapping; it runs after every bind
     * because appended groups start closed.
     */
    private void expandAll()
    {
        for (int i = 0; i < mTweetDetailCommentAdapter.getGroupCount(); i++)
        {
            mCommentExpandableListView.expandGroup(i);
        }
    }


    /**
     * Fills the header, media, counts and comment-box target from the detail result, and for a
     * video post starts playback on Wi-Fi. A null result leaves the views unbound and registers no
     * follow or like listeners.
     */
    private void bindTweetInfo(HometownTweetDetailResult hometownTweetDetailResult)
    {
        TLog.i(TAG, "bindTweetInfo hometownTweetDetailResult is [%s]", hometownTweetDetailResult);

        if (hometownTweetDetailResult == null)
        {
            return;
        }
        mTweetModel = hometownTweetDetailResult.tweetInfo;

        // The follow button gets the author's current follow flag, and onFollowStatusChange
        // updates it later.
        mFollowView.bindFollowStatusAndUserInfo(mTweetModel.user.followed, mTweetModel.user.userId);
        mFollowView.setTweetModel(mTweetModel);
        mFollowView.setFromSource(2);

        // If the avatar fails to load, a default drawable is shown instead.
        Glide.with(mContext).load(mTweetModel.user.avatar).error(com.daltedex.walkietalkie.R.drawable.chat_group_packet_avatar_default).centerCrop().into(mAvatar);

        mName.setText(mTweetModel.user.nickName);
        mAddress.setText(mTweetModel.user.hometowns);

        TLog.i(TAG, "current bean type : " + mTweetModel.tweet.type);

        // Type 2 takes the video branch: the picture is hidden and the player frame shows a
        // spinner until the first frame renders.
        if (mTweetModel.tweet.type == 2)
        {
            mPicture.setVisibility(View.GONE);

            mPlayerFrame.setVisibility(View.VISIBLE);
            mPlayerIcon.setVisibility(View.GONE);
            mLoadingProgressBar.setVisibility(View.VISIBLE);

            loadVideoInfo();
        }
        else
        {
            // Any other type is drawn as its first picture, sized by resizeImage before Glide
            // loads it; DiskCacheStrategy.SOURCE keeps the downloaded source on disk.
            resizeImage();
            mPlayerFrame.setVisibility(View.GONE);
            mPicture.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(mTweetModel.tweet.pictures.get(0)).diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter().into(mPicture);
        }

        mLikeCountView.bindLikeStatus(mTweetModel);
        mCommentCountView.bindComments(mTweetModel);

        // INVISIBLE rather than GONE keeps the delete button's space in the header.
        mDelete.setVisibility(mTweetModel.user.isShowDelete() ? View.VISIBLE : View.INVISIBLE);

        // Null online time and distance are replaced with empty strings on the shared model.
        if (null == mTweetModel.user.lastOnlineTime)
        {
            mTweetModel.user.lastOnlineTime = "";
        }
        if (null == mTweetModel.user.distance)
        {
            mTweetModel.user.distance = "";
        }
        // The line count is only known after layout, so it is read in a one-shot pre-draw callback
        // that runs after the text set below is laid out.
        mContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Removing the listener first makes the check run once; otherwise every redraw
                // after collapsing would see four lines and hide the toggle.
                mContent.getViewTreeObserver().removeOnPreDrawListener(this);
                //这里获取到行数再进行判断
                int lineCount = mContent.getLineCount();
                // For example, seven wrapped lines are cut to four and the toggle is shown; three
                // lines keep the toggle hidden.
                if (lineCount > 4)
                {
                    mContent.setMaxLines(4);
                    mToggle.setVisibility(View.VISIBLE);
                    mTextState = STATE_COLLAPSED;
                }
                else
                {
                    mToggle.setVisibility(View.GONE);
                    mTextState = STATE_NOT_OVERFLOW;
                }
                return true;
            }
        });
        // Duration and play count are read from the video object whatever the post type.
        mVideoDurationTv.setText(VideoUtils.durationToStr(mTweetModel.tweet.video.duration));
        mPlayCountTv.setText(getPlayCount(mTweetModel.tweet.video.playCount));

        // The limit is lifted before the text is set, so the pre-draw check counts the full text
        // and not a limit left over from an earlier bind.
        mContent.setMaxLines(Integer.MAX_VALUE);
        mContent.setText(mTweetModel.tweet.content);

        // Points the comment box at the post itself, with no parent comment or reply name; the
        // same target is set again after each comment event.
        CommentBean commentBean = new CommentBean();
        commentBean.mCommentId = null;
        commentBean.mTweetId = mTweetModel.tweet.id;
        commentBean.mCommentName = null;
        commentBean.mFrom = "detail_info";
        TLog.i(TAG, "bindTweetInfo commentBean=[%s]", commentBean);
        if (commentBean == null)
        {
            return;
        }
        // With mFrom set to detail_info just above, this branch does not open the keyboard on
        // first bind.
        if (!TextUtils.equals("detail_info", commentBean.mFrom))
        {
            mCommentView.doShowKeyboard();
        }

        mCommentView.setCommentInfo(commentBean, mSourceType);

        // These registrations happen only once a post has been bound.
        FollowManager.getInstance().registerFollowStatusListener(this);
        LikeManager.getInstance().registerLikeStatusListener(this);

        CommentCountManager.getInstance().registerLikeStatusListener(this);

        if (mTweetModel.tweet.type == 2)
        {
            // Autoplay needs Wi-Fi; on other networks the spinner is swapped for the play icon
            // over the cover picture, and playback waits for a tap.
            if (NetworkUtil.isWifi())
            {
                playVideo();
            }
            else
            {
                mLoadingProgressBar.setVisibility(View.GONE);
                mPlayerIcon.setVisibility(View.VISIBLE);

                mPlayerBg.setVisibility(View.VISIBLE);
            }
            // The presenter may not exist yet on this path, because onCreateView builds it only
            // after initViews returns.
            if (mTweetDetailPresenter == null)
            {
                mTweetDetailPresenter = new TweetDetailPresenter(this);
            }
            mTweetDetailPresenter.controlVideo();
        }
    }

    /**
     * Formats the play count, dividing counts above 10000 by 10000 to one decimal with a W suffix.
     * For example, 12345 gives 1.2W, while 10000 stays as 10000.
     */
    private String getPlayCount(int playCount)
    {
        String count;
        if (playCount > 10000)
        {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            count = decimalFormat.format(playCount / 10000f) + "W";
        }
        else
        {
            count = playCount + "";
        }
        return count;
    }

    /**
     * Sizes the video frame to the screen width from the first cover picture's recorded size, and
     * loads the blurred and sharp covers. Without a cover picture the layout is left unchanged.
     */
    private void loadVideoInfo()
    {
        if (mTweetModel.tweet == null || mTweetModel.tweet.pictures == null
                || mTweetModel.tweet.pictures.size() < 1)
        {
            return;
        }

        // Width comes from screen metrics, not from the view, so the size is known before layout.
        int screenWidth = ScreenSizeUtil.getScreenSize().widthPixels;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayerFrame.getLayoutParams();

        RelativeLayout.LayoutParams bgRl = (RelativeLayout.LayoutParams) mPlayerBg.getLayoutParams();
        RelativeLayout.LayoutParams videoRl = (RelativeLayout.LayoutParams) mVideoPlayerView.getLayoutParams();

        // The application context is used for Glide here, unlike the header, which uses the view
        // context.
        Glide.with(TPApplication.getAppContext()).load(mTweetModel.tweet.blurPictures.get(0)).into(mPlayerBlur);
        Glide.with(TPApplication.getAppContext()).load(mTweetModel.tweet.pictures.get(0)).into(mPlayerBg);

        int imgWidth = mTweetModel.tweet.picturesWidth.get(0);
        int imgHeight = mTweetModel.tweet.picturesHeight.get(0);

        TLog.d(TAG, "loadVideoInfo 1 : width=[%d], height=[%d], screenWidth=[%d]", imgWidth, imgHeight, screenWidth);

        // Landscape covers fill the width and take a proportional height: a 1920x1080 cover on a
        // 1080-pixel screen gives a frame 1080*1080/1920 = 607 pixels tall.
        if (imgWidth > imgHeight)
        {
            // The layout params are edited in place with no setLayoutParams call, so the change
            // takes effect at the next layout pass.
            layoutParams.height = screenWidth * imgHeight / imgWidth;
            bgRl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoRl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        else
        {
            // Portrait or square covers get a square frame of screen width, with cover and player
            // narrowed to match: 720x1280 on a 1080-pixel screen gives 1080*720/1280 = 607 pixels
            // wide.
            layoutParams.height = screenWidth;
            bgRl.width = screenWidth * imgWidth / imgHeight;
            videoRl.width = screenWidth * imgWidth / imgHeight;

            TLog.d(TAG, "loadVideoInfo 2 : bgRl.width=[%d], videoRl.width=[%d], screenWidth=[%d]", bgRl.width,
                    videoRl.width, screenWidth);
        }
    }

    /**
     * Sizes the picture view from the first picture's recorded size, scaled by screen density and
     * then clamped for very tall or short pictures. Zero or missing sizes leave the layout as it
     * is.
     */
    private void resizeImage()
    {
        // The recorded size is multiplied by density, so the thresholds below are compared in
        // pixels.
        float density = TPApplication.getAppContext().getResources().getDisplayMetrics().density;
        int width = (int) (mTweetModel.tweet.picturesWidth.get(0) * density);
        int height = (int) (mTweetModel.tweet.picturesHeight.get(0) * density);
        if (width <= 0 || height <= 0)
        {
            return;
        }
        TLog.d(TAG, "resizeImage width=[%d], height=[%d]", width, height);
        // Taller than twice the width gets a fixed 300x533 box, since 300*16/9 = 533. For example,
        // 100x300 at density 3 becomes 300x900 and hits this case.
        if (height > width * 2)
        {
            TLog.d(TAG, "long image hit");
            width = 300;
            height = width * 16 / 9;
        }
        else if (width <= height * 2)
        {
            // Pictures at most twice as wide as tall land here; ones wider than that skip both
            // branches and keep their scaled size.
            TLog.d(TAG, "normal image hit");
            // A short picture is scaled up to 300 pixels high, keeping its ratio: 120x90 becomes
            // 300*120/90 = 400 wide by 300 high.
            if (height < 300)
            {
                TLog.d(TAG, "normal image too narrow hit");
                width = 300 * width / height;
                height = 300;
            }
        }
        // Unlike the video frame, the params are set back explicitly, which asks for a new layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPicture.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;

        mPicture.setLayoutParams(layoutParams);
    }

    /**
     * Views of the liked-users row; doLiked and doCancelLiked check rlLiked for null before
     * touching them.
     */
    private View rlLiked;
    private RecyclerView rvLiked;
    private HometownLikedAdapter hometownLikedAdapter;
    private TextView txtLikeNumber;
    private IconFontTextView btnLikedNext;

    /**
     * Sets up the horizontal liked row from the preloaded list; nested scrolling is off so it does
     * not fight the outer scroll.
     */
    private void bindLikedViewData()
    {
        rvLiked.setLayoutManager(new CustomLinearLayoutManager(rvLiked.getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvLiked.setItemAnimator(new DefaultItemAnimator());
        rvLiked.setNestedScrollingEnabled(false);
        rvLiked.setAdapter(hometownLikedAdapter);
        hometownLikedAdapter.setData(mTweetDetailAndCommentWrapper.detailResult.likedUserBeanList);

        btnLikedNext.setOnClickListener(this);
    }

    /**
     * Handed to the activity in onCreateView and removed in onDestroy; receives every touch on the
     * screen.
     */
    HometownTweetDetailActivity.MyTouchListener myTouchListener = new
            HometownTweetDetailActivity.MyTouchListener()
            {
                @Override
                public void onTouchEvent(MotionEvent event)
                {
                    try
                    {
                        if (mCommentView != null
                                && mCommentView instanceof CommentView)
                        {
                            // The box's window position plus its size gives its rectangle, which
                            // is compared with the raw screen coordinates of the touch.
                            int location[] = {0, 0};
                            mCommentView.getLocationInWindow(location);
                            int left = location[0];
                            int top = location[1];
                            int right = left + mCommentView.getWidth();
                            int bootom = top + mCommentView.getHeight();
                            // A touch anywhere outside the comment box hides the keyboard, and a
                            // touch inside leaves it as it is.
                            if (event.getRawX() < left || event.getRawX() > right
                                    || event.getRawY() < top || event.getRawY() > bootom)
                            {
                                // 隐藏键盘
                                mCommentView.doHideKeyboard();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception during the check is logged and dropped, so a touch never
                        // crashes the screen.
                        TLog.printStackTrace(e);
                    }
                }
            };

    /**
     * Removes the listeners registered in onCreateView and bindTweetInfo, and stops the
     * presenter's subscriptions so no result reaches a destroyed fragment.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        TLog.i(TAG, "onDestroy :");
        CommentManager.getInstance().unRegisterCommentListener(this);
        TweetManager.getInstance().unRegisterTweetActionListener(this);
        CommentCountManager.getInstance().unRegisterLikeStatusListener(this);
        FollowManager.getInstance().unRegisterFollowStatusListener(this);
        LikeManager.getInstance().unRegisterLikeStatusListener(this);

        ((HometownTweetDetailActivity) getActivity()).unRegisterMyTouchListener(myTouchListener);

        if (mTweetDetailPresenter != null)
        {
            mTweetDetailPresenter.unSubscribe();
        }
    }

    /**
     * Resumes inline video only for a bound video post, and only when the play icon is hidden and
     * the device is on Wi-Fi.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        TLog.i(TAG, "onResume 1 :");
        if (mTweetModel == null || mTweetModel.tweet == null ||
                mTweetModel.tweet.type != 2 || mVideoPlayerView == null)
        {
            return;
        }
        TLog.i(TAG, "onResume 2 :");
        if (mPlayerIcon.getVisibility() == View.VISIBLE || !NetworkUtil.isWifi())
        {
            TLog.i(TAG, "onResume : play icon is show !");
            return;
        }
        int state = mVideoPlayerView.getState();
        TLog.i(TAG, "onResume 3 : state=[%d]", state);
        // Only a paused player is resumed. Any other state is left as it is.
        if (mVideoPlayerView.getState() != IjkVideoView.STATE_PAUSED)
        {
            return;
        }
        // Returns the player to view by hiding the cover, picture and play icon that may sit over
        // it.
        mVideoPlayerView.resume();

        mPlayerBg.setVisibility(View.GONE);
        mPicture.setVisibility(View.GONE);
        mPlayerIcon.setVisibility(View.GONE);
    }

    /**
     * Releases any earlier player before starting the post's URL, so repeated calls do not stack
     * players.
     */
    private void playVideo()
    {
        TLog.i(TAG, "playVideo :");
        mVideoPlayerView.release(true);
        mVideoPlayerView.play(mTweetModel.tweet.video.url, new VideoStateListener()
        {
            @Override
            public void onRenderingStart()
            {
                TLog.i(TAG, "playVideo : onRenderingStart");
                // The first rendered frame hides the spinner, icon and cover and records one play
                // for this URL.
                mLoadingProgressBar.setVisibility(View.GONE);
                mPlayerIcon.setVisibility(View.GONE);

                mPlayerBg.setVisibility(View.GONE);
                StatRecorder.record("path_personal_video", "hometown_video_play", mTweetModel.tweet.video.url);
            }

            @Override
            public void onCompletion()
            {
                TLog.i(TAG, "playVideo : onCompletion");
                StatRecorder.record("path_personal_video", "hometown_video_full_play", mTweetModel.tweet.video.url);
            }

            @Override
            public void onSurfaceDestroyed()
            {
                TLog.i(TAG, "playVideo : onSurfaceDestroyed");
                // When the surface goes away the cover is shown again; the play icon reappears
                // only off Wi-Fi, where playback needs a tap.
                mPlayerBg.setVisibility(View.VISIBLE);

                if (NetworkUtil.isWifi())
                {
                    mPlayerIcon.setVisibility(View.GONE);
                }
                else
                {
                    mPlayerIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra)
            {
                return false;
            }

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer)
            {
                // Looping is set on prepare, so the video replays until the page pauses or
                // releases it.
                iMediaPlayer.setLooping(true);
                TLog.i(TAG, "playVideo : onPrepared");
            }

            @Override
            public void onSeekRenderingStart()
            {
                TLog.i(TAG, "playVideo : onSeekRenderingStart");
            }

            @Override
            public boolean onError(int what, int extra)
            {
                // Returns false, reporting the error as not handled here; the spinner or icon is
                // left as it was.
                TLog.i(TAG, "playVideo : onError");
                return false;
            }
        });
    }

    /**
     * Leaving the page posts a player event through RxBus.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        TLog.i(TAG, "onPause :");
        stopList();
    }


    /**
     * Updates the comment count only for this post; events for other posts are ignored.
     */
    @Override
    public void onCommentChange(int correctCommentsCount, String tweetId)
    {
        if (!TextUtils.equals(tweetId, mTweetModel.tweet.id))
        {
            return;
        }
        mTweetModel.tweet.commentCount = correctCommentsCount;
        mCommentCountView.bindComments(mTweetModel);
    }

    /**
     * Reacts to a comment change on this post. A new top-level comment is built locally and added
     * straight to the list; replies, deletes and other actions reload the comments from the
     * presenter.
     */
    @Override
    public void onCommentEvent(final String action, String tweetId, final String replyToCommentId, final
    String addedCommentId, final String content)
    {
        if (!TextUtils.equals(tweetId, mTweetModel.tweet.id))
        {
            return;
        }
        // The comment box is pointed back at the post after any event, dropping any reply target
        // chosen before.
        CommentBean commentBean = new CommentBean();
        commentBean.mCommentId = null;
        commentBean.mTweetId = mTweetModel.tweet.id;
        commentBean.mCommentName = null;
        commentBean.mFrom = "detail_info";
        mCommentView.setCommentInfo(commentBean, mSourceType);
        // Only an add with no parent comment takes the local path; a null replyToCommentId marks
        // it as top-level.
        if (TextUtils.equals(action, "add") && replyToCommentId == null)
        {
            final TweetCommentBean tweetCommentBean = new TweetCommentBean();
            final HometownTweetDetailCommentBean tweetDetailCommentBean = new HometownTweetDetailCommentBean();
            final TweetDetailCommentUserBean tweetDetailCommentUserBean = new TweetDetailCommentUserBean();
            // The user lookup runs on the io scheduler, and the adapter is updated on the main
            // thread.
            Observable.just("")
                    .map(new Func1<String, UserMetaInfo>()
                    {
                        @Override
                        public UserMetaInfo call(String s)
                        {
                            // Looks up the signed-in user's name and avatar so the local comment
                            // looks like one from the server.
                            return UserMetaInfoManager.getInst().getUserMetaInfoByUserId(ContactManager
                                    .getInst().getHostUserId());
                        }
                    })
                    .map(new Func1<UserMetaInfo, TweetDetailCommentUserBean>()
                    {
                        @Override
                        public TweetDetailCommentUserBean call(UserMetaInfo userMetaInfo)
                        {
                            tweetDetailCommentUserBean.avatar = userMetaInfo.userAvatarPath;
                            tweetDetailCommentUserBean.nickName = userMetaInfo.userNickname;
                            tweetDetailCommentUserBean.userId = userMetaInfo.userId;
                            TLog.i(TAG, "onCommentChange tweetDetailCommentUserBean = [%s]", tweetDetailCommentUserBean);
                            return tweetDetailCommentUserBean;
                        }
                    })
                    .map(new Func1<TweetDetailCommentUserBean, TweetCommentBean>()
                    {
                        @Override
                        public TweetCommentBean call(TweetDetailCommentUserBean tweetDetailCommentUserBean)
                        {
                            // The timestamp is the device clock at the time of the event, not a
                            // server time.
                            tweetDetailCommentBean.content = content;
                            tweetDetailCommentBean.commentId = addedCommentId;
                            tweetDetailCommentBean.createAtTimestamp = System.currentTimeMillis();

                            // The isFirst mark is set only when the loaded list was empty and the
                            // source type is sequence playback.
                            if (mTweetDetailAndCommentWrapper.tweetCommentResult.tweetCommentBeanList.size() == 0
                                    && mSourceType == SourceType.SEQUENCE_PLAYBACK)
                            {
                                tweetDetailCommentBean.isFirst = true;
                            }

                            TLog.i(TAG, "onCommentChange hometownTweetDetailCommentBean = [%s]",
                                    tweetDetailCommentBean);
                            tweetCommentBean.commentUser = tweetDetailCommentUserBean;
                            tweetCommentBean.commentBean = tweetDetailCommentBean;
                            return tweetCommentBean;
                        }
                    })
                    .subscribeOn(BackgroundExecutor.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<TweetCommentBean>()
                    {
                        @Override
                        public void onCompleted()
                        {
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            TLog.i(TAG, "onCommentChange onError e = [%s]", e);
                        }

                        @Override
                        public void onNext(TweetCommentBean tweetCommentBean)
                        {
                            TLog.i(TAG, "onCommentChange tweetCommentBean = [%s]", tweetCommentBean);
                            // Adds the bean through addSelfComment, so the comment appears without
                            // fetching the list again.
                            mTweetDetailCommentAdapter.addSelfComment(tweetCommentBean);
                        }
                    });
        }
        else
        {
            if (mTweetDetailPresenter == null)
            {
                mTweetDetailPresenter = new TweetDetailPresenter(this);
            }
            // A null second argument reloads the list without a start index; the reply arrives
            // through bindCommentData.
            mTweetDetailPresenter.loadComments(mTweetId, null);
        }
    }

    /**
     * Retargets the comment box at the clicked comment; the keyboard opens unless the click came
     * from the detail header.
     */
    @Override
    public void onCommentClicked(CommentBean commentBean)
    {
        TLog.i(TAG, "onCommentClicked commentBean=[%s]", commentBean);
        if (commentBean == null)
        {
            return;
        }
        if (!TextUtils.equals("detail_info", commentBean.mFrom))
        {
            mCommentView.doShowKeyboard();
        }

        mCommentView.setCommentInfo(commentBean, mSourceType);
    }

    /**
     * Only the delete action is handled; other actions leave the page as it is.
     */
    @Override
    public void onTweetActionChanged(int action, TweetModel tweetModel)
    {
        // A deleted tweet closes the whole detail screen.
        if (action == TweetManager.ACTION_DELETE)
        {
            // Finishes the host activity, so the whole screen closes rather than just this
            // fragment.
            getActivity().finish();
        }
    }

    /**
     * Posts a PlayerStartEvent(true) on the shared RxBus for any subscriber listening for player
     * events.
     */
    private void stopList()
    {
        TLog.i(TAG, "stop list");
        RxBus.getDefault().post(new PlayerStartEvent(true));
    }

    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            case R.id.holder_avatar:
                HometownTweetManager.getInst().enterProfile(mContext, mTweetModel.user.userId);
                break;

            case R.id.holder_tv_toggle:
                // Switches between four lines and the full text and swaps the toggle label. In
                // STATE_NOT_OVERFLOW the tap does nothing.
                if (mTextState == STATE_COLLAPSED)
                {
                    mContent.setMaxLines(Integer.MAX_VALUE);
                    mToggle.setText("收起全文");
                    mTextState = STATE_EXPANDED;
                }
                else if (mTextState == STATE_EXPANDED)
                {
                    mContent.setMaxLines(4);
                    mToggle.setText("展开全文");
                    mTextState = STATE_COLLAPSED;
                }
                break;

            case R.id.holder_picture:
                // Opens the full-size original of the first picture, not the resized copy shown in
                // the header.
                HometownTweetManager.getInst().doPreviewImage(mContext, mTweetModel.tweet.originPictures.get(0),
                    4);
                break;
            case R.id.player_frame:
                // Off Wi-Fi, without the in-memory permission to use mobile data, a network dialog
                // is shown first; onNetworkCheckResult starts playback only if the user allows it.
                if(!NetworkUtil.isWifi() && !MemoryVariable.IS_ALLOW_USE_MOBILE_FLOW_PLAY_VIDEO){
                    NetworkCheckDialogFragment networkCheckDialogFragment = NetworkCheckDialogFragment
                            .newInstance(this);
                    // Added as a child fragment; commitAllowingStateLoss lets the commit go
                    // through even if the state was already saved.
                    getChildFragmentManager().beginTransaction().add(networkCheckDialogFragment ,NetworkCheckDialogFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                }else {
                    startPlayVideo();
                }
                break;

            // Opens the full list of users who liked this post and records the click.
            case R.id.btn_like_next:
                TweetLikesAllActivity.start(v.getContext(), mTweetDetailAndCommentWrapper.detailResult.tweetInfo
                        .tweet.id);
                StatRecorder.record("path_hometown", "hometown_behaviour_2", "view all liked user click");
                break;

            case R.id.holder_delete:
                HometownTweetManager.getInst().deleteTweet(mContext, mTweetModel);
                break;

            // Users who must complete their profile first get a dialog, and no comment is started.
            case R.id.holder_comment:
                if (HometownTweetManager.getInst().needCompleteProfile())
                {
                    HometownTweetManager.getInst().showDialog(mContext,
                            ResUtil.getString(R.string.hometown_complete_profile_comment_hint_dialog_title));
                    return;
                }
                // The bean targets the post and carries the author's name; it goes through
                // CommentManager, with which this fragment registered in onCreateView.
                final CommentBean commentBean = new CommentBean();
                commentBean.mCommentId = null;
                commentBean.mTweetId = mTweetModel.tweet.id;
                commentBean.mCommentName = mTweetModel.user.nickName;
                commentBean.mFrom = "detail_btn";
                TLog.i(TAG, "onClick commentBean=[%s]", commentBean);
                CommentManager.getInstance().notifyComment(commentBean);
                break;

            default:
                break;
        }
    }

    /**
     * Called by the network dialog; a refusal leaves the video unplayed.
     */
    @Override
    public void onNetworkCheckResult(boolean isAllowPlay)
    {
        if(isAllowPlay){
            startPlayVideo();
        }
    }

    /**
     * Tapped playback opens the full video activity with the application context.
     */
    private void startPlayVideo(){
        FancyBrowserVideoActivity.start(TPApplication.getAppContext(), mTweetModel, 4);
    }

    /**
     * For this post only, stores the new like count and flag, refreshes the like button and count
     * text, then adds or removes the signed-in user in the liked row.
     */
    @Override
    public void onLikeStatusChange(int liked, int likeNumber, String tweetId)
    {
        TLog.i(TAG, "on like status changed : " + likeNumber + " ||| " + liked);
        if (TextUtils.equals(tweetId, mTweetModel.tweet.id))
        {
            mTweetModel.tweet.likesCount = likeNumber;
            mTweetModel.tweet.liked = liked;
            mLikeCountView.bindLikeStatus(mTweetModel);
            txtLikeNumber.setText(String.format(ResUtil.getString(R.string.hometown_like_number), likeNumber));
        }
        else
        {
            // Another post's like leaves this post's liked row alone.
            return;
        }
        // A liked value of 0 removes the signed-in user from the row; any other value adds them.
        if (liked == 0)
        {
            doCancelLiked();
        }
        else
        {
            doLiked();
        }
    }

    /**
     * Shows the row and puts the signed-in user at its front unless the adapter already holds
     * them, so repeated like events add no duplicates.
     */
    private void doLiked()
    {
        if (rlLiked == null)
        {
            return;
        }
        rlLiked.setVisibility(View.VISIBLE);
        TweetUserBean selfUserBean = getSelfUserBean();
        if (!hometownLikedAdapter.containsUserInfo(selfUserBean))
        {
            hometownLikedAdapter.addNewLikedTweetUser(selfUserBean);
            // Scrolls to position 0, where the new entry was added, so it is visible.
            rvLiked.scrollToPosition(0);
        }
    }

    /**
     * Removes the signed-in user from the row if present and hides the row once it is empty.
     */
    private void doCancelLiked()
    {
        if (rlLiked == null)
        {
            return;
        }
        TweetUserBean selfUserBean = getSelfUserBean();
        if (!hometownLikedAdapter.containsUserInfo(selfUserBean))
        {
            return;
        }
        hometownLikedAdapter.removeLikedTweetUser(selfUserBean);
        if (hometownLikedAdapter.getItemCount() == 0)
        {
            rlLiked.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a TweetUserBean for the signed-in user with only id and avatar, for matching and
     * inserting in the liked adapter.
     */
    private TweetUserBean getSelfUserBean()
    {
        TweetUserBean tweetUserBean = new TweetUserBean();
        tweetUserBean.userId = ContactManager.getInst().getHostUserId();
        tweetUserBean.avatar = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(tweetUserBean.userId)
                .userAvatarPath;
        return tweetUserBean;
    }

    /**
     * Updates the follow button and the stored follow flag when the event is for this post's
     * author.
     */
    @Override
    public void onFollowStatusChange(int follow, String userId)
    {
        if (TextUtils.equals(userId, mTweetModel.user.userId) && mFollowView != null)
        {
            mFollowView.refreshFollowStatus(follow);
            mTweetModel.user.followed = follow;
        }
    }

    /**
     * Handles each comment page, from the preloaded first page or from the presenter. It updates
     * paging flags and the footer state, then replaces or appends the list and re-expands every
     * group.
     */
    @Override
    public void bindCommentData(TweetCommentResultBean tweetCommentResultBean, boolean isFirst)
    {
        TLog.i(TAG, "isFirstFetch = [%b], tweetCommentResult = [%s]", isFirst, tweetCommentResultBean);
        mIsLoading = false;
        // withoutData of 0 means more pages exist; any other value ends paging and shows the
        // no-more-data footer.
        mHasMoreData = tweetCommentResultBean.withoutData == 0;
        TLog.i(TAG, "mStartNum = [%d], mHasMoreData = [%b]", mStartNum, mHasMoreData);
        if (!mHasMoreData)
        {
            mRefreshLayout.setNoMoreData(true);
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        else
        {
            mRefreshLayout.setNoMoreData(false);
            mRefreshLayout.finishLoadMore();
        }
        if (isFirst)
        {
            // A first page wraps the original detail with the new comments, so the adapter's
            // header data is kept while the list is replaced.
            TweetDetailAndCommentWrapper tweetDetailAndCommentWrapper = new TweetDetailAndCommentWrapper();
            tweetDetailAndCommentWrapper.detailResult = mTweetDetailAndCommentWrapper.detailResult;
            tweetDetailAndCommentWrapper.tweetCommentResult = tweetCommentResultBean;
            mTweetDetailCommentAdapter.setData(tweetDetailAndCommentWrapper);
            // After the first page the next request asks for page 1; for example, two appended
            // pages move mStartNum from 1 to 3.
            mStartNum = 1;
        }
        else
        {
            mStartNum++;
            mTweetDetailCommentAdapter.appendCommentList(tweetCommentResultBean.tweetCommentBeanList);
        }
        // Appended groups start collapsed, so all of them are expanded again after each bind.
        expandAll();
    }

    /**
     * Called by the presenter; it only ever pauses the player and never resumes it, since resuming
     * is done in onResume.
     */
    @Override
    public void controlVideo(boolean isPauseVideo)
    {
        if(isPauseVideo && mVideoPlayerView!= null)
        {
            mVideoPlayerView.pause();
        }
    }
}
