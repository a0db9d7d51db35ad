/*
 * Hosts two tab fragments under a tab bar beside a left drawer, and keeps mCurrentTab, fragment
 * visibility, visible hints, button selection and slide callbacks in step through switchTab.
 * onCreate finds or adds the fragments, builds one bar button per tab, picks the starting tab from
 * the intent and publishes startup signals. Taps go through onTabClick, which either switches tabs
 * or reports a repeated tap, and tabs that are TPDTabFragment also hear of back and home. Account
 * and discovery-state listeners are attached while the activity lives and are removed in
 * onDestroy.
 */
package com.daltedex.smartdialer.v6;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltedex.deepsleep.activity.MainDeepsleepFragment;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.account.IAccountListener;
import com.daltedex.smartdialer.Controller;
import com.daltedex.smartdialer.NewL;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.discovery.DiscoveryStateManager;
import com.daltedex.smartdialer.tools.PersonLeftDrawer;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.tordabex.matrix_sleep.R;

import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The launcher: the tab host. Its tabs are the sleep home and the discovery tab, switched by the
 * tab bar; its left drawer is PersonLeftDrawer. Its signal center tells the tabs what happens.
 */
public class TPDTabActivity extends TPBaseActivity {
    public static final int FRAGMENT_SLEEP = 0;
    public static final int FRAGMENT_DISCOVERY = 1;
    /**
     * Both arrays are indexed by FRAGMENT_SLEEP and FRAGMENT_DISCOVERY, as are mTabs and
     * mTabButtons.
     */
    private static final String[] TAB_TAGS = {"tab_sleep", "tab_discovery"};
    private static final int[] TAB_ICONS = {R.drawable.tab_sleep, R.drawable.tab_discovery};
    private final SignalCenter mSignalCenter = new SignalCenter();
    private final Fragment[] mTabs = new Fragment[2];
    private final TPDTabButton[] mTabButtons = new TPDTabButton[2];
    /**
     * Stays -1 until the first switchTab, which tells that call there is no tab to slide out.
     */
    private int mCurrentTab = -1;
    private DrawerLayout mDrawerLayout;
    private PersonLeftDrawer mLeftDrawer;

    /** The signals of the tab host. */
    public static class SignalCenter {
        /** The tab shown first. */
        public final BehaviorSubject<Integer> startingTabSignal = BehaviorSubject.create();
        /** The tab switched to. */
        public final PublishSubject<Integer> tabSwitchSignal = PublishSubject.create();
        /** The current tab's button tapped again. */
        public final PublishSubject<Integer> tabDoubleClickSignal = PublishSubject.create();
        /**
         * Starts at false, so every subscriber gets a value at once. The PublishSubject below
         * passes on only events sent after a subscriber joins.
         */
        public final BehaviorSubject<Boolean> discoverFragmentInitFinishedSignal = BehaviorSubject.create(false);
        public final PublishSubject<Boolean> discoverFragmentResumeSignal = PublishSubject.create();
        /** The discovery state may have changed (DiscoveryStateManager). */
        public BehaviorSubject sDiscoveryStateChangeSignal = BehaviorSubject.create();
        /** The first tab is set up. */
        public final BehaviorSubject<Object> phonepadInitFinishSignal = BehaviorSubject.create();
        /** Time to build the left drawer. */
        public final BehaviorSubject<Object> initLeftDrawerSignal = BehaviorSubject.create();
    }

    /**
     * Login and logout both make the drawer recheck the login state.
     */
    private final IAccountListener mAccountListener = new IAccountListener() {
        @Override
        public void onLoginSuccess(String token) {
            mLeftDrawer.checkLoginStateChanged();
        }

        @Override
        public void onLogoutSuccess(boolean forManual) {
            mLeftDrawer.checkLoginStateChanged();
        }
    };

    /**
     * Forwards discovery-state changes into the signal center. It is registered in onResume and
     * cleared in onDestroy.
     */
    private final DiscoveryStateManager.IStateListener mStateListener = new DiscoveryStateManager.IStateListener() {
        @Override
        public void onStateChanged() {
            mSignalCenter.sDiscoveryStateChangeSignal.onNext(true);
        }
    };

