/*
 * Opens the fortune-wheel page in the in-app page activity it extends, set up entirely by intent
 * extras. It also records whether it was opened from the notification.
 */
package com.daltedex.smartdialer.v6.fortunewheel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daltedex.smartdialer.touchlife.TouchLifePageActivity;
import com.daltedex.smartdialer.usage.StatRecorder;

/** The fortune wheel: its web page in the in-app browser, with the user's token. */
public class FortuneWheelActivity extends TouchLifePageActivity {
    private static final String URL = "https://cdn.example/fortunewheel/index.html";
    private static final String EXTRA_FROM_NOTIFICATION = "fortune_wheel_from_notification";

    public static void start(Activity activity, boolean fromNotification) {
        activity.startActivity(getStartIntent(activity, fromNotification));
    }

    /**
     * The extras ask the base page for the fixed URL, the user's token and no tab bar.
     * FortuneWheelNotifyManager builds its tap intent here with fromNotification set to true.
     */
    public static Intent getStartIntent(Context context, boolean fromNotification) {
        Intent intent = new Intent(context, FortuneWheelActivity.class);
        intent.putExtra(EXTRA_URL_STRING, URL);
        intent.putExtra(EXTRA_NEED_TOKEN, true);
        intent.putExtra(EXTRA_SHOW_TAB_BAR, false);
        intent.putExtra(EXTRA_FROM_NOTIFICATION, fromNotification);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to false, so any launch not marked as coming from the
        // notification is recorded as feeds.
        StatRecorder.record("path_fortune_wheel", "open_from",
                getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false) ? "notification" : "feeds");
    }
}
