/*
 * Shows a swipe-to-dismiss lock screen over the keyguard, holding one ScreenLockFragment in a
 * ViewPager. The static startActivity launches it from any context, stores the USB state and
 * raises the static newLockScreenIntent flag. When the running instance is brought forward,
 * onNewIntent or onRestart consumes that flag once and runs newIntentProcess, which logs a restart
 * and returns the pager to its first page. SwipeBackActivityHelper wraps the content, so a swipe
 * closes the screen through scrollToFinishActivity. Without network, creation finishes at once,
 * and a relaunch sends the task to the back.
 */
package com.daltedex.smartdialer.feeds.lockscreen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.tordabex.matrix_sleep.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.deepsleep.activity.ScreenLockFragment;
import com.daltedex.dialer.base.ui.StatusBarUtil;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.feeds.lockscreen.swipebacklayout.lib.SwipeBackLayout;
import com.daltedex.smartdialer.feeds.lockscreen.swipebacklayout.lib.Utils;
import com.daltedex.smartdialer.feeds.lockscreen.swipebacklayout.lib.app.SwipeBackActivityBase;
import com.daltedex.smartdialer.feeds.lockscreen.swipebacklayout.lib.app.SwipeBackActivityHelper;
import com.daltedex.smartdialer.feeds.model.RedpacketAdDataManagerImpl;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.ServerTimeUtil;

import java.util.ArrayList;

public class LockScreenActivity extends TPBaseAppCompatActivity implements SwipeBackActivityBase {
    public static String TAG = "LockScreenActivity_SmartDialer";
    public static String FULL_CLASS_NAME =
            "com.daltedex.smartdialer.feeds.lockscreen.LockScreenActivity";
    private ScreenLockFragment lockScreenFragment;

    LockScreenAdapter mAdapter;
    private ViewPager viewPager;
    private static final int PAGE_REWARD_LOCK = 0;

    private SwipeBackActivityHelper mHelper;
    /**
     * Static so that the value written by the static startActivity is still there when
     * newIntentProcess records its "restart" event.
     */
    private static boolean isUsbConnected;
    /**
     * Shared across launches. startActivity sets it, and whichever of onCreate, onNewIntent or
     * onRestart runs first clears it, so one launch runs newIntentProcess at most once.
     */
    private static boolean newLockScreenIntent = false;

    private ArrayList<Fragment> fragments = new ArrayList<>();

    private Long lastRefreshTS = Long.valueOf(0);
    /**
     * Every callback is empty, so swiping is handled only by the layout itself.
     */
    private SwipeBackLayout.SwipeListener mSwipeListener = new SwipeBackLayout.SwipeListener() {
        @Override
        public void onScrollStateChange(int state, float scrollPercent) {}

        @Override
        public void onEdgeTouch(int edgeFlag) {}

        @Override
        public void onScrollOverThreshold() {

        }
    };

    /**
     * Serves pages from the fragments list, so the pager shows exactly as many pages as the list
     * holds.
     */
    private class LockScreenAdapter extends FragmentPagerAdapter {

        LockScreenAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end gets a blank Fragment instead of an exception; with one
            // entry, position 1 yields an empty page.
            if (position > fragments.size() - 1)
                return new Fragment();
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.changeStatusBarV1(this, this.getResources().getColor(R.color.primaryColor), false);
        setContentView(R.layout.activity_lock_screen);

        TLog.i(TAG, "LockScreenActivity_onCreate");

        // Checked before mHelper is built, so an offline start finishes with no swipe layout,
        // pager or window flags set up.
        if (!NetworkUtil.isNetworkAvailable()) {
            finish();
            return;
        }

        mHelper = new SwipeBackActivityHelper(this);
        // onActivityCreate must run before any getSwipeBackLayout call, because those calls read
        // the helper's layout.
        mHelper.onActivityCreate();

        // The swipe may start anywhere on the screen, while edge tracking is limited to the left
        // edge.
        getSwipeBackLayout().setSwipeMode(SwipeBackLayout.SWIPE_MODE_ANYWHERE);

        mHelper.getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        mHelper.setSwipeListener(mSwipeListener);

        lockScreenFragment = new ScreenLockFragment();
        fragments.add(lockScreenFragment);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mAdapter = new LockScreenAdapter(getSupportFragmentManager());

