/*
 * Builds the sleep-music home screen: four category tabs, a vertical list of titled horizontal
 * music rows, and a floating now-playing button. Setup runs as onCreateView then initView (find
 * views, build tabs, set up the list), then onViewCreated runs init (listeners, empty adapter,
 * first load) and a storage-permission request whose grant loads again. The play list comes from a
 * cached sample.json parsed with Gson and from a DAO request. Either result lands in mLocalBean,
 * and postShowView then binds the tabs, starts missing downloads and rebuilds the adapter. Failed
 * requests retry on a Handler, and onDestroy cancels those retries and detaches download
 * listeners.
 */
package com.daltedex.deepsleep.activity;

import android.Manifest;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.download.DownloadActionHelper;
import com.daltedex.deepsleep.download.DownloadHelper;
import com.daltedex.deepsleep.http.SMDaoFactory;
import com.daltedex.deepsleep.http.callback.LoadCallback;
import com.daltedex.deepsleep.http.impl.IPlayerListDao;
import com.daltedex.deepsleep.ui.SMNavi;
import com.daltedex.deepsleep.utils.AnimUtils;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.utils.DataUtils;
import com.daltedex.deepsleep.utils.FileUtils;
import com.daltedex.deepsleep.utils.GlideCircleTransform;
import com.daltedex.deepsleep.utils.GlideRoundTransform;
import com.daltedex.deepsleep.utils.LanguageUtil;
import com.daltedex.deepsleep.utils.NetworkUtils;
import com.daltedex.deepsleep.utils.ScreenUtil;
import com.daltedex.deepsleep.utils.SleepMusicNotification;
import com.daltedex.deepsleep.xrecyclerview.XRecyclerView;
import com.daltedex.deepsleep.xrecyclerview.adapter.CommonHolder;
import com.daltedex.deepsleep.xrecyclerview.adapter.VerticalAdapter;
import com.daltedex.deepsleep.xrecyclerview.listener.IRecyclerView;
import com.daltedex.deepsleep.xrecyclerview.listener.MultiItemTypeSupport;
import com.daltedex.deepsleep.xrecyclerview.models.OffsetBean;
import com.daltedex.deepsleep.xrecyclerview.models.VerticalModel;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.module_deepsleep.R;
import com.daltedex.permission.checker.PermissionListener;
import com.daltedex.permission.checker.PermissionUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The protected download hooks, floating-view methods and doDownloadAction can be overridden by
 * subclasses.
 */
