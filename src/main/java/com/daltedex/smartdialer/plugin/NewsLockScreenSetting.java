/*
 * Shows the news lock screen settings. One switch turns the lock screen on or off through
 * LockScreenUtil. A second switch, shown only while the lock screen is on, picks between two types
 * stored as 1 or 2 under "screen_lock_status". onCreate records the on/off state and type as they
 * stand when the screen opens, the click handlers change them, and onResume redraws both switches
 * and the type row from stored values; onDestroy compares closing values with opening ones and
 * records events for turning the feature off or on and for changing to type 1 or 2.
 */
package com.daltedex.smartdialer.plugin;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.feedsnews.R;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.feeds.lockscreen.LockScreenEventCollector;
import com.daltedex.smartdialer.feeds.lockscreen.LockScreenUtil;
import com.daltedex.smartdialer.widget.TSwitchNew;

import java.util.GregorianCalendar;

public class NewsLockScreenSetting extends TPBaseActivity {

    TSwitchNew lockscreenSwitcher;
    TSwitchNew lockscreenTypeSwitcher;

    /**
     * The First fields are captured in onCreate and the Last fields in onDestroy, so a visit is
     * judged only by its net change: turning the lock screen off and back on in one visit records
     * nothing.
     */
    private boolean lockscreenLastState;

    private boolean lockscreenFirstState;

    private boolean lockscreenLastChargeType;

    private boolean lockscreenFirstChargeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is tinted only on API 23 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.light_blue_400));
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(com.tordabex.matrix_sleep.R.layout.scr_news_lock_screen_setting, null);
        setContentView(view);
        lockscreenFirstState = LockScreenUtil.isOpen();
        // Status 1 maps to true (type 1) and 2 to false. Any other stored value leaves the field
        // at its default, false. The default of 1 makes an unset key count as type 1.
        if(PrefUtil.getKeyInt("screen_lock_status", 1) == 1) {
            lockscreenFirstChargeType = true;
        }
        else if(PrefUtil.getKeyInt("screen_lock_status", 1) == 2) {
            lockscreenFirstChargeType = false;
        }

        FuncBarSecondaryView funcBar = (FuncBarSecondaryView)this.findViewById(com.daltedex.walkietalkie.R.id.funcbar_secondary);
        TextView back = (TextView) funcBar.findViewById(com.daltedex.walkietalkie.R.id.funcbar_back);

        lockscreenSwitcher = (TSwitchNew) this.findViewById(com.tordabex.matrix_sleep.R.id.news_lockScreen_switch);
        lockscreenTypeSwitcher = (TSwitchNew) this.findViewById(com.tordabex.matrix_sleep.R.id.news_lockScreen_type_switch);
        lockscreenSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsLockScreenSetting.this.lockscreenSwitcher.toggle();
                if (NewsLockScreenSetting.this.lockscreenSwitcher.isChecked()) {
                    LockScreenUtil.openLockScreen("user_open_in_settings");
                } else {
                    LockScreenUtil.closeLockScreen("user_close_in_settings");
                }
                // The type row is shown only while the lock screen is on, the same rule onResume
                // applies.
                if (NewsLockScreenSetting.this.lockscreenSwitcher.isChecked()) {
                    LinearLayout typeContainer = findViewById(com.tordabex.matrix_sleep.R.id.LinearLayout_screen_lock_type);
                    typeContainer.setVisibility(View.VISIBLE);
                }
                else {
                    LinearLayout typeContainer = findViewById(com.tordabex.matrix_sleep.R.id.LinearLayout_screen_lock_type);
                    typeContainer.setVisibility(View.GONE);
                }
            }
        });

        lockscreenTypeSwitcher.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The handler flips the switch itself and then stores the new type: checked means
                // 1, unchecked means 2.
                NewsLockScreenSetting.this.lockscreenTypeSwitcher.toggle();
                if (NewsLockScreenSetting.this.lockscreenTypeSwitcher.isChecked()) {
                    PrefUtil.setKey("screen_lock_status", 1);
                } else {
                    PrefUtil.setKey("screen_lock_status", 2);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both switches are redrawn from stored state on each resume, so changes made elsewhere
        // show up. A stored type other than 1 or 2 leaves the type switch as it was.
        lockscreenSwitcher.setChecked(LockScreenUtil.isOpen());
        if(PrefUtil.getKeyInt("screen_lock_status", 1) == 2) {
            lockscreenTypeSwitcher.setChecked(false);
        }
        else if(PrefUtil.getKeyInt("screen_lock_status", 1) == 1) {
            lockscreenTypeSwitcher.setChecked(true);
        }
        if (LockScreenUtil.isOpen()) {
            LinearLayout typeContainer = findViewById(com.tordabex.matrix_sleep.R.id.LinearLayout_screen_lock_type);
            typeContainer.setVisibility(View.VISIBLE);
        }
        else{
            LinearLayout typeContainer = findViewById(com.tordabex.matrix_sleep.R.id.LinearLayout_screen_lock_type);
            typeContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        lockscreenLastState = LockScreenUtil.isOpen();

        if(PrefUtil.getKeyInt("screen_lock_status", 1) == 1) {
            lockscreenLastChargeType = true;
        }
        else if(PrefUtil.getKeyInt("screen_lock_status", 1) == 2) {
            lockscreenLastChargeType = false;
        }

        // Example: the lock screen is on at open and off at close, and the stored shutdown count
        // is 3. The count becomes 4, and the current time is stored in seconds since the epoch.
        if(lockscreenFirstState == true && lockscreenLastState == false) {
            LockScreenEventCollector.recordWithType("native user_shutdown_function_in_settings");
            long times = PrefUtil.getKeyLong("screen_lock_shutdown_times", 0L);
            times++;
            PrefUtil.setKey("screen_lock_shutdown_times", times);
            long timeStamp = new GregorianCalendar().getTimeInMillis() / 1000;
            PrefUtil.setKey("screen_lock_last_shutdown_ts", timeStamp);
        }
        if(lockscreenFirstState == false && lockscreenLastState == true) {
            LockScreenEventCollector.recordWithType("native user_active_function_in_settings");
        }
        // Fires when the screen ends with the lock screen on and type 1, and at open it was off or
        // set to type 2. For example, on with type 2 at open and type 1 at close fires it. So does
        // off with type 1 at open and on with type 1 at close, because the opening state alone is
        // enough.
        if((lockscreenFirstState == false || lockscreenFirstChargeType == false) && lockscreenLastState == true && lockscreenLastChargeType == true) {
            LockScreenEventCollector.customEvent("native user_turn_function_type_1_in_settings");
        }
        // Mirrors the type 1 check: it fires when the screen ends on with type 2, and at open it
        // was off or set to type 1.
        if((lockscreenFirstState == false || lockscreenFirstChargeType == true) && lockscreenLastState == true && lockscreenLastChargeType == false) {
            LockScreenEventCollector.customEvent("native user_turn_function_type_2_in_settings");
        }
        // The events are recorded before super.onDestroy.
        super.onDestroy();
    }
}
