/*
 * Settings screen for three notification kinds (sleep, work time, wake up), each with an on/off
 * switch and a daily time, all kept in PrefUtil under fixed string keys. initView binds the views,
 * shows the stored values (or the fallbacks given), and makes each switch write its new state
 * back. initListener makes each time label open a time picker through timePickerClicker, which
 * saves the chosen time under that label's key. The time keys used for reading in initView must
 * equal those passed in initListener, or a saved time will not show on return.
 */
package com.daltedex.deepsleep.activity;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.StatusBarUtil;
import com.daltedex.module_deepsleep.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NotificationActivity extends BaseActivity {

    private TextView mTvSleepMusicTime;
    private TextView mTvWorkMusicTime;
    private TextView mTvWakeUpMusicTime;
    private ImageView mBack;
    private SwitchCompat mSleepSwitch;
    private SwitchCompat mWorkSwitch;
    private SwitchCompat mWakeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.changeStatusBarV1(this);
        // initView must run first: the listeners below are attached to the fields it assigns, so
        // reversing the calls would dereference null views.
        initView();
        initListener();
    }

    private void initListener() {
        // One formatter and one calendar are shared by all three labels. "HH:mm" gives zero-padded
        // 24-hour text, e.g. 7:05 PM becomes "19:05", the same form as the fallback values such as
        // "22:00".
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        final Calendar myCalender = Calendar.getInstance();
        mTvSleepMusicTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This key is the same string read for this label in initView, so the saved time
                // reappears when the screen is opened again.
                timePickerClicker(mTvSleepMusicTime, myCalender, sdf, "Notification_Time_Sleep_Music_On");
            }
        });
        mTvWorkMusicTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePickerClicker(mTvWorkMusicTime, myCalender, sdf, "Notification_Time_Work_Time_Music_On");
            }
        });
        mTvWakeUpMusicTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePickerClicker(mTvWakeUpMusicTime, myCalender, sdf, "Notification_Time_Wake_Up_Music_On");
            }
        });
    }

    private void initView() {
        mTvSleepMusicTime = (TextView) findViewById(R.id.tv_sleep_music_time);
        mTvWorkMusicTime = (TextView) findViewById(R.id.tv_work_time_music_time);
        mTvWakeUpMusicTime = (TextView) findViewById(R.id.tv_wake_up_music_time);
        mBack = (ImageView) findViewById(R.id.notification_toolbar_back);

        mSleepSwitch = (SwitchCompat) findViewById(R.id.switch_sleep_music);
        mWorkSwitch = (SwitchCompat) findViewById(R.id.switch_work_music);
        mWakeSwitch = (SwitchCompat) findViewById(R.id.switch_wake_music);

        // Fallbacks: only the sleep notification is on until the user changes a switch.
        mSleepSwitch.setChecked(PrefUtil.getKeyBoolean("Notification_Sleep_Music_On", true));
        mWorkSwitch.setChecked(PrefUtil.getKeyBoolean("Notification_Work_Time_Music_On", false));
        mWakeSwitch.setChecked(PrefUtil.getKeyBoolean("Notification_Wake_Up_Music_On", false));

        // Stored strings are shown as they are, with no parsing; a time saved by timePickerClicker
        // is already in HH:mm form.
        mTvWakeUpMusicTime.setText(PrefUtil.getKeyString("Notification_Time_Wake_Up_Music_On", "08:00"));
        mTvWorkMusicTime.setText(PrefUtil.getKeyString("Notification_Time_Work_Time_Music_On", "10:00"));
        mTvSleepMusicTime.setText(PrefUtil.getKeyString("Notification_Time_Sleep_Music_On", "22:00"));

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Listeners are attached only after setChecked above, so loading the stored states does
        // not trigger writes back to PrefUtil.
        mSleepSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefUtil.setKey("Notification_Sleep_Music_On", isChecked);
            }
        });
        mWorkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefUtil.setKey("Notification_Work_Time_Music_On", isChecked);
            }
        });
        mWakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PrefUtil.setKey("Notification_Wake_Up_Music_On", isChecked);
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_layout_notification;
    }

    private void timePickerClicker(final TextView textView, final Calendar myCalendar, final SimpleDateFormat sdf,
                                   final String timePrefers) {
        // The shared calendar is read but never updated, so the dialog opens at the time the
        // screen was created, not at the label's saved time.
        int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = myCalendar.get(Calendar.MINUTE);
        // The system 24-hour setting only changes how the dialog shows the time; the stored value
        // is always formatted by sdf as HH:mm.
        TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                // A fresh calendar keeps the shared one unchanged; its date does not matter
                // because only hour and minute reach the formatted text.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minuteOfHour);
                calendar.set(Calendar.SECOND, 0);
                String selectedTime = sdf.format(calendar.getTime());
                // The label and the preference get the same string, so the screen and the stored
                // value stay in step.
                textView.setText(selectedTime);
                PrefUtil.setKey(timePrefers, selectedTime);
            }
        }, hour, minute, DateFormat.is24HourFormat(this));
        tpd.show();
    }

    @Override
    protected boolean isFloatingShow() {
        return false;
    }
}
