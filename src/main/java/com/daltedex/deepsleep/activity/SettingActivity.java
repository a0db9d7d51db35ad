/*
 * Shows a settings screen whose back button and title slide in from off the left edge while the
 * item list fades in over 800 ms. Item taps are routed through onClick by view id: the
 * notification item opens another screen, and the like-us item goes to a store through
 * SettingUtils. The back button and the hardware back key share animAndFinish. That method slides
 * both views back out, fades the root layout and finishes the activity only when the fade ends.
 * isOutAnim is shared between that method and the fade listener so that repeat exits are ignored
 * while the fade runs.
 */
package com.daltedex.deepsleep.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.deepsleep.ui.SMNavi;
import com.daltedex.deepsleep.utils.AnimUtils;
import com.daltedex.deepsleep.utils.SettingUtils;
import com.daltedex.module_deepsleep.R;

import qiu.niorgai.StatusBarCompat;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBtnBack;
    private TextView  mTitle;
    private LinearLayout mItemLayout;

    /**
     * True from the start to the end of the exit fade; animAndFinish does nothing while it is set.
     */
    private boolean   isOutAnim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.translucentStatusBar(this, true);
        initView();
        initAnimation();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.layout_activity_setting;
    }

    @Override
    protected boolean isFloatingShow() {
        return false;
    }

    /**
     * The slides are posted because a view's width and screen position are only known after
     * layout. The start offset -x - width puts the view's right edge at the screen's left edge: a
     * button at x 48 that is 96 wide starts at -144 and slides to 0.
     */
    private void initAnimation() {
        mBtnBack.post(() -> {
            int[] location = new int[2];
            mBtnBack.getLocationOnScreen(location);
            translateXView(-location[0] - mBtnBack.getWidth(), 0, mBtnBack);
            mBtnBack.setVisibility(View.VISIBLE);
        });
        mTitle.post(() -> {
            int[] location = new int[2];
            mTitle.getLocationOnScreen(location);
            translateXView(-location[0] - mTitle.getWidth(), 0, mTitle);
            mTitle.setVisibility(View.VISIBLE);
        });

        // Runs alongside the two slides, with the same 800 ms length.
        AnimUtils.alphaIn(mItemLayout, 800);
    }

    private void initView() {
        RelativeLayout btnNotification = (RelativeLayout) findViewById(R.id.btn_notification);
        RelativeLayout btnLikeUs = (RelativeLayout) findViewById(R.id.btn_like_us);
        RelativeLayout btnPrivacy = (RelativeLayout) findViewById(R.id.btn_privacy);

        btnLikeUs.setOnClickListener(this);
        btnPrivacy.setOnClickListener(this);
        btnNotification.setOnClickListener(this);

        mBtnBack = (ImageView) findViewById(R.id.setting_toolbar_back);
        mBtnBack.setOnClickListener(v -> animAndFinish());
        mTitle = (TextView) findViewById(R.id.setting_title);
        mItemLayout = (LinearLayout) findViewById(R.id.item_layout);
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (R.id.btn_notification == viewId) {
            SMNavi.goNotificationActivity(this);

        } else if (R.id.btn_like_us == viewId) {
            SettingUtils.startToStore(this);

        } else if (R.id.btn_privacy == viewId) {
            // privacy item has no action
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super, so the default finish cannot cut off the exit animation;
        // the activity closes from onAnimationEnd instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            animAndFinish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads each view's current screen position and reverses the entry slide, going from 0 to -x -
     * width. The two slides and the fade all last 800 ms, so the views leave as the screen fades.
     * finish runs in onAnimationEnd, not here.
     */
    private void animAndFinish() {
        if (!isOutAnim) {
            int[] location = new int[2];
            mBtnBack.getLocationOnScreen(location);
            translateXView(0, -location[0] - mBtnBack.getWidth(), mBtnBack);
            mTitle.getLocationOnScreen(location);
            translateXView(0, -location[0] - mTitle.getWidth(), mTitle);
            AnimUtils.alphaOut(findViewById(R.id.fake_root_layout), 800, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isOutAnim = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isOutAnim = false;
                    SettingActivity.this.finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Slides v horizontally from startX to endX pixels, relative to its laid-out spot, over 800
     * ms. Fill-after holds the end offset, so incoming views stay in place and outgoing ones stay
     * off screen until finish.
     */
    private void translateXView(int startX, int endX, View v) {
        TranslateAnimation translateAnimation = new TranslateAnimation(startX, endX, 0, 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(800);
        v.startAnimation(translateAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