public class MainDeepsleepFragment extends Fragment {
    /**
     * Kept so showFloatingView can remove the previous button before adding a new one; null until
     * the first one is shown.
     */
    protected View mFloatingView;
    private TextView mTitle;
    private ImageView mBtnSetting, mIconMain;
    private XRecyclerView mRecyclerView;
    private Activity mActivity;
    private RelativeLayout mTabMeditation, mTabRelax, mTabSleep, mTabWork;
    /**
     * The initializer runs while the four named tab fields are still null, so every slot starts
     * null. initTabMainLayout fills each slot, and index order (meditation, sleep, work, relax by
     * drawable) is shared with the tab titles and with top-music binding.
     */
    private RelativeLayout[] tabs = {mTabMeditation, mTabSleep, mTabWork, mTabRelax};
    private FrameLayout mRootLayout;
    /**
     * Parsed play list; null until the cached file or the network request yields one, and each
     * load path checks it first.
     */
    private PlayerListBean mLocalBean;
    private VerticalAdapter mVerticalAdapter;
    private boolean hasInitView = false;
    /**
     * Last music sent to the player screen from a tab or a list item.
     */
    protected PlayerListBean.MusicsBean mCurrentBean;
    private IPlayerListDao mPlayerListImpl;
    private ImageView mMainBackground;
    private LinearLayout mTabMainLayout ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ds_fragment_main_deepsleep, container, false);
        // Views are found and the tabs and list set up before the view is returned, so init can
        // rely on them in onViewCreated.
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs before the permission request so listeners and adapter exist whatever the
        // answer; a grant calls initData again.
        init();
        checkPermission();
    }

    void checkPermission() {
        String[] permissionItem = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        PermissionUtil.requestPermission(permissionItem, new PermissionListener() {
            @Override
            public void onPermissionGranted(String s) {
                // With mLocalBean already set this only redraws through postShowView; otherwise it
                // starts another load.
                initData();
            }

            @Override
            public void onPermissionDenied(String s) {
                ToastUtil.showMessage(mActivity, "请手动打开存储权限");
            }

            @Override
            public void onRequestComplete(List<String> grantedPermissions, List<String> deniedPermissions) {
            }
        });
    }

    private void init() {
        mActivity = getActivity();
        initListeners();
        initAdapter();
        initData();
    }

    private void initData() {
        // Only a missing list triggers loading; once a list is held, later calls just redraw.
        if (mLocalBean == null) {
            // The cached copy is read first so the screen can fill before the network answers.
            decodeLocalJson();
            // A new DAO is created on every load attempt.
            mPlayerListImpl = SMDaoFactory.createPlayerListDao();
            mPlayerListImpl.getPlayerList(new LoadCallback<PlayerListBean>() {
                @Override
                public void onSuccess(PlayerListBean pListBean) {
                    // A network result replaces whatever the cached file gave.
                    mLocalBean = pListBean;
                    postShowView();
                }

                @Override
                public void onFailed(Exception e) {
                    // Reads the cache again, and retries only if that still leaves the list null.
                    decodeLocalJson();
                    retryGetPlayList();
                }
            }, "sample.json");
        } else {
            postShowView();
        }
    }

    /**
     * Shared by every load chain and never reset, so at most three retries are scheduled in the
     * fragment's life.
     */
    private int retryTime = 0;
    /**
     * Pending retries on this Handler are all removed in onDestroy.
     */
    private Handler retryHandler = new Handler();

    private void retryGetPlayList() {
        Log.d("retryGetPlayList", "retryGetPlayList... retryTime:" + retryTime);
        if (mLocalBean == null) {
            retryTime++;
            // retryTime values 1, 2 and 3 each schedule initData after 2000 ms; the fourth failure
            // makes it 4 and nothing is scheduled, so one chain makes four requests at most.
            if (retryTime <= 3) {
                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 2000);
            }
        }
    }

    private void decodeLocalJson() {
        // The same file name the DAO request is given.
        File sampleJsonFile = new File(DownloadActionHelper.getDownloadFile("sample.json"));
        // A missing file leaves mLocalBean as it was and skips postShowView.
        if (sampleJsonFile == null || !sampleJsonFile.exists()) return;
        // PlayerListBean is parsed through its own TypeBeansAdapter rather than default field
        // mapping.
        Gson gson = new GsonBuilder().registerTypeAdapter(PlayerListBean.class, new PlayerListBean.TypeBeansAdapter()).create();
        try {
            mLocalBean = gson.fromJson(FileUtils.getStringFromFile(sampleJsonFile.getPath()), PlayerListBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // A file Gson cannot parse is deleted so later loads stop reading it, and the list is
            // cleared so the network path and retries take over.
            sampleJsonFile.delete();
            mLocalBean = null;
        }
        // Also reached after a parse failure, when at most the network toast shows.
        postShowView();
    }

    private void postShowView() {
        // A list or retry that arrives after the screen is gone is dropped.
        if (!isAdded()) {
            return;
        }
        // The toast shows whenever there is no network, even when the list came from the cache.
        if (!NetworkUtils.hasNetwork(getContext())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        }
        if (mLocalBean != null) {
            hasInitView = true;
            // The returned instance is not kept; the call only obtains the notification helper
            // with a context once data exists.
            SleepMusicNotification.getInstance(getContext());
            initTopTabs();
            // Replaces the empty adapter built in init with real rows.
            initAdapter();
        }
    }

    private void initTopTabs() {
        if (mLocalBean != null) {
            PlayerListBean.BannerTopBean topBean = mLocalBean.getBanner_top();
            if (topBean != null) {
                final List<PlayerListBean.MusicsBean> topMusics = topBean.getTopBeans();
                final String actions[] = {"冥想", "睡眠", "工作", "放松"};
                // Binding is by index: tab 0 opens top music 0, tab 1 top music 1, and the stat
                // label comes from the same index of actions.
                int length = topMusics.size();
                for (int i = 0; i < length; i++) {
                    final int j = i;
                    // j is a final copy of i so the lambda can capture it.
                    tabs[i].setOnClickListener((v) -> {
                            DataUtils.recordTopBeanClick(actions[j]);
                            StatRecorder.record("path_matrix_sleep", "key_top_tab_click", actions[j]);
                            goPlayerActivity(topMusics.get(j));
                    });
                }
                // Missing files for the top musics are fetched after the tabs are bound.
                checkBeanRes(topMusics);
            }
        }
    }

    private void checkBeanRes(List<PlayerListBean.MusicsBean> topBeans) {
        // Music and video are collected separately so every missing music download starts before
        // any video download.
        List<PlayerListBean.MusicsBean> needDownloadMusic = new ArrayList<>();
        List<PlayerListBean.MusicsBean> needDownloadVideo = new ArrayList<>();
        for (PlayerListBean.MusicsBean bean : topBeans) {
            // A bean is queued only if it needs the file and the file is not already downloaded.
            if (DownloadActionHelper.isMusicNeedDownload(bean) && !DownloadActionHelper.isMusicDownloaded(bean)) {
                needDownloadMusic.add(bean);
            }
            if (DownloadActionHelper.isVideoNeedDownload(bean) && !DownloadActionHelper.isVideoDownloaded(bean)) {
                needDownloadVideo.add(bean);
            }
        }
        for (PlayerListBean.MusicsBean musicsBean : needDownloadMusic) {
            // Type 1 means music, saved under the title plus .mp3.
            doDownloadAction(musicsBean.getMusic_url(), musicsBean.getTitle(), 1);
        }
        for (PlayerListBean.MusicsBean musicsBean : needDownloadVideo) {
            // Type 0 means video, saved under the title plus .mp4.
            doDownloadAction(musicsBean.getVideo_url(), musicsBean.getTitle(), 0);
        }
    }

    /**
     * Hook run on the UI thread when a download started or joined here succeeds; empty in this
     * class.
     */
    protected void onDownloadSuccess() {
    }

    /**
     * Hook run on the UI thread on a failed download, before this class shows its own toast.
     */
    protected void onDownloadFailed() {
    }

    /**
     * The listeners this screen attached to downloads already running; onDestroy removes them.
     */
    private List<DownloadHelper.ActionDownloadListener> mActionDownloadListeners = new ArrayList<>();

    protected void doDownloadAction(String url, String fileName, int type) {
        // A URL already in flight is not started again; this screen listens to the running
        // download instead.
        if (DownloadHelper.get().isActionDownloading(url)) {
            DownloadHelper.ActionDownloadListener listener = new DownloadHelper.ActionDownloadListener() {
                @Override
                public void onSuccess() {
                    // Results are posted to the UI thread through mActivity before the hooks run.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainDeepsleepFragment.this.onDownloadSuccess();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainDeepsleepFragment.this.onDownloadFailed();
                            Toast.makeText(mActivity, getResources().getString(R.string.download_fail_hint), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };
            // Kept so onDestroy can detach it from DownloadHelper.
            mActionDownloadListeners.add(listener);
            DownloadHelper.get().addActionDownloadListener(listener);
        } else {
            // Example: title Rain with type 0 is saved as Rain.mp4, with type 1 as Rain.mp3; both
            // report through mDownloadUpdateListener.
            if (type == 0) {
                fileName = fileName + ".mp4";
                DownloadHelper.get().downloadResourcesByType(url, fileName, mDownloadUpdateListener, type);
            } else {
                fileName = fileName + ".mp3";
                DownloadHelper.get().downloadResourcesByType(url, fileName, mDownloadUpdateListener, type);
            }
        }
    }

    /**
     * One listener serves every download this fragment starts; progress is ignored, and success
     * and failure are posted to the UI thread to run the hooks.
     */
    private DownloadHelper.DownloadUpdateListener mDownloadUpdateListener = new DownloadHelper.DownloadUpdateListener() {
        @Override
        public void updateProgress(float progress) {
        }

        @Override
        public void onSuccess() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     onDownloadSuccess();
                }
            });
        }

        @Override
        public void onFailure(Throwable throwable) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDownloadFailed();
                    // The download may end after the screen is gone, so the text comes from the
                    // activity.
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.download_fail_hint), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    private void initListeners() {
        // The button itself is passed along with the activity to the navigation call.
        mBtnSetting.setOnClickListener((v) -> SMNavi.goNotificationActivity(getActivity(), mBtnSetting) );
    }

    private void initView(View view) {
        // Each view must be found before the helpers below, which use mMainBackground,
        // mTabMainLayout and mRecyclerView.
        mRootLayout = view.findViewById(R.id.rootLayout);
        mRecyclerView = view.findViewById(R.id.type_list_view);
        mBtnSetting = view.findViewById(R.id.btnSetting);
        mIconMain = view.findViewById(R.id.icon_main);
        mTabMainLayout = view.findViewById(R.id.tab_main_layout);
        mTitle = view.findViewById(R.id.tv_main_title);
        mMainBackground = view.findViewById(R.id.iv_main_background);
        loadMainBackgroud();
        initTabMainLayout();
        initReyclerview();
    }

    private void initTabMainLayout() {
        final String actions[] = {"冥想", "睡眠", "工作", "放松"};
        int width = ScreenUtil.dip2px(getContext(), 80);
        int height = ScreenUtil.dip2px(getContext(), 150);
        int padding = ScreenUtil.dip2px(getContext(), 11);
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        int drawableIds[] = {R.drawable.bg_meditation, R.drawable.bg_sleep, R.drawable.bg_work, R.drawable.bg_relax};
        int iconIds[] = {R.drawable.icon_meditation, R.drawable.icon_sleep, R.drawable.icon_work, R.drawable.icon_relax};
        // Four tabs and two side paddings take their share and the rest is split into three gaps.
        // With width 240, padding 33 and a 1080-pixel screen, margin is (1080 - 66 - 960) / 3 =
        // 18; integer division drops any remainder.
        int margin = (screenWidth - padding*2 - 4*width)/3;
        // One LayoutParams for tabs and one for gaps are reused by all four tabs.
        RelativeLayout.LayoutParams tab_lp = new RelativeLayout.LayoutParams(width, height);
        RelativeLayout.LayoutParams margin_lp = new RelativeLayout.LayoutParams(margin, height);
        for (int k = 0; k < 4; k++) {
            tabs[k] = new RelativeLayout(getContext());
            ImageView background = new ImageView(getContext());
            ImageView icon = new ImageView(getContext());
            TextView title = new TextView(getContext());
            ImageView shadow = new ImageView(getContext());
            RelativeLayout.LayoutParams background_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Children are added in draw order: background, icon, dark cover, title, then the
            // shadow over all of them.
            tabs[k].addView(background, background_lp);

            RelativeLayout.LayoutParams icon_lp = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(getContext(), 60), ScreenUtil.dip2px(getContext(), 40));
            icon_lp.addRule(RelativeLayout.ALIGN_TOP);
            icon_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            icon_lp.topMargin = ScreenUtil.dip2px(getContext(), 23);
            tabs[k].addView(icon, icon_lp);

            ImageView background_cover = new ImageView(getContext());
            RelativeLayout.LayoutParams cover_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            // Three evenly spaced stops keep the top half clear and darken the bottom half toward
            // alpha 0xcc, about 80 percent black, behind the title.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, Color.TRANSPARENT, 0xcc000000});
            int round = ScreenUtil.dip2px(getContext(), 10);
            // The eight values are x and y radii for the four corners, all set to the same
            // rounding.
            drawable.setCornerRadii(new float[]{round, round, round, round, round, round, round, round});
            background_cover.setImageDrawable(drawable);
            cover_lp.addRule(RelativeLayout.ALIGN_BOTTOM);
            tabs[k].addView(background_cover, cover_lp);

            RelativeLayout.LayoutParams title_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            title_lp.addRule(RelativeLayout.ALIGN_BOTTOM);
            title_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // A 121 dp top margin puts the title near the bottom of the 150 dp tab.
            title_lp.topMargin = ScreenUtil.dip2px(getContext(), 121);
            tabs[k].addView(title, title_lp);

            RelativeLayout.LayoutParams shadow_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            tabs[k].addView(shadow, shadow_lp);

            // The shadow drawable is the topmost layer of each tab.
            shadow.setBackground(getResources().getDrawable(R.drawable.main_shadow_select));

            // Background and icon images are loaded by Glide with the same rounding transform.
            Glide.with(this).load(drawableIds[k])
                    .transform(new GlideRoundTransform(getContext(), 10)).into(background);
            Glide.with(this).load(iconIds[k])
                    .transform(new GlideRoundTransform(getContext(), 10)).into(icon);
            title.setTextColor(Color.WHITE);
            title.setTextSize(13);
            title.setText(actions[k]);
            // A spacer follows only the first three tabs, giving tab, gap, tab, gap, tab, gap,
            // tab.
            if (k != 3) {
                LinearLayout marginView = new LinearLayout(getContext());
                mTabMainLayout.addView(tabs[k], tab_lp);
                mTabMainLayout.addView(marginView, margin_lp);
            } else {
                mTabMainLayout.addView(tabs[k], tab_lp);
            }
        }
    }

    private void loadMainBackgroud(){
        mMainBackground.setImageDrawable(getResources().getDrawable(R.drawable.main_background));
    }

    private void initReyclerview() {
        // Pull to refresh is off; load more is on, but both callbacks below are empty, so nothing
        // more is fetched.
        mRecyclerView.setCanRefresh(false);
        mRecyclerView.setCanLoadMore(true);
        mRecyclerView.setLoadingListener(new IRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
            }
        });
        mRecyclerView.showAsList();
        mRecyclerView.setNestedScrollingEnabled(false);
        // The top fade is added only on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            doRecyclerViewAlpha();
        }
        mRecyclerView.setRecyclerListener((holder) -> {
            if (holder instanceof CommonHolder) {
                CommonHolder commonHolder = (CommonHolder) holder;
                // Only horizontal rows have an inner list, so title rows are skipped; the inner
                // list is handed to OffsetBean as the holder is recycled.
                if(commonHolder.mLayoutId == R.layout.layout_horizon_list_view){
                    OffsetBean.setPositionAndOffset((RecyclerView) commonHolder.getView(R.id.horizon_recycler_view));
                }
            }
        });
    }

    // Fades out the top edge of the list with a gradient mask
    private void doRecyclerViewAlpha() {
        final Paint paint = new Paint();
        // DST_IN keeps what is already in the layer, scaled by the alpha of what is drawn, so the
        // gradient acts as a mask.
        final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        // Alpha rises from 0 at y = 0 to full at y = 100, and CLAMP keeps it full below, so the
        // 200-pixel rect only fades the top 100 pixels.
        final LinearGradient linearGradient = new LinearGradient(0, 0, 0, 100,
                new int[]{Color.TRANSPARENT, Color.BLACK}, null,
                Shader.TileMode.CLAMP);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Shared by the two callbacks: onDraw opens the layer before rows draw and onDrawOver
            // closes it after, so they must pair up each frame.
            int layerId;

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                // Set again each frame because it is cleared to null after the rect is drawn.
                paint.setXfermode(xfermode);
                paint.setShader(linearGradient);
                c.drawRect(0, 0, parent.getRight(), 200.0f, paint);
                paint.setXfermode(null);
                // Restoring to the saved count draws the masked layer back onto the list canvas.
                c.restoreToCount(layerId);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // An offscreen layer the size of the list catches the rows drawn next, so the mask
                // in onDrawOver affects only them.
                layerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), null,
                        Canvas.MATRIX_SAVE_FLAG |
                                Canvas.CLIP_SAVE_FLAG |
                                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
    }

    private void initAdapter() {
        // A new adapter is built on each call: first from an empty list in init, then from real
        // rows in postShowView.
        mVerticalAdapter = new VerticalAdapter(getActivity(), getVerDatas(), new MultiItemTypeSupport<VerticalModel>() {
            @Override
            public int getLayoutId(int itemType) {
                if (itemType == 0) {
                    return R.layout.layout_vertical_title_view;
                } else if (itemType == 1) {
                    return R.layout.layout_horizon_list_view;
                }
                // Any other item type falls back to the title layout.
                return R.layout.layout_vertical_title_view;
            }

            @Override
            public int getItemViewType(int position, VerticalModel verticalModel) {
                return verticalModel.type;
            }
        });
        mVerticalAdapter.setOnMoreClick((model) -> {
            // Both click paths play the icon scale animation before navigating and recording the
            // stat.
            startIconAnimation();
            SMNavi.goPlayListActivityWithAnim(getActivity(), model);
            StatRecorder.record("path_matrix_sleep", "key_more_tab_click", LanguageUtil.getTitleTranslate(model.title));
        });
        mVerticalAdapter.setSubItemClick((bean) -> {
            startIconAnimation();
            goPlayerActivity(bean);
            StatRecorder.record("path_matrix_sleep", "key_song_click", LanguageUtil.getTitleTranslate(bean.getTitle()));
        });
        mRecyclerView.setAdapter(mVerticalAdapter);
    }

    public List<VerticalModel> getVerDatas() {
        List<VerticalModel> models = new ArrayList<>();
        // No list or no categories yields an empty model list.
        if (mLocalBean != null && mLocalBean.getTypeBeans() != null && mLocalBean.getTypeBeans().size() > 0) {
            final List<PlayerListBean.TypeBean> typeBeans = mLocalBean.getTypeBeans();
            // The sort works in place, so the category order inside mLocalBean changes too.
            sortTypeBean(typeBeans);
            for (PlayerListBean.TypeBean typeBean : typeBeans) {
                // type 0: title row, type 1: horizontal list row
                VerticalModel verticalTitleModel = new VerticalModel(0);
                verticalTitleModel.title = typeBean.getTabName();
                verticalTitleModel.show_nums = typeBean.getShow_nums();
                models.add(verticalTitleModel);

                VerticalModel verticalRecyclerModel = new VerticalModel(1);
                // A new list is made from the category's musics, so changes to the row's list
                // leave the bean's list alone.
                verticalRecyclerModel.datas = new ArrayList<>(typeBean.getMusics());
                verticalRecyclerModel.show_nums = typeBean.getShow_nums();
                verticalRecyclerModel.title = verticalTitleModel.title;
                models.add(verticalRecyclerModel);
            }
        }
        // Two models per category in order; three categories give six: title, list, title, list,
        // title, list.
        return models;
    }

    // Moves the "Mechanical" category to the end of the list
    private List<PlayerListBean.TypeBean> sortTypeBean(List<PlayerListBean.TypeBean> list) {
        // Only the first match moves. Example: [A, Mechanical, B] becomes [A, B, Mechanical]; a
        // list without it is left unchanged. The caller ignores the returned list, which is the
        // same object.
        PlayerListBean.TypeBean bean = null;
        for (PlayerListBean.TypeBean typeBean : list) {
            if ("Mechanical".equals(typeBean.getTabName())) {
                bean = typeBean;
                break;
            }
        }
        if (bean != null) {
            list.remove(bean);
            list.add(bean);
        }
        return list;
    }

    public void startIconAnimation() {
        // The title is hidden while the icon and settings button scale, and shown again when the
        // animation ends.
        mTitle.setVisibility(View.GONE);
        List<View> views = new ArrayList<>();
        views.add(mIconMain);
        views.add(mBtnSetting);
        AnimUtils.scaleIn(views, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void goPlayerActivity(PlayerListBean.MusicsBean musicsBean) {
        // Stored before navigating so subclasses can see which music was opened last.
        mCurrentBean = musicsBean;
        SMNavi.goPlayerActivity(getActivity(), mCurrentBean);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume so the button appears after returning from other screens.
        if(isFloatingShow()){
            showFloatingView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending retry runnable.
        retryHandler.removeCallbacksAndMessages(null);
        // Detaches the listeners joined to running downloads so their callbacks stop reaching this
        // screen.
        for (DownloadHelper.ActionDownloadListener listener : mActionDownloadListeners) {
            DownloadHelper.get().removeActionDownloadListener(listener);
        }
    }

    protected boolean isFloatingShow() {
        // Both the service must be on and a music must be set.
        return AudioDataProvider.getInstance().isServiceOn() && AudioDataProvider.getInstance().getMusicsBean()!=null;
    }

    protected void showFloatingView() {
        // The old button is removed first so repeated resumes do not stack buttons.
        if (mFloatingView != null) {
            mRootLayout.removeView(mFloatingView);
        }
        // Inflated with no parent, so the layout params are set by hand below.
        final View floatingView = LayoutInflater.from(mActivity).inflate(R.layout.layout_floating_playview, null);
        ImageView image = floatingView.findViewById(R.id.iv_floating_view);
        ImageView floatImage = floatingView.findViewById(R.id.iv_mark_view);
        ImageView gifImageView = floatingView.findViewById(R.id.iv_gif_container);
        ImageView animIcon = floatingView.findViewById(R.id.iv_floating_anim_icon);
        // The current music's banner is cropped to a circle; the gif and the rotation decorate the
        // button.
        Glide.with(this).load(AudioDataProvider.getInstance().getMusicsBean().getBanner_url())
                .transform(new GlideCircleTransform(mActivity)).into(image);
        Glide.with(this).load(R.drawable.floating_white).asGif().into(gifImageView);
        AnimUtils.rotate(animIcon, 2000);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Placed at the bottom right, 73 by 58 dp, 72 dp above the bottom and 20 dp from the right
        // edge.
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        int width = ScreenUtil.dip2px(mActivity, 73);
        int height = ScreenUtil.dip2px(mActivity, 58);
        lp.bottomMargin = ScreenUtil.dip2px(mActivity, 72);
        lp.width = width;
        lp.height = height;
        lp.rightMargin = ScreenUtil.dip2px(mActivity, 20);
        mFloatingView = floatingView;
        mFloatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The music is read from AudioDataProvider at click time, not when the button was
                // built.
                SMNavi.goPlayActivityWithAnim(mActivity, mFloatingView, AudioDataProvider.getInstance().getMusicsBean(), false);
            }
        });
        mRootLayout.addView(mFloatingView, lp);
    }
}