    public SignalCenter getSignalCenter() {
        return mSignalCenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Controller.getInst().update();
        setContentView(SkinManager.getInst().inflate(this, R.layout.activity_main));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mLeftDrawer = (PersonLeftDrawer) findViewById(R.id.left_drawer);
        mLeftDrawer.setParentActivity(this);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                mLeftDrawer.checkLoginStateChanged();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        // After a recreate, the fragment manager has restored the tabs under these tags, so they
        // are reused instead of being added a second time.
        mTabs[FRAGMENT_SLEEP] = fm.findFragmentByTag(TAB_TAGS[FRAGMENT_SLEEP]);
        mTabs[FRAGMENT_DISCOVERY] = fm.findFragmentByTag(TAB_TAGS[FRAGMENT_DISCOVERY]);
        // Only the sleep tab is checked, because both tabs are added in the same transaction
        // below.
        if (mTabs[FRAGMENT_SLEEP] == null) {
            mTabs[FRAGMENT_SLEEP] = new MainDeepsleepFragment();
            mTabs[FRAGMENT_DISCOVERY] = new TPDDiscoveryFragment();
            // The sleep tab goes last: it is the container's front fragment.
            fm.beginTransaction()
                    .add(R.id.tab_container, mTabs[FRAGMENT_DISCOVERY], TAB_TAGS[FRAGMENT_DISCOVERY])
                    .add(R.id.tab_container, mTabs[FRAGMENT_SLEEP], TAB_TAGS[FRAGMENT_SLEEP])
                    .commit();
        }
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.tab_bar);
        for (int i = 0; i < mTabs.length; i++) {
            final int index = i;
            // Each button is inflated by NewL and then given its tab's icon and the shared push
            // icon.
            mTabButtons[i] = (TPDTabButton) NewL.getBtnTabBar(this);
            ((ImageView) mTabButtons[i].findViewById(R.id.tpd_tab_btn_image)).setImageResource(TAB_ICONS[i]);
            ((ImageView) mTabButtons[i].findViewById(R.id.tpd_tab_btn_image_when_has_push)).setImageResource(R.drawable.tab_push);
            mTabButtons[i].setPadding(0, DimentionUtil.dp2px(8), 0, 0);
            mTabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(index);
                }
            });
            // A width of 0 with weight 1 splits the bar equally between the tabs.
            tabBar.addView(mTabButtons[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        ((TPDTabFragment) mTabs[FRAGMENT_DISCOVERY]).tabBarButton = mTabButtons[FRAGMENT_DISCOVERY];

        // Any discovery_position of 0 or more opens on the discovery tab. A missing extra reads as
        // -1 and gives the sleep tab.
        int startingTab = getIntent().getIntExtra("discovery_position", -1) >= 0 ? FRAGMENT_DISCOVERY : FRAGMENT_SLEEP;
        // switchTab runs before startingTabSignal fires, so subscribers find the tab already
        // chosen. With mCurrentTab still -1, nothing slides out.
        switchTab(startingTab);
        mSignalCenter.startingTabSignal.onNext(startingTab);
        AccountUtil.registerListener(mAccountListener);
        // Posted to the decor view, these signals fire on a later main-thread pass, after onCreate
        // has returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mSignalCenter.phonepadInitFinishSignal.onNext(true);
                mSignalCenter.initLeftDrawerSignal.onNext(true);
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Runs both for fragments added here and for those restored after a recreate, so a
        // restored discovery tab also gets its activity reference.
        if (fragment instanceof TPDDiscoveryFragment) {
            ((TPDDiscoveryFragment) fragment).tpdTabActivity = this;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest launch, so a recreate reads this intent's
        // extras.
        setIntent(intent);
        if (intent.getBooleanExtra("recreate", false)) {
            recreate();
            return;
        }
        // If discovery is already the current tab, onTabClick reports a repeated tap instead of
        // switching.
        if (intent.getIntExtra("discovery_position", -1) >= 0) {
            onTabClick(FRAGMENT_DISCOVERY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DiscoveryStateManager.getInst().setStateListener(mStateListener);
        // Pushed on every resume, so subscribers refresh even when the state did not change while
        // the activity was paused.
        mSignalCenter.sDiscoveryStateChangeSignal.onNext(true);
        mLeftDrawer.checkLoginStateChanged();
    }

    @Override
    protected void onDestroy() {
        AccountUtil.unregisterListener(mAccountListener);
        DiscoveryStateManager.getInst().setStateListener(null);
        mLeftDrawer.destroy();
        super.onDestroy();
    }

    /** A tap on the current tab is its double click; on another tab it switches there. */
    private void onTabClick(int index) {
        if (index == mCurrentTab) {
            mSignalCenter.tabDoubleClickSignal.onNext(index);
        } else {
            switchTab(index);
            mSignalCenter.tabSwitchSignal.onNext(index);
        }
    }

    /**
     * The show and hide steps wait until the committed transaction runs. Visible hints, button
     * states and onSlideOut/onSlideIn apply at once, with the old tab handled first.
     */
    private void switchTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mTabs.length; i++) {
            if (i == index) {
                transaction.show(mTabs[i]);
            } else {
                transaction.hide(mTabs[i]);
            }
            // TPDTabFragment.isCurrentPage reads this hint.
            mTabs[i].setUserVisibleHint(i == index);
            mTabButtons[i].setSelected(i == index);
        }
        transaction.commit();
        // Skipped on the first call, when mCurrentTab is -1.
        if (mCurrentTab >= 0 && mTabs[mCurrentTab] instanceof TPDTabFragment) {
            ((TPDTabFragment) mTabs[mCurrentTab]).onSlideOut();
        }
        mCurrentTab = index;
        if (mTabs[index] instanceof TPDTabFragment) {
            ((TPDTabFragment) mTabs[index]).onSlideIn();
        }
    }

    public void closeLeftLayout() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press, and nothing else happens.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeLeftLayout();
            return;
        }
        // The tab is told first, but the default back handling still runs afterwards, and the tab
        // cannot cancel it.
        if (mTabs[mCurrentTab] instanceof TPDTabFragment) {
            ((TPDTabFragment) mTabs[mCurrentTab]).onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Android calls this when the user sends the activity to the background, for example with
        // Home; the current tab hears of it as onHomeKeyPressed.
        if (mTabs[mCurrentTab] instanceof TPDTabFragment) {
            ((TPDTabFragment) mTabs[mCurrentTab]).onHomeKeyPressed();
        }
    }
}
