/*
 * Checks three daily reminders each time pollingAction runs. The sleep and work-time reminders
 * open a dialog activity with different type strings, and the wake-up reminder starts an audio
 * service. Each one fires only if its preference switch is on, the current HH:mm equals its stored
 * time, and isTodayNotShow has not already marked it for today. Because the time match is to the
 * minute, a reminder is missed unless pollingAction is called during that minute.
 */
package com.daltedex.deepsleep.bbase;

import android.content.Context;
import android.util.Log;

import com.daltedex.deepsleep.ui.SMNavi;
import com.daltedex.deepsleep.utils.BgmUtils;
import com.daltedex.dialer.base.pref.PrefUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationSetPolling {
    private static final String TAG = "BBasePolling";
    private final Context mContext;

    public NotificationSetPolling(Context context) {
        // Keeps the application context, which lives as long as the process, rather than the one
        // passed in.
        mContext = context.getApplicationContext();
    }


    public void pollingAction() {
        Log.d("polling", "pollingAction...");
        if (isSleepMusicOn()) {
            String time = PrefUtil.getKeyString("Notification_Time_Sleep_Music_On", "22:00");
            if (isRightTime(time)) {
                // The mark key includes the time, so changing the reminder time lets it fire again
                // the same day.
                if (isTodayNotShow("Notification_Sleep_Music_On" + time)) {
                    showSleepMusicOn();
                }
            }
        }

        if (isWorkTimeMusicOn()) {
            String time = PrefUtil.getKeyString("Notification_Time_Work_Time_Music_On", "10:00");
            if (isRightTime(time)) {
                if (isTodayNotShow("Notification_Work_Time_Music_On" + time)) {
                    showWorkTimeMusic();
                }
            }
        }

        if (isWakeUpMusicOn()) {
            String time = PrefUtil.getKeyString("Notification_Time_Wake_Up_Music_On", "08:00");
            if (isRightTime(time)) {
                if (isTodayNotShow("Notification_Wake_Up_Music_On" + time)) {
                    showWakeUpMusic();
                }
            }
        }

    }

    private void showWakeUpMusic() {
        BgmUtils.startAudioListenService(mContext, "WAKE_UP_PLAY");
    }

    private void showWorkTimeMusic() {
        SMNavi.goSMCommonDialogActivity(mContext, "SM_WORK_DIALOG");
    }

    private void showSleepMusicOn() {
        SMNavi.goSMCommonDialogActivity(mContext, "SM_SLEEP_DIALOG");
    }

    /**
     * The sleep reminder defaults to on; the work-time and wake-up ones default to off.
     */
    public static boolean isSleepMusicOn() {
        return PrefUtil.getKeyBoolean("Notification_Sleep_Music_On", true);
    }

    /**
     * Formats now as 24-hour HH:mm in the device's time zone, so a stored 22:00 matches from
     * 22:00:00 to 22:00:59. A null time returns false.
     */
    public static boolean isRightTime(String setTime) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String curTime = format.format(new Date(System.currentTimeMillis()));
        if (setTime != null && setTime.equals(curTime)) {
            return true;
        }

        return false;
    }

    public static boolean isWorkTimeMusicOn() {
        return PrefUtil.getKeyBoolean("Notification_Work_Time_Music_On", false);
    }

    public static boolean isWakeUpMusicOn() {
        return PrefUtil.getKeyBoolean("Notification_Wake_Up_Music_On", false);
    }

    /**
     * Checks and marks in one call: when the stored date differs, it returns true and stores
     * today's yyyyMMdd under key, so the next call today returns false. The default 00000000 never
     * equals a formatted date, so an unseen key returns true.
     */
    public static boolean isTodayNotShow(String key) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String todayDateString = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        String noShowDateString = PrefUtil.getKeyString(key, "00000000");

        if (noShowDateString.equals(todayDateString)) {
            return false;
        } else {
            PrefUtil.setKey(key, todayDateString);
            return true;
        }
    }
}
