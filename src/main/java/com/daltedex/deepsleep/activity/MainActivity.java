/*
 * Main screen of the sleep-music module: it builds four fixed top tabs in code, then fills a
 * vertical list of category rows from a PlayerListBean catalogue. The catalogue is loaded on every
 * onStart, first from a cached sample.json download and then from the player-list DAO. Each load
 * that yields a catalogue runs postShowView, which wires the tabs to the catalogue's top beans,
 * calls doDownloadAction for missing music and video files, and rebuilds the adapter. Taps on
 * rows, tabs or a row's more button play a scale animation and navigate through SMNavi. EventBus
 * events, registered in onCreate and unregistered in onDestroy, drive the floating countdown
 * progress.
 */
package com.daltedex.deepsleep.activity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.download.DownloadActionHelper;
import com.daltedex.deepsleep.http.SMDaoFactory;
import com.daltedex.deepsleep.http.callback.LoadCallback;
import com.daltedex.deepsleep.http.impl.IPlayerListDao;
import com.daltedex.deepsleep.ui.SMNavi;
import com.daltedex.deepsleep.utils.AccountHelper;
import com.daltedex.deepsleep.utils.AnimUtils;
import com.daltedex.deepsleep.utils.DataUtils;
import com.daltedex.deepsleep.utils.FileUtils;
import com.daltedex.deepsleep.utils.FloatingEvent;
import com.daltedex.deepsleep.utils.GlideRoundTransform;
import com.daltedex.deepsleep.utils.NetworkUtils;
import com.daltedex.deepsleep.utils.PlayerEvent;
import com.daltedex.deepsleep.utils.ScreenUtil;
import com.daltedex.deepsleep.utils.SleepMusicNotification;
import com.daltedex.deepsleep.xrecyclerview.XRecyclerView;
import com.daltedex.deepsleep.xrecyclerview.adapter.CommonHolder;
import com.daltedex.deepsleep.xrecyclerview.adapter.VerticalAdapter;
import com.daltedex.deepsleep.xrecyclerview.listener.IRecyclerView;
import com.daltedex.deepsleep.xrecyclerview.listener.MultiItemTypeSupport;
import com.daltedex.deepsleep.xrecyclerview.models.OffsetBean;
import com.daltedex.deepsleep.xrecyclerview.models.VerticalModel;
import com.daltedex.module_deepsleep.R;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

import qiu.niorgai.StatusBarCompat;

public class MainActivity extends BaseActivity {


    private XRecyclerView mRecyclerView;

    private IPlayerListDao mPlayerListImpl;

