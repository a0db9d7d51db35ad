/*
 * Hosts the discovery tab: a view pager whose first page is always the feeds list, followed by an
 * optional living page and an optional profit-center page, with a custom tab strip, two animated
 * badges and two entry icons. Start-up is driven by the hosting activity's signal center: the
 * first start or switch to this tab runs doInit, which builds the pages and emits the
 * init-finished signal. That signal is combined with the resume and double-click signals, so
 * resume work and refresh only run once init has happened. Page-visit statistics, the bottom
 * tab-bar hint and the profit entry's visibility are refreshed from those same signals and from
 * back, home and slide events.
 */
package com.daltedex.smartdialer.v6;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tordabex.matrix_sleep.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.feedsnews.cache.NewsFetchCacheApi;
import com.daltedex.feedsnews.provider.ChannelDataManager;
import com.daltedex.feedsnews.provider.ConfigManager;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.Controller;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.commercial.living.LivingFragment;
import com.daltedex.smartdialer.commercial.money.BadgePresenter;
import com.daltedex.smartdialer.commercial.money.ProfitCenterFragment;
import com.daltedex.smartdialer.discovery.DiscoveryConstant;
import com.daltedex.smartdialer.discovery.DiscoveryStateManager;
import com.daltedex.smartdialer.feeds.model.FeedsConfigManager;
import com.daltedex.smartdialer.feeds.model.GoldEggConfigManager;
import com.daltedex.smartdialer.feeds.util.GoldEggHelper;
import com.daltedex.smartdialer.feedsNew.FeedsListFragment;
import com.daltedex.smartdialer.feedsNew.FeedsListInnerTabChangeEvent;
import com.daltedex.smartdialer.feedsNew.FeedsListStateEvent;
import com.daltedex.smartdialer.feedsNew.FeedsListVisibleManager;
import com.daltedex.smartdialer.feedsNew.util.FeedsHomeManager;
import com.daltedex.smartdialer.performance.PerformanceMonitor;
import com.daltedex.smartdialer.tools.RxBus;
import com.daltedex.smartdialer.touchlife.ExpImmeController;
import com.daltedex.smartdialer.touchlife.OnPersonProfileListener;
import com.daltedex.smartdialer.touchlife.TouchLifePageActivity;
import com.daltedex.smartdialer.touchlife.view.DiscoverTabsView;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.CustomLogUtil;
import com.daltedex.smartdialer.utils.DateAndTimeUtil;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.v6.fortunewheel.FortuneWheelActivity;
import com.daltedex.smartdialer.websearch.ScenarioCollector;
import com.daltedex.smartdialer.websearch.WebSearchLocalAssistant;
import com.daltedex.smartdialer.widget.DiscoveryCustomViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * Page indexes are positions in both the fragments list and the adapter's tab list, which initData
 * fills in the same order, so index 0 is the feeds page.
 */
public class TPDDiscoveryFragment extends TPDTabFragment {
    public static final String TAG = "TPDDiscoveryFragment";
    private ViewPager mViewPager;
    private DiscoverTabsView mTabs;
    private View mRootView;
    TPDTabActivity tpdTabActivity;

    private ImageView mBadge, mLivingBadge;
    private ImageView mProfit58Entrance;
    private ImageView mFortuneWheelEntrance;
    private BadgePresenter mBadgePresenter;
    private BadgePresenter mLivingBadgePresenter;
    /**
     * Each badge view has its own animator so pausing, hiding or timing out one leaves the other
     * running.
     */
    private BadgeAnimator mBadgeAnimator = new BadgeAnimator();
    private BadgeAnimator mLivingBadgeAnimator = new BadgeAnimator();
    /**
     * Set once the user opens the matching tab; after that, render callbacks from the presenter no
     * longer show that badge.
     */
    private boolean mBadgeInvalid;
    private boolean mLivingBadgeInvalid;
    /**
     * Runs a badge's frame animation only while the fragment is both resumed and user-visible, and
     * hides the badge for good once its total display time has been used up. offset holds the
     * elapsed-realtime start of the current running stretch, or 0 when no timeout is pending;
     * duration holds the remaining time budget in milliseconds.
     */
    private static class BadgeAnimator {
        private long offset, duration;
        private boolean active, visible;
        private View badge;

        public void setBadge(View badge) {
            this.badge = badge;
        }

