/*
 * A second swipe-to-dismiss lock screen over the keyguard, built like LockScreenActivity but with
 * its bottom area shown and more logging. The static startActivity marks a pending launch and
 * stores the USB state in static fields. onNewIntent or onRestart on the running instance consumes
 * that mark once and runs newIntentProcess, which records events and returns the pager to its
 * first page. SwipeBackActivityHelper wraps the content so a swipe closes the screen through
 * scrollToFinishActivity, and an offline start finishes at once.
 */
package com.daltedex.smartdialer.feeds.lockscreen;

import android.content.Context;
import android.content.Intent;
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
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.feeds.lockscreen.swipebacklayout.lib.SwipeBackLayout;
import com.daltedex.smartdialer.feeds.lockscreen.swipebacklayout.lib.Utils;
import com.daltedex.smartdialer.feeds.lockscreen.swipebacklayout.lib.app.SwipeBackActivityBase;
import com.daltedex.smartdialer.feeds.lockscreen.swipebacklayout.lib.app.SwipeBackActivityHelper;
import com.daltedex.smartdialer.utils.NetworkUtil;

import java.util.ArrayList;

public class LockScreenFateActivity extends TPBaseAppCompatActivity implements SwipeBackActivityBase  {
    public static String TAG = "LockScreenFateActivity_SmartDialer";
    public static String FULL_CLASS_NAME =
            "com.daltedex.smartdialer.feeds.lockscreen.LockScreenFateActivity";

    LockScreenAdapter mAdapter;
    private ViewPager viewPager;
    private static final int PAGE_REWARD_LOCK = 0;

    private SwipeBackActivityHelper mHelper;
    /**
     * Static so the USB state read in startActivity is still there when newIntentProcess logs it.
     */
    private static boolean isUsbConnected;
    /**
     * startActivity sets it, and the first of onCreate, onNewIntent or onRestart to run clears it,
     * so one launch is processed at most once. It is separate from LockScreenActivity's flag of
     * the same name.
     */
    private static boolean newLockScreenIntent = false;

    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Only crossing the swipe threshold is logged, and the other callbacks do nothing.
     */
    private SwipeBackLayout.SwipeListener mSwipeListener = new SwipeBackLayout.SwipeListener() {
        @Override
        public void onScrollStateChange(int state, float scrollPercent) {}

        @Override
        public void onEdgeTouch(int edgeFlag) {}

        @Override
        public void onScrollOverThreshold() {
            TLog.i(TAG, "LockScreenFateActivity onScrollOverThreshold");
        }
    };

    private class LockScreenAdapter extends FragmentPagerAdapter {

        LockScreenAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end yields an empty Fragment; with an empty list getCount
            // returns 0, so the pager asks for no pages.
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
        setContentView(R.layout.activity_lock_screen);
        TLog.i(TAG, "LockScreenFateActivity_onCreate");

        // Returns before initView, so an offline start has no helper, pager or window flags.
        if (!NetworkUtil.isNetworkAvailable()) {
            finish();
            return;
        }
        initView();

        // A fresh instance already shows page 0, so clearing the flag here stops a later onRestart
        // from replaying the launch.
        newLockScreenIntent = false;
    }

    private void initView() {
        mHelper = new SwipeBackActivityHelper(this);
        // onActivityCreate must run before getSwipeBackLayout is called, because that call reads
        // the helper's layout.
        mHelper.onActivityCreate();

        getSwipeBackLayout().setSwipeMode(SwipeBackLayout.SWIPE_MODE_ANYWHERE);

        mHelper.getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        mHelper.setSwipeListener(mSwipeListener);

        // This activity makes the fl_bottom container visible, which LockScreenActivity does not
        // do.
        findViewById(R.id.fl_bottom).setVisibility(View.VISIBLE);
        TLog.i("LockScreenFateActivity-time", "LockScreenFateActivity");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        mAdapter = new LockScreenAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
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

        // Lets the window appear above the keyguard and dismiss a non-secure one.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    public SwipeBackLayout getActivitySwipeBackLayout() {
        return getSwipeBackLayout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        TLog.i(TAG, "LockScreenFateActivity onNewIntent newLockScreenIntent= " + newLockScreenIntent);

        // Only a launch still marked by startActivity is processed; other intents just reach
        // super.
        if (newLockScreenIntent) {
            newLockScreenIntent = false;
            newIntentProcess();
        }

        super.onNewIntent(intent);
    }

    private void newIntentProcess() {
        // Offline, the task moves to the back, and if that throws the activity finishes.
        if (!NetworkUtil.isNetworkAvailable()) {
            try {
                moveTaskToBack(true);
            } catch (Exception e) {
                finish();
            }
            return;
        }
        LockScreenEventCollector.recordWithRechargeInfo("restart", isUsbConnected);

        // Records, next to the restart event, that this restart did not refresh feeds.
        LockScreenEventCollector.customEvent("not_call_refreshFeeds");

        if (viewPager.getCurrentItem() != PAGE_REWARD_LOCK) {
            viewPager.setCurrentItem(PAGE_REWARD_LOCK);
        }

    }

    @Override
    public void onBackPressed() {
        // super is never called, so Back only animates the pager to page 0 and never closes the
        // screen.
        viewPager.setCurrentItem(PAGE_REWARD_LOCK, true);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Menu key is consumed, while Home is logged and then passed to super.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            LockScreenEventCollector.customEvent("native close lock screen by home button");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Here an event is recorded only while offline, as "no_network_trigger", and the launch is
     * attempted in either case. The flags open the activity in a new task hidden from recents, and
     * CLEAR_TOP removes activities above an existing instance.
     */
    public static void startActivity(Context application) {
        boolean isUsbConnected = LockScreenUtil.isUSBConnected(application);
        if (!NetworkUtil.isNetworkAvailable()) {
            LockScreenEventCollector.recordWithRechargeInfo("no_network_trigger", isUsbConnected);
        }
        newLockScreenIntent = true;
        LockScreenFateActivity.isUsbConnected = isUsbConnected;
        Intent intent = new Intent();
        intent.setClass(application, LockScreenFateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A failed start is logged, not rethrown, and the pending flag stays set.
        try {
            application.startActivity(intent);
        } catch (Throwable tr) {
            TLog.printStackTrace(tr);
            TLog.e(TAG, "startActivity = " + tr.getMessage());

        }
        TLog.e(TAG, "startActivity");
    }


    @Override
    protected void onResume() {
        TLog.i(TAG, "LockScreenActivity_onResume");
        setlockScreenContentFragmentCallBack();

        // Puts a partly swiped view back at rest whenever the screen returns.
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
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The helper's post-create step runs after the content view exists.
        mHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        // A lookup that misses the activity content falls back to the helper's views; mHelper is
        // null until initView builds it.
        View view = super.findViewById(id);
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
        // A translucent window lets the screen beneath show during the slide, and the layout
        // finishes the activity when the slide ends.
        Utils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
        TLog.i(TAG, "LockScreenFateActivity scrollToFinishActivity = ");

    }


    private void setlockScreenContentFragmentCallBack() {
    }

}
