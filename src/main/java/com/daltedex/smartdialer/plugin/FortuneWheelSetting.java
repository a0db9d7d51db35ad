/*
 * Shows a settings screen with one switch that turns the fortune wheel notification on or off, and
 * stores the choice under the "fortunewheel_setting_switch" preference. onCreate wires the back
 * button and the switch's click handler. onResume reloads the switch from the stored value each
 * time the screen comes to the front, so the stored preference, not the widget, decides what the
 * screen shows.
 */
package com.daltedex.smartdialer.plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.v6.fortunewheel.notification.FortuneWheelNotifyAction;
import com.daltedex.smartdialer.v6.fortunewheel.notification.FortuneWheelNotifyManager;
import com.daltedex.smartdialer.widget.TSwitchNew;

import java.util.HashMap;

public class FortuneWheelSetting extends TPBaseActivity {

    /**
     * Mirrors the stored preference: onResume sets it, and the click handler reads it back after
     * each toggle.
     */
    TSwitchNew mWheelNotifySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.scr_fortune_wheel_setting, null);
        setContentView(view);

        FuncBarSecondaryView funcBar = (FuncBarSecondaryView)this.findViewById(com.daltedex.walkietalkie.R.id.funcbar_secondary);
        TextView back = (TextView) funcBar.findViewById(com.daltedex.walkietalkie.R.id.funcbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWheelNotifySwitch = (TSwitchNew) this.findViewById(R.id.checkbox_enable);
        mWheelNotifySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler flips the switch itself and then branches on the new state. On
                // stores true and asks the notify manager to show the notification if its own
                // conditions hold. Off stores false, cancels the notification and records a
                // statistics event.
                FortuneWheelSetting.this.mWheelNotifySwitch.toggle();
                if (FortuneWheelSetting.this.mWheelNotifySwitch.isChecked()) {
                    PrefUtil.setKey("fortunewheel_setting_switch", true);
                    FortuneWheelNotifyManager.getInst().showNotificationOnCertainConditions();
                } else {
                    PrefUtil.setKey("fortunewheel_setting_switch", false);
                    FortuneWheelNotifyAction.cancelNotification();
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("event", "fortunewheel_close_notification_switch");
                    StatRecorder.record("path_fortune_wheel", params);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default is true, so a user who never touched the switch sees it on.
        boolean openNotify = PrefUtil.getKeyBoolean("fortunewheel_setting_switch", true);
        mWheelNotifySwitch.setChecked(openNotify);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