        public void onResume() {
            active = true;
            update();
        }

        public void onPause() {
            active = false;
            update();
        }

        public void setUserVisibleHint(boolean visible) {
            this.visible = visible;
            update();
        }

        /**
         * Overwrites the remaining budget, so a new render restarts the countdown from the full
         * value; 0 or less means the badge never times out.
         */
        public void setDuration(int duration) {
            this.duration = duration;
        }

        public boolean isRunning() {
            return active && visible;
        }

        /**
         * Called from every state setter and from the render callbacks, so it must be harmless to
         * repeat: startAnimation only schedules a timeout when none is pending.
         */
        private void update() {
            if (isRunning()) {
                startAnimation();
            } else {
                stopAnimation();
            }
        }

        private void startAnimation() {
            // A hidden badge (including one already timed out and set to GONE) is never animated
            // or scheduled.
            if (badge == null || badge.getVisibility() != View.VISIBLE) { // do not animate if not visible
                return;
            }
            Drawable background = badge.getBackground();
            if (background instanceof AnimationDrawable) {
                ((AnimationDrawable) background).start();
            }
            // schedule timeout for animation
            if (offset <= 0 && duration > 0) {
                offset = now();
                badge.postDelayed(timeout, duration);
            }
        }

        private void stopAnimation() {
            if (badge == null || badge.getVisibility() != View.VISIBLE) { // do not animate if not visible
                return;
            }
            Drawable background = badge.getBackground();
            if (background instanceof AnimationDrawable) {
                ((AnimationDrawable) background).stop();
            }
            // unschedule timeout for animation
            if (offset > 0) {
                badge.removeCallbacks(timeout);
                duration -= now() - offset;
                offset = 0;
            }
        }