        viewPager.setAdapter(mAdapter);
        // Page 0 is the lock fragment added above and the only page in the list.
        viewPager.setCurrentItem(PAGE_REWARD_LOCK);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // These window flags let the activity appear above the keyguard and dismiss a non-secure
        // one.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // A fresh instance already shows page 0, so a flag left pending by startActivity is
        // cleared here; otherwise a later onRestart would replay the launch.
        newLockScreenIntent = false;

    }

    public SwipeBackLayout getActivitySwipeBackLayout() {
        return getSwipeBackLayout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only a launch still marked by startActivity is processed; other intents go straight to
        // super.
        if (newLockScreenIntent) {
            newLockScreenIntent = false;
            newIntentProcess();
        }
        super.onNewIntent(intent);
    }

    private void newIntentProcess() {
        // Skips all work when the screen is already closing, for example after a swipe finish.
        if (this.isFinishing()) {
            TLog.w(TAG, "onNewIntent  = LockScreenActivity is finishing...");
            return;
        }

        // Offline, the screen is hidden by moving its task to the back, and if that throws the
        // activity finishes instead.
        if (!NetworkUtil.isNetworkAvailable()) {
            try {
                moveTaskToBack(true);
            } catch (Exception e) {
                finish();
            }
            return;
        }

        LockScreenEventCollector.recordWithRechargeInfo("restart", isUsbConnected);

        // Brings the user back to the lock page if the pager had been moved away from it.
        if (viewPager.getCurrentItem() != PAGE_REWARD_LOCK) {
            viewPager.setCurrentItem(PAGE_REWARD_LOCK);
        }

    }

    @Override
    public void onBackPressed() {
        // super is never called, so Back cannot close this screen; it only animates the pager to
        // the lock page.
        viewPager.setCurrentItem(PAGE_REWARD_LOCK, true);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Menu key is consumed and does nothing, while Home is only logged before super
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            LockScreenEventCollector.customEvent("native close lock screen by home button");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Launch entry point for non-activity contexts; the "trigger" event is recorded only while the
     * network is up. The flags start the activity in a new task kept out of recents, and CLEAR_TOP
     * removes activities above an existing instance.
     */
    public static void startActivity(Context application) {
        boolean isUsbConnected = LockScreenUtil.isUSBConnected(application);
        if (NetworkUtil.isNetworkAvailable()) {
            LockScreenEventCollector.recordWithRechargeInfo("trigger", isUsbConnected);
        }
        // Set before launching so an existing instance sees it in onNewIntent or onRestart.
        newLockScreenIntent = true;
        LockScreenActivity.isUsbConnected = isUsbConnected;
        Intent intent = new Intent();
        intent.setClass(application, LockScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Any failure to start is ignored, which leaves the flag and USB state set for the next
        // lifecycle callback that checks them.
        try {
            application.startActivity(intent);
        } catch (Throwable tr) {
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onResume() {
        TLog.i(LockScreenFateActivity.TAG, "LockScreenActivity_onResume");

        // Puts a partly swiped content view back at rest each time the screen returns.
        mHelper.getSwipeBackLayout().forceSlideViewToZero();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TLog.i(TAG, "LockScreenActivity_onDestroy");
        // Detaches the red-packet show listener from the shared manager once this screen is
        // destroyed.
        RedpacketAdDataManagerImpl.getInst().clearRedpacketShowListener();
    }

    @Override
    protected void onRestart() {
        if (newLockScreenIntent) {
            newLockScreenIntent = false;
            newIntentProcess();
        }

        super.onRestart();
    }


    @Override
    protected void onStop() {
        super.onStop();
        TLog.i(TAG, "LockScreenActivity_onStop");
        // ServerTimeUtil.update is called on every stop of this screen.
        ServerTimeUtil.update();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The helper's post-create step runs here, after the content view exists.
        mHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View view = super.findViewById(id);
        // The swipe-back helper owns views outside the activity content, so a lookup that misses
        // falls back to the helper; mHelper is null until onCreate builds it.
        if (view == null && mHelper != null)
            return mHelper.findViewById(id);
        return view;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        LockScreenEventCollector.customEvent("native close lock screen by swipe gesture");
        // A translucent window lets the screen beneath show while the content slides away, and the
        // layout finishes the activity when the slide ends.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }

    /**
     * Callbacks for clock ticks, for charger plug and unplug, and for battery changes, which carry
     * the battery broadcast intent.
     */
    interface SystemActionListener {
        void onTimeTick();

        void onPowerConnected();

        void onPowerDisconnected();

        void onBatteryChanged(Intent intent);
    }

}