    private LinearLayout mTabMainLayout;
    private RelativeLayout mTabMeditation;
    private RelativeLayout mTabSleep;
    private RelativeLayout mTabWork;
    private RelativeLayout mTabRelax;
    private ImageView mBtnSetting;
    private ImageView mIconMain;
    private TextView mTitle;
    private VerticalAdapter mVerticalAdapter;
    /**
     * Parsed catalogue. It stays null until the cached file or the DAO yields one; while it is
     * null, getVerDatas returns an empty list and postShowView stops before building anything.
     */
    private PlayerListBean mLocalBean;
    /**
     * Starts as four nulls, because the view fields are still null when this initializer runs.
     * initTabMainLayout replaces every slot with a built tab, so it must run before initTopTabs
     * attaches click listeners.
     */
    private RelativeLayout[] tabs = {mTabMeditation, mTabSleep, mTabWork, mTabRelax};
    /**
     * Set to true once postShowView has built the tabs and list from a non-null catalogue.
     */
    private boolean hasInitView = false;
    private ImageView mMainBackground;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        StatusBarCompat.translucentStatusBar(this);
        // initView must run first: it finds mBtnSetting and mRecyclerView, which initListeners and
        // initAdapter dereference, and it fills tabs. mLocalBean is still null here, so
        // initAdapter installs an empty adapter that postShowView later replaces.
        initView();
        initListeners();
        initAdapter();
    }

    @Override
    public boolean isEnterMaterialEnable() {
        // Returns true only when the current account is not VIP.
        return !AccountHelper.isCurrentAccountVip();
    }

    private void initListeners() {
        mBtnSetting.setOnClickListener((view) -> {
            SMNavi.goSettingActivity(this, mBtnSetting);
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.ds_activity_main;
    }

    private void initAdapter() {
        // Builds a fresh adapter from the current catalogue on each call; postShowView calls this
        // again after every load, so the list is replaced rather than updated in place.
        mVerticalAdapter = new VerticalAdapter(this, getVerDatas(), new MultiItemTypeSupport<VerticalModel>() {
            @Override
            public int getLayoutId(int itemType) {
                // 0: title row, 1: horizontal list row
                switch (itemType) {
                    case 0:
                        return R.layout.layout_vertical_title_view;
                    case 1:
                        return R.layout.layout_horizon_list_view;
                    // Any unknown type falls back to the title layout.
                    default:
                        return R.layout.layout_vertical_title_view;
                }
            }

            @Override
            public int getItemViewType(int position, VerticalModel model) {
                // The row type is the model's own type, 0 or 1 as set in getVerDatas.
                return model.type;
            }
        });

        mVerticalAdapter.setOnMoreClick((VerticalModel verticalModel) -> {
            // Both click paths animate the header icons before leaving the screen.
            startIconAnimation();
            SMNavi.goPlayListActivityWithAnim(this, verticalModel);
        });

        mVerticalAdapter.setSubItemClick((bean) -> {
            startIconAnimation();
            goPlayerActivity(bean);
        });

        mRecyclerView.setAdapter(mVerticalAdapter);
    }


    // Fades out the top edge of the list by masking it with a DST_IN gradient.
    private void doRecyclerViewAlpha() {
        // One paint is shared by every draw pass; onDrawOver sets the mode and shader again before
        // drawing and clears the mode afterwards.
        Paint paint = new Paint();
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        // Vertical gradient from transparent at y=0 to opaque black at y=100, with CLAMP keeping
        // it opaque below that. Over the 200-pixel rect drawn in onDrawOver, DST_IN multiplies the
        // rows' alpha by 0 at the top edge, by about 0.5 at y=50, and by 1 from y=100 down.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0,
                100,
                new int[]{Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            int layerId;

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                paint.setXfermode(xfermode);
                paint.setShader(linearGradient);
                // Drawn after the rows inside the saved layer, so DST_IN masks only list content,
                // not the activity behind it.
                c.drawRect(0, 0, parent.getRight(), 200, paint);
                paint.setXfermode(null);
                // Restoring the layer composites the masked rows onto the window.
                c.restoreToCount(layerId);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // The layer is opened in onDraw, which runs before the rows are drawn, so every
                // row lands in it. onDrawOver restores it after the rows, which composites
                // the masked result. Moving either call breaks the fade.
                layerId = c.saveLayer(0, 0, parent.getWidth(),
                        parent.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            }


            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the player or settings screens, so the
        // catalogue is checked each time.
        initData();
    }

    private void initData() {
        // With a catalogue already in memory, only the view is rebuilt and no new fetch is made.
        if (mLocalBean != null) {
            postShowView();
            return;
        } else {
            // The cached file is decoded first, so content can appear before the DAO call
            // completes. A DAO success then overwrites mLocalBean and rebuilds the view again.
            decodeLocalJson();
            mPlayerListImpl = SMDaoFactory.createPlayerListDao();
            mPlayerListImpl.getPlayerList(new LoadCallback<PlayerListBean>() {
                @Override
                public void onSuccess(PlayerListBean data) {
                    mLocalBean = data;
                    postShowView();
                }

                @Override
                public void onFailed(Exception exception) {
                    // On a failed fetch the cached file is decoded again; if that file does not
                    // exist, nothing is shown.
                    decodeLocalJson();
                }
            }, "sample.json");
        }
    }

    private void decodeLocalJson() {
        File localFile = new File(DownloadActionHelper.getDownloadFile("sample.json"));
        // Nothing happens when the file is missing. postShowView runs whenever a file existed,
        // even if parsing failed.
        if (localFile != null && localFile.exists()) {
            // The registered TypeBeansAdapter handles deserialization of the whole PlayerListBean.
            Gson gson = new GsonBuilder().registerTypeAdapter(PlayerListBean.class, new PlayerListBean.TypeBeansAdapter()).create();
            try {
                mLocalBean = gson.fromJson(FileUtils.getStringFromFile(localFile.getPath()), PlayerListBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                // A file that is not valid JSON is deleted and the catalogue cleared. postShowView
                // then returns early, and the next load will not read that file again.
                localFile.delete();
                mLocalBean = null;
            }
            postShowView();
        }
    }


    private void postShowView() {
        // The toast shows whenever there is no network, even if a cached catalogue is then
        // displayed.
        if (!NetworkUtils.hasNetwork(this)) {
            Toast.makeText(this, getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
        }
        if (mLocalBean == null) {
            return;
        }
        hasInitView = true;
        // The object returned by getInstance is not kept.
        SleepMusicNotification.getInstance(this);
        initTopTabs();
        initAdapter();
    }

    private void initTopTabs() {
        if (mLocalBean != null && mLocalBean.getBanner_top() != null) {
            List<PlayerListBean.MusicsBean> topBeans = mLocalBean.getBanner_top().getTopBeans();
            String[] tabName = new String[]{"冥想", "睡眠", "工作", "放松"};
            // Top bean i is wired to tab i, so the tab order follows the banner order. finalI is
            // copied because the lambda needs an effectively final index.
            for (int i = 0, size = topBeans.size(); i < size; i++) {
                final int finalI = i;
                tabs[i].setOnClickListener((v) -> {
                    // The tab's label is recorded before navigating.
                    DataUtils.recordTopBeanClick(tabName[finalI]);
                    goPlayerActivity(topBeans.get(finalI));
                });
            }
            // After the listeners are set, every top bean with missing files is passed on for
            // download.
            checkBeanRes(topBeans);
        }

    }

    private void initTabMainLayout() {
        String[] tabName = new String[]{"冥想", "睡眠", "工作", "放松"};
        int tabWidth = ScreenUtil.dip2px(this, 80);
        int tabHeight = ScreenUtil.dip2px(this, 150);
        // Width left for the tab row after an 11dp margin on each side.
        int gap = ScreenUtil.getScreenWidth(MainActivity.this) - ScreenUtil.dip2px(MainActivity.this, 11) * 2;

        int[] tabIcons = new int[]{R.drawable.bg_meditation, R.drawable.bg_sleep, R.drawable.bg_work, R.drawable.bg_relax};
        int[] tabIconsReal = new int[]{R.drawable.icon_meditation, R.drawable.icon_sleep, R.drawable.icon_work, R.drawable.icon_relax};
        // Three spacers share the leftover width between four tabs. For example, if dip2px gives
        // 240 for 80dp and 33 for 11dp on a 1080-pixel screen, gap is 1080 - 66 = 1014 and space
        // is (1014 - 960) / 3 = 18.
        int space = (gap - 4 * tabWidth) / 3;

        // Both LayoutParams objects are reused for every tab and spacer added below.
        RelativeLayout.LayoutParams tabLayoutParams = new RelativeLayout.LayoutParams(tabWidth, tabHeight);
        RelativeLayout.LayoutParams spaceLayoutParams = new RelativeLayout.LayoutParams(space, tabHeight);

        for (int index = 0; index < 4; index++) {
            // Each slot of tabs gets a freshly built tab. Views stack in the order they are added:
            // background, icon, dark cover, label, then the selection shadow on top.
            tabs[index] = new RelativeLayout(MainActivity.this);
            ImageView imageView = new ImageView(MainActivity.this);
            ImageView tabIcon = new ImageView(MainActivity.this);
            TextView textView = new TextView(MainActivity.this);
            ImageView shadow = new ImageView(MainActivity.this);

            RelativeLayout.LayoutParams imgParaams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabs[index].addView(imageView, imgParaams);

            RelativeLayout.LayoutParams tabIconParams = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(this, 60), ScreenUtil.dip2px(this, 40));
            tabIconParams.addRule(RelativeLayout.ALIGN_TOP);
            tabIconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tabIconParams.topMargin = ScreenUtil.dip2px(this, 23);
            tabs[index].addView(tabIcon, tabIconParams);

            ImageView cover = new ImageView(this);
            RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabHeight);
            // Three evenly spaced stops: clear over the top half, then darkening to 0xCC black at
            // the bottom, behind the white label.
            int colors[] = {Color.TRANSPARENT, Color.TRANSPARENT, 0xCC000000};
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            int raius = ScreenUtil.dip2px(MainActivity.this, 10);
            // The eight values are four corners, each with an x and a y radius, all 10dp to match
            // the rounded images.
            drawable.setCornerRadii(new float[]{raius, raius, raius, raius, raius, raius, raius, raius});
            cover.setImageDrawable(drawable);
            coverLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
            tabs[index].addView(cover, coverLayoutParams);

            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(RelativeLayout.ALIGN_BOTTOM);
            textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // A 121dp top margin places the label in the lower part of the 150dp tab.
            textViewParams.topMargin = ScreenUtil.dip2px(this, 121);
            tabs[index].addView(textView, textViewParams);

            RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabs[index].addView(shadow, shadowParams);
            shadow.setBackground(getResources().getDrawable(R.drawable.main_shadow_select));

            Glide.with(MainActivity.this).load(tabIcons[index]).transform(new GlideRoundTransform(MainActivity.this, 10)).into(imageView);
            Glide.with(MainActivity.this).load(tabIconsReal[index]).transform(new GlideRoundTransform(MainActivity.this, 10)).into(tabIcon);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(13);
            textView.setText(tabName[index]);

            // The last tab gets no trailing spacer, so four tabs and three spacers fill the row.
            if (index == 3) {
                mTabMainLayout.addView(tabs[index], tabLayoutParams);
            } else {
                LinearLayout layout = new LinearLayout(MainActivity.this);
                mTabMainLayout.addView(tabs[index], tabLayoutParams);
                mTabMainLayout.addView(layout, spaceLayoutParams);
            }
        }
    }

    private void checkBeanRes(List<PlayerListBean.MusicsBean> topBeans) {
        List<PlayerListBean.MusicsBean> needToDownloadList = new ArrayList<>();
        List<PlayerListBean.MusicsBean> needToDownloadVideoList = new ArrayList<>();
        for (PlayerListBean.MusicsBean bean : topBeans) {
            // A bean joins a list only if its file is required and not yet downloaded. Music and
            // video are checked separately, so one bean can be in both lists.
            if (DownloadActionHelper.isMusicNeedDownload(bean) && !DownloadActionHelper.isMusicDownloaded(bean)) {
                needToDownloadList.add(bean);
            }
            if (DownloadActionHelper.isVideoNeedDownload(bean) && !DownloadActionHelper.isVideoDownloaded(bean)) {
                needToDownloadVideoList.add(bean);
            }
        }
        // download type 1: music, 0: video
        for (PlayerListBean.MusicsBean bean : needToDownloadList) {
            doDownloadAction(bean.getMusic_url(), bean.getTitle(), 1);
        }
        for (PlayerListBean.MusicsBean bean : needToDownloadVideoList) {
            doDownloadAction(bean.getVideo_url(), bean.getTitle(), 0);
        }
    }


    private void initView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.type_list_view);
        mBtnSetting = (ImageView) findViewById(R.id.btnSetting);
        mIconMain = (ImageView) findViewById(R.id.icon_main);
        mTabMainLayout = (LinearLayout) findViewById(R.id.tab_main_layout);
        mTitle = (TextView) findViewById(R.id.tv_main_title);
        mMainBackground = (ImageView) findViewById(R.id.iv_main_background);
        // initTabMainLayout needs the mTabMainLayout found above, and initReyclerview needs
        // mRecyclerView.
        loadMainBackgroud();
        initTabMainLayout();
        initReyclerview();
    }

    private void loadMainBackgroud() {
        Drawable drawable = getResources().getDrawable(R.drawable.main_background);
        mMainBackground.setImageDrawable(drawable);

    }

    private void initReyclerview() {

        // Pull-to-refresh is off and load-more is on, but both listener callbacks do nothing.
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
        // The fading top edge is added only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            doRecyclerViewAlpha();
        }
        // When a horizontal row holder is recycled, its inner horizontal RecyclerView is passed to
        // OffsetBean.setPositionAndOffset before the holder is reused; other holders are ignored.
        mRecyclerView.setRecyclerListener((holder) -> {
            if (holder instanceof CommonHolder) {
                CommonHolder commonHolder = (CommonHolder) holder;
                if (commonHolder.mLayoutId == R.layout.layout_horizon_list_view) {
                    OffsetBean.setPositionAndOffset((RecyclerView) commonHolder.getView(R.id.horizon_recycler_view));
                }
            }
        });
    }


    public List<VerticalModel> getVerDatas() {
        List<VerticalModel> models = new ArrayList<>();
        // A missing catalogue or an empty type list yields an empty model list, never null.
        if (mLocalBean == null || mLocalBean.getTypeBeans() == null || mLocalBean.getTypeBeans().size() <= 0) {
            return models;
        } else {
            // Each type bean becomes two rows: a title (type 0) followed by its horizontal list
            // (type 1). Three type beans give six rows, with titles at positions 0, 2 and 4.
            for (PlayerListBean.TypeBean typeBean : mLocalBean.getTypeBeans()) {
                VerticalModel titleModel = new VerticalModel(0);
                titleModel.title = typeBean.getTabName();
                titleModel.show_nums = typeBean.getShow_nums();
                models.add(titleModel);
                VerticalModel listModel = new VerticalModel(1);
                // The musics are copied into a new list, so the row's list is separate from the
                // bean's list.
                listModel.datas = new ArrayList<>(typeBean.getMusics());
                listModel.show_nums = typeBean.getShow_nums();
                listModel.title = titleModel.title;
                models.add(listModel);
            }
        }

        return models;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void goPlayerActivity(PlayerListBean.MusicsBean bean) {
        // mCurrentBean, declared in the base class, records the last bean sent to the player.
        mCurrentBean = bean;
        SMNavi.goPlayerActivity(this, bean);
    }

    @Override
    protected void onDownloadSuccess() {
        super.onDownloadSuccess();
    }

    public void startIconAnimation() {
        // The title is hidden while the icon and settings button scale in, and is restored in
        // onAnimationEnd.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. EventBus keeps registered subscribers, so
        // skipping this would keep the activity referenced after it is destroyed.
        EventBus.getDefault().unregister(this);
    }


    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerEvent event) {
        // Progress updates only on countdown ticks, while the floating view is showing and its
        // progress bar exists.
        if (event.isCountTick() && isFloatingShow()) {
            if (mCircleProgressbar != null) {
                // Elapsed time plus one second, as a percent of the duration, computed in double
                // before the float cast. For a 60000 ms duration with 30000 ms left: (30000 +
                // 1000) * 100 / 60000 ≈ 51.7.
                float percent = (float) ((event.getDuration() - event.getCountDownLeftTime() + 1000L) * 100.0 / event.getDuration());
                mCircleProgressbar.setProgressWithAnimation(percent);
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FloatingEvent event) {
        // The floating view is shown only when the event asks for it and isFloatingShow also
        // returns true.
        if (event.isShowFloating() && isFloatingShow()) {
            showFloatingView();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