        /**
         * Fires when the budget is spent: drops the drawable and hides the badge, then zeroes both
         * fields so neither start nor stop does further work.
         */
        private final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (badge != null) {
                    badge.setBackground(null);
                    badge.setVisibility(View.GONE);
                }
                offset = duration = 0;
            }
        };

        /**
         * Elapsed realtime is monotonic, so the budget arithmetic holds even if the wall clock
         * changes.
         */
        private static long now() {
            return SystemClock.elapsedRealtime();
        }
    }

    private OnPersonProfileListener mOnPersonProfileListener;
    private List<Fragment> fragments;
    private TabsAdapter adapter;
    private boolean isShowProfitCenter;
    private boolean isShowLiving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowProfitCenter = false;
        // Living page is enabled only when the controller result for this key is exactly "show";
        // the flag is read before onCreateView and initData use it.
        isShowLiving = "show".equals(Controller.getInst().getResult("dianping_open"));
    }

    /**
     * The subscriptions setupSignal makes for one view, released in onDestroyView.
     */
    private final CompositeSubscription mSignalSubscriptions = new CompositeSubscription();

    /**
     * Called once per created view from onCreateView; every subscription goes into
     * mSignalSubscriptions so onDestroyView can drop them all together.
     */
    void setupSignal() {
        // kick init
        mSignalSubscriptions.add(Observable.merge(
                tpdTabActivity.getSignalCenter().startingTabSignal.filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer i) {
                        return i == TPDTabActivity.FRAGMENT_DISCOVERY;
                    }
                }),
                tpdTabActivity.getSignalCenter().tabSwitchSignal.filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer i) {
                        return i == TPDTabActivity.FRAGMENT_DISCOVERY;
                    }
                })
        ).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // The init-finished value guards against building the pages twice when both
                // sources fire or the user switches back to this tab.
                if (!tpdTabActivity.getSignalCenter().discoverFragmentInitFinishedSignal.getValue()) {
                    CustomLogUtil.keyEventLog(TPDDiscoveryFragment.this, "doInit");
                    TLog.i("PerformanceMonitor", "  TPDDiscoveryFragment.doInit.begin");
                    doInit();
                    TLog.i("PerformanceMonitor", "  TPDDiscoveryFragment.doInit.end");
                }
            }
        }));

        // after both done, call resume
        mSignalSubscriptions.add(Observable.combineLatest(
                tpdTabActivity.getSignalCenter().discoverFragmentInitFinishedSignal,
                tpdTabActivity.getSignalCenter().discoverFragmentResumeSignal,
                new Func2<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean b1, Boolean b2) {
                        return b1 && b2;
                    }
                }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean init) {
                if (init) {
                    CustomLogUtil.keyEventLog(TPDDiscoveryFragment.this, "doResume");
                    doResume();
                }
            }
        }));
        // 双击刷新
        mSignalSubscriptions.add(Observable.combineLatest(
                tpdTabActivity.getSignalCenter().discoverFragmentInitFinishedSignal,
                tpdTabActivity.getSignalCenter().tabDoubleClickSignal,
                new Func2<Boolean, Integer, Boolean>() {
                    @Override
                    public Boolean call(Boolean init, Integer index) {
                        return init && (index == TPDTabActivity.FRAGMENT_DISCOVERY);
                    }
                }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean b) {
                if (b) {
                    CustomLogUtil.keyEventLog(TPDDiscoveryFragment.this, "doubleClick");
                    if (mViewPager.getCurrentItem() == 0) {
                        // The refresh-click event is logged only when the state manager reports
                        // the refresh state for the visible first page.
                        if (DiscoveryStateManager.getInst().getState(true, 0) == DiscoveryStateManager.STATE_REFRESH) {
                            ScenarioCollector.customEvent("event_discovery_refresh_click");
                        }
                        RxBus.getIns().post(new FeedsListStateEvent(FeedsListStateEvent.STATE_REFRESH, FeedsListFragment.TU));
                    }
                    recordPage(mViewPager.getCurrentItem());
                }
            }
        }));

        // state change
        mSignalSubscriptions.add(tpdTabActivity.getSignalCenter().sDiscoveryStateChangeSignal.subscribe(new Action1() {
            @Override
            public void call(Object o) {
                CustomLogUtil.keyEventLog(TPDDiscoveryFragment.this, "onStateChange", "visibleHint=[%b]", getUserVisibleHint());
                if (mViewPager == null) {
                    setTabButtonState(getUserVisibleHint(), 0);
                } else {
                    setTabButtonState(getUserVisibleHint(), mViewPager.getCurrentItem());
                }
            }
        }));

        // Second subscriber to tab switches: each time the user lands on discovery, the state
        // flags are cleared, the sign-in day is stored as day-of-year when a new day has begun,
        // and the profit entry is re-evaluated.
        mSignalSubscriptions.add(tpdTabActivity.getSignalCenter().tabSwitchSignal.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                if (integer == TPDTabActivity.FRAGMENT_DISCOVERY) {
                    DiscoveryStateManager.getInst().clearAllFlags();
                    if (DateAndTimeUtil.isNextDay("slidedialer_sign_in")) {
                        PrefUtil.setKey("slidedialer_sign_in", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                    }
                    fetchProfitState();
                }
            }
        }));
        // When the dial pad has finished initialising but this tab's view has not been built yet,
        // feeds news is fetched in the background so it is ready later.
        mSignalSubscriptions.add(tpdTabActivity.getSignalCenter().phonepadInitFinishSignal.subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if (mViewPager == null) {
                    NewsFetchCacheApi.launchFetchNewsBackground(FeedsListFragment.TU, "7");
                }
            }
        }));

        // Opening the left drawer refreshes several cached remote configs.
        mSignalSubscriptions.add(tpdTabActivity.getSignalCenter().initLeftDrawerSignal.subscribe(new Action1() {
            @Override
            public void call(Object o) {
                ChannelDataManager.getInstance().tryCacheChannelDataFromNetwork();
                FeedsConfigManager.getInstance().tryCacheConfigFromNetwork();
                ConfigManager.getInstance().tryCacheConfigFromNetwork();
                GoldEggConfigManager.getInstance().tryCacheConfigFromNetwork();
            }
        }));
    }

    /**
     * Emitting true here is what unblocks the resume and double-click pipelines in setupSignal, so
     * it must come after initData has built the pager.
     */
    void doInit() {
        initData();
        tpdTabActivity.getSignalCenter().discoverFragmentInitFinishedSignal.onNext(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TLog.i("PerformanceMonitor", "TPDDiscoveryFragment.onCreateView.begin");

        // The layout is inflated through the skin manager rather than the inflater passed in.
        mRootView = SkinManager.getInst().inflate(getActivity(),
                R.layout.scr_discovery2);

        mViewPager = (DiscoveryCustomViewPager) mRootView.findViewById(R.id.viewpager);
        ((DiscoveryCustomViewPager) mViewPager).setCanScroll(false);
        mTabs = (DiscoverTabsView) mRootView.findViewById(R.id.custom_indicator);
        mBadge = (ImageView) mRootView.findViewById(R.id.badge);
        // Both badges start hidden and appear only when a presenter render supplies a drawable.
        mBadge.setVisibility(View.GONE);
        mBadgeAnimator.setBadge(mBadge);
        if (isShowProfitCenter) {
            // Render is skipped when the user already opened the profit tab or is currently on it;
            // a null drawable hides the badge, and update() starts or stops the animation based on
            // the current resume and visibility state.
            mBadgePresenter = new BadgePresenter(mBadge.getContext(), "money", new BadgePresenter.IView() {
                @Override
                public void render(Drawable drawable, int duration) {
                    if (!mBadgeInvalid && mViewPager.getCurrentItem() != DiscoveryConstant.PROFIT_CENTER) {
                        mBadge.setBackground(drawable);
                        mBadge.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
                        mBadgeAnimator.setDuration(duration);
                        mBadgeAnimator.update();
                    }
                }
            });
            mBadgePresenter.fetch();
        }
        mLivingBadge = (ImageView) mRootView.findViewById(R.id.badge2);
        mLivingBadge.setVisibility(View.GONE);
        mLivingBadgeAnimator.setBadge(mLivingBadge);
        if (isShowLiving) {
            mLivingBadgePresenter = new BadgePresenter(mLivingBadge.getContext(), "living", new BadgePresenter.IView() {
                @Override
                public void render(Drawable drawable, int duration) {
                    // Same rules as the profit badge, keyed on the living page's position recorded
                    // by initData.
                    if (!mLivingBadgeInvalid && mViewPager.getCurrentItem() != DiscoveryConstant.LIVING_POSITION) {
                        mLivingBadge.setBackground(drawable);
                        mLivingBadge.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
                        mLivingBadgeAnimator.setDuration(duration);
                        mLivingBadgeAnimator.update();
                    }
                }
            });
            mLivingBadgePresenter.fetch();
        }

        mProfit58Entrance = (ImageView) mRootView.findViewById(R.id.profit58_entrance_iv);
        mProfit58Entrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an in-app web page in a new task, with a back button and no tab bar; the
                // auth token is appended to the query string at click time.
                Intent intent = new Intent(getContext(), TouchLifePageActivity.class);
                String url = "https://search.service.example/ad/gondar/v1/assets?light_task_flag=1&filter_channel=dulizqzx&_token=" + WebSearchLocalAssistant.getAuthToken();
                intent.putExtra("EXTRA_URL_STRING", url);
                intent.putExtra("EXTRA_SHOW_BACK_ON_MAIN_PAGE", true);
                intent.putExtra("EXTRA_SHOW_TAB_BAR", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                StatRecorder.recordEvent("path_feeds_home", "profit58_entrance");
            }
        });

        mFortuneWheelEntrance = (ImageView) mRootView.findViewById(R.id.fortunewheel_entrance_iv);
        mFortuneWheelEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the fortune wheel, then records the click in the statistics path.
                FortuneWheelActivity.start(getActivity(), false);

                Map<String, Object> map = new HashMap<>();
                map.put("event", "fortunewheel_feeds_entrance_click");
                com.daltedex.dialer.base.stat.StatRecorder.record("path_fortune_wheel", map);
            }
        });

        // setup signal
        setupSignal();


        TLog.i("PerformanceMonitor", "TPDDiscoveryFragment.onCreateView.end");

        return mRootView;
    }

    /**
     * Not logged in hides the profit entry at once; otherwise the experiment switch is queried off
     * the main thread and the answer is applied on the UI thread. On request failure the entry
     * keeps whatever visibility it had.
     */
    private void fetchProfitState() {
        if (!LoginUtil.isLogged()) {
            showProfit58orLiving(false);
            return;
        }
        ExpImmeController.queryInThread("experiment_switch_profit58", new ExpImmeController.ExpImmeCb() {
            @Override
            public void onSuc(final String result) {
                TLog.i(TAG, "ExpImmeController onSuc result : " + result);
                final boolean isProfitNeed;
                // Only "show", in any letter case, turns the entry on; any other result, including
                // null, hides it.
                if ("show".equalsIgnoreCase(result)) {
                    isProfitNeed = true;
                } else {
                    isProfitNeed = false;
                }
                UiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        showProfit58orLiving(isProfitNeed);
                    }
                });
            }

            @Override
            public void onRequestFail() {
                TLog.i(TAG, "ExpImmeController onRequestFail");
            }
        });
    }

    /**
     * Login is checked again here because it may have changed while the experiment query was
     * running; both conditions must hold to show the entry.
     */
    private void showProfit58orLiving(boolean isProfitNeed) {
        boolean isLogined = LoginUtil.isLogged();
        TLog.i(TAG, "mProfit58Entrance isLogined : %b , isNeedProfit: %b",
                isLogined, isProfitNeed);
        if (isLogined && isProfitNeed) {
            mProfit58Entrance.setVisibility(View.VISIBLE);
        } else {
            mProfit58Entrance.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the fragments list and the adapter's tabs side by side: feeds first, then living if
     * enabled, then profit center if enabled. It also records the living and profit positions in
     * DiscoveryConstant for later badge and click checks, wires the tab strip and selects page 0.
     */
    private void initData() {
        fragments = new ArrayList<Fragment>();

        adapter = new TabsAdapter(this);

        List<String> tabTitles = new ArrayList<>();

        FeedsListFragment feedsFragment = new FeedsListFragment();
        // Before a forced feeds refresh, the pager jumps back to the feeds page if another page is
        // showing, and the activity's left layout is closed.
        feedsFragment.setFeedsListFragmentDelegate(new FeedsListFragment.FeedsListFragmentDelegate() {
            @Override
            public void beforeForceRefresh() {
                if (mViewPager != null && mViewPager.getCurrentItem() != 0) {
                    FeedsHomeManager.getInst().setAllowTriggerBG(true);
                    mViewPager.setCurrentItem(0);
                    mTabs.setCurrentTab(0, false);
                }
                if (getActivity() instanceof TPDTabActivity) {
                    ((TPDTabActivity)getActivity()).closeLeftLayout();
                }
            }
        });
        fragments.add(feedsFragment);
        tabTitles.add(getString(R.string.tabbar_recommend));
        // Titles are added to the adapter from the same list passed to the tab strip, so adapter
        // titles and strip labels stay in step.
        adapter.addTab(FeedsListFragment.class, tabTitles.get(tabTitles.size() - 1), null);

        if (isShowLiving) {
            fragments.add(new LivingFragment());
            String title = Controller.getInst().getResult("dianping_title");
            // A remote title is Base64-decoded; if decoding throws, or the result is empty, the
            // built-in living string is used instead.
            if (!TextUtils.isEmpty(title)) {
                try {
                    title = new String(Base64.decode(title, Base64.DEFAULT));
                } catch (Exception ignored) {
                    title = null;
                }
            }
            tabTitles.add(TextUtils.isEmpty(title) ? getString(R.string.tabbar_living) : title);
            // Stored in a static field, so it holds for every user of DiscoveryConstant; with
            // feeds at 0, the living page lands at 1.
            DiscoveryConstant.LIVING_POSITION = tabTitles.size() - 1;
            adapter.addTab(LivingFragment.class, tabTitles.get(tabTitles.size() - 1), null);
        }

        if (isShowProfitCenter) {
            fragments.add(new ProfitCenterFragment());
            tabTitles.add(getString(R.string.tabbar_profit));
            // Profit center follows living, so its index is 1 without the living tab and 2 with
            // it.
            DiscoveryConstant.PROFIT_CENTER = tabTitles.size() - 1;
            adapter.addTab(ProfitCenterFragment.class, tabTitles.get(tabTitles.size() - 1), null);
        }

        mViewPager.addOnPageChangeListener(mViewPageChangeListener);
        mViewPager.setAdapter(adapter);
        // 设置tab上的标题
        mTabs.setTabs(tabTitles.toArray(new String[tabTitles.size()]));

        // The tab strip is shown only when there is more than one page to choose from; with only
        // the feeds page it is hidden.
        if (isShowLiving) {
            mRootView.findViewById(R.id.navigation_bar).setVisibility(View.VISIBLE);
            initTitleBadge(mLivingBadge, DiscoveryConstant.LIVING_POSITION, tabTitles.size(), mTabs.getTabItemWidth());
        } else {
            mRootView.findViewById(R.id.navigation_bar).setVisibility(View.GONE);
        }

        if (isShowProfitCenter) {
            initTitleBadge(mBadge, tabTitles.indexOf(getString(R.string.tabbar_profit)), tabTitles.size(), mTabs.getTabItemWidth());
        }

        // 点击的回调处理
        mTabs.setOnTabsItemClickListener(new DiscoverTabsView.OnTabsItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Background triggering is allowed for every tab except position 1.
                FeedsHomeManager.getInst().setAllowTriggerBG(position != 1);
                mViewPager.setCurrentItem(position, true);
                ((BaseFragment) fragments.get(position)).pageStart();
                recordPage(position);
                for (int i = 0; i < fragments.size(); i++) {
                    if (i != position) {
                        ((BaseFragment) fragments.get(i)).pageEnd();
                    }
                }
                // Opening the living or profit tab hides its badge for good, because the invalid
                // flag stops later renders.
                if (position == DiscoveryConstant.LIVING_POSITION) {
                    mLivingBadgeInvalid = true;
                    mLivingBadge.setBackground(null);
                    mLivingBadge.setVisibility(View.GONE);
                }
                if (position == DiscoveryConstant.PROFIT_CENTER) {
                    mBadgeInvalid = true;
                    mBadge.setBackground(null);
                    mBadge.setVisibility(View.GONE);
                }
            }
        });

        // Page 0 is selected and counted as started before the first inner-tab event is sent, so
        // listeners see the feeds page as visible from the start.
        FeedsHomeManager.getInst().setAllowTriggerBG(true);
        mViewPager.setCurrentItem(0);
        ((BaseFragment) fragments.get(0)).pageStart();
        recordPage(0);
        FeedsListVisibleManager.getIns().mInnerTabVisibleSignal.onNext(new FeedsListInnerTabChangeEvent(0));

        // FEED的显示时机方式 FEED首页的首个频道页面
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                long shownTime = System.currentTimeMillis();
                PerformanceMonitor.recordTimestamp("activityFeedsShown", shownTime);
            }
        });
    }

    /**
     * Shifts a badge from the strip's centre to the centre of tab index among size equal-width
     * tabs; it adds to the existing margin, so it should run once per view.
     */
    private void initTitleBadge(View layout, int index, int size, int tabItemWidth) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        // 按tab标题等分 居中偏移
        int center = (index + index + 1 - size) * tabItemWidth / 2;
        layoutParams.leftMargin += center;
        layout.setLayoutParams(layoutParams);
    }

    /**
     * Runs every time both init and resume signals are true: applies any page requested by the
     * activity intent, refreshes the tab-bar hint, and re-checks the profit entry.
     */
    void doResume() {
        handleIntent();
        this.setTabButtonState(getUserVisibleHint(), mViewPager.getCurrentItem());
        // Page statistics were ended when the user left with back or home; they restart here only
        // if this tab is still current, and the flag is cleared so this happens once.
        if (isCurrentPage() && leaveByBackOrHomeKeyDown) {
            leaveByBackOrHomeKeyDown = false;
            statPageStart();
        }
        fetchProfitState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming lets the badge animations continue where they stopped, if the fragment is also
        // visible.
        mBadgeAnimator.onResume();
        mLivingBadgeAnimator.onResume();
        GoldEggHelper.cleanFortuneWheelFinishedFlag();
        // Feeds the resume half of the combineLatest in setupSignal; this is how doResume gets
        // called.
        tpdTabActivity.getSignalCenter().discoverFragmentResumeSignal.onNext(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBadgeAnimator.onPause();
        mLivingBadgeAnimator.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Tears down the per-view wiring so a recreated view does not get duplicate callbacks.
     */
    @Override
    public void onDestroyView() {
        // 清除前次记录
        tpdTabActivity.getSignalCenter().sDiscoveryStateChangeSignal = BehaviorSubject.create();
        DiscoveryStateManager.getInst().setStateListener(null);
        if (callLogFinishSubscription != null) {
            callLogFinishSubscription.unsubscribe();
        }
        // clear() unsubscribes everything but leaves the composite usable, which the next
        // setupSignal needs to add new subscriptions.
        mSignalSubscriptions.clear();
        super.onDestroyView();
    }

    private Subscription callLogFinishSubscription = null;

    /**
     * Returns true when it switched pages. Example: an intent with discovery_position 1 and no
     * handled flag moves both pager and tab strip to page 1 and then sets the flag, so later
     * resumes do not jump again. A missing or negative position, or a handled one, changes
     * nothing.
     */
    private boolean handleIntent() {
        if (getActivity() == null) {
            return false;
        }
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.getIntExtra("discovery_position", -1) >= 0 && !intent.getBooleanExtra("discovery_position_handled", false)) {
            FeedsHomeManager.getInst().setAllowTriggerBG(true);
            mViewPager.setCurrentItem(intent.getIntExtra("discovery_position", -1));
            mTabs.setCurrentTab(intent.getIntExtra("discovery_position", -1), false);
            intent.putExtra("discovery_position_handled", true);
            TLog.i(DiscoveryConstant.ChangeDiscoveryTAG, "TPDDiscoveryFragment handleIntent position : " + intent.getIntExtra("discovery_position", -1));
            return true;
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility is passed to both animators so badges animate only while this tab is shown.
        mBadgeAnimator.setUserVisibleHint(isVisibleToUser);
        mLivingBadgeAnimator.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host context implements it; otherwise it stays null.
        if (context instanceof OnPersonProfileListener) {
            this.mOnPersonProfileListener = (OnPersonProfileListener) context;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        this.tpdTabActivity = null;
    }

    /**
     * Set when the user leaves this page with back or home, so doResume knows the page statistics
     * must start again on return.
     */
    private boolean leaveByBackOrHomeKeyDown = false;

    @Override
    protected void onSlideIn() {
        super.onSlideIn();
        statPageStart();
    }

    @Override
    protected void onSlideOut() {
        super.onSlideOut();
        statPageEnd();
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
        // Back and home only end statistics when this is the current page, and mark that doResume
        // must restart them.
        if (isCurrentPage()) {
            leaveByBackOrHomeKeyDown = true;
            statPageEnd();
        }
    }

    @Override
    protected void onHomeKeyPressed() {
        super.onHomeKeyPressed();
        if (isCurrentPage()) {
            leaveByBackOrHomeKeyDown = true;
            statPageEnd();
        }
    }

    /**
     * Does nothing before initData has built the list; otherwise starts statistics and records a
     * visit only for the pager's current page.
     */
    private void statPageStart() {
        if (fragments == null) {
            return;
        }
        for (int i = 0; i < fragments.size(); ++i) {
            if (i == mViewPager.getCurrentItem()) {
                ((BaseFragment) fragments.get(i)).pageStart();
                recordPage(i);
                return;
            }
        }
    }

    /**
     * Ends statistics only for the current page; other pages were already ended when the user
     * picked a tab.
     */
    private void statPageEnd() {
        if (fragments == null) {
            return;
        }
        for (int i = 0; i < fragments.size(); ++i) {
            if (i == mViewPager.getCurrentItem()) {
                ((BaseFragment) fragments.get(i)).pageEnd();
                return;
            }
        }
    }

    private ViewPager.OnPageChangeListener mViewPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }

        // Each selection tells feeds listeners which inner page is visible, and the tab-bar hint
        // is computed as visible only on the feeds page.
        @Override
        public void onPageSelected(int i) {
            TLog.i(TAG, "on page selected: " + i);
            FeedsListVisibleManager.getIns().mInnerTabVisibleSignal.onNext(new FeedsListInnerTabChangeEvent(i));
            setTabButtonState(i == 0, mViewPager.getCurrentItem());
            if (i == 0) {
                // On the feeds page, the sign-in hint takes priority: the red packet hint is
                // posted only when no new sign-in day has started.
                if (DateAndTimeUtil.isNextDay("slidedialer_sign_in")) {
                    RxBus.getIns().post(new FeedsListStateEvent(FeedsListStateEvent.STATE_SIGN_IN, 100));
                } else if (DateAndTimeUtil.isNextDay("slidedialer_redpacket_time")) {
                    RxBus.getIns().post(new FeedsListStateEvent(FeedsListStateEvent.STATE_RED_PACKET, 100));
                }
            }
        }
    };

    /**
     * Does nothing until tabBarButton exists. Any state without its own case clears the push mark
     * and hides the dot.
     */
    private void setTabButtonState(boolean visibleHint, int position) {
        // The state is taken from the manager for the given visibility and page and drives the
        // tab-bar button. Push shows only the push mark; feeds update and red packet share one
        // badge style and differ only in their text.
        if (tabBarButton == null) return;
        int state = DiscoveryStateManager.getInst().getState(visibleHint, position);
        switch (state) {
            default:
                tabBarButton.setHasPush(false);
                tabBarButton.redDot.setVisibility(View.INVISIBLE);
                break;
            case DiscoveryStateManager.STATE_PUSH:
                tabBarButton.setHasPush(true);
                tabBarButton.redDot.setVisibility(View.INVISIBLE);
                break;
            case DiscoveryStateManager.STATE_FEEDS_UPDATE:
                // feeds update hint
                tabBarButton.setHasPush(false);
                tabBarButton.redDot.setVisibility(View.VISIBLE);
                // Both hint states resize and restyle the dot from dimension and skin resources
                // each time, so a hint always looks the same whatever state came before.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabBarButton.redDot.getLayoutParams();
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.tabbar_redhot_count_height);
                int padding= getResources().getDimensionPixelSize(R.dimen.tabbar_redhot_padding_left_right);
                tabBarButton.redDot.setPadding(padding, 0, padding , 0);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.tabbar_redhot_margin_bottom);
                tabBarButton.redDot.setTypeface(Typeface.DEFAULT);
                tabBarButton.redDot.setBackgroundDrawable(SkinManager.getInst().getDrawable(R.drawable.discovery_hint_background));
                tabBarButton.redDot.setTextColor(SkinManager.getInst().getColor(R.color.white));
                tabBarButton.redDot.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.daltedex.feedsnews.R.dimen.basic_text_size_8));
                tabBarButton.redDot.setText(getString(R.string.tabbar_hint_feeds));
                break;
            case DiscoveryStateManager.STATE_RED_PACKET:
                // red packet hint
                tabBarButton.setHasPush(false);
                tabBarButton.redDot.setVisibility(View.VISIBLE);
                layoutParams = (RelativeLayout.LayoutParams) tabBarButton.redDot.getLayoutParams();
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.tabbar_redhot_count_height);
                padding= getResources().getDimensionPixelSize(R.dimen.tabbar_redhot_padding_left_right);
                tabBarButton.redDot.setPadding(padding, 0, padding , 0);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.tabbar_redhot_margin_bottom);
                tabBarButton.redDot.setTypeface(Typeface.DEFAULT);
                tabBarButton.redDot.setBackgroundDrawable(SkinManager.getInst().getDrawable(R.drawable.discovery_hint_background));
                tabBarButton.redDot.setTextColor(SkinManager.getInst().getColor(R.color.white));
                tabBarButton.redDot.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.daltedex.feedsnews.R.dimen.basic_text_size_8));
                tabBarButton.redDot.setText(R.string.tabbar_hint_redpacket);
                break;
        }

    }

    /**
     * Pages come from the outer fragments list by index, while mTabs supplies titles and the
     * count, so both must be filled in the same order.
     */
    public class TabsAdapter extends FragmentPagerAdapter {
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        private final Fragment mFragment;

        final class TabInfo {
            private final Class<?> clss;
            private final Bundle args;
            private final String title;

            TabInfo(Class<?> _class, String _title, Bundle _args) {
                clss = _class;
                title = _title;
                args = _args;
            }
        }

        public TabsAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
            mFragment = fragment;
        }

        /**
         * Each addition notifies the pager, so the count grows one tab at a time during initData.
         */
        public void addTab(Class<?> clss, String title, Bundle args) {
            TabInfo info = new TabInfo(clss, title, args);
            mTabs.add(info);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).title;
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance already built in initData rather than creating one from the tab
            // class.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * POSITION_NONE makes the pager treat every item as changed on notifyDataSetChanged and
         * rebuild the visible ones.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Records the class name of the page at position; the position must be valid in the fragments
     * list.
     */
    private void recordPage(int position) {
        String pageName = fragments.get(position).getClass().getName();
        StatRecorder.record("path_new_discover_sub_page",
                "page_index", pageName);
    }
}
