package com.daltedex.dialer.base.ui;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import com.tordabex.matrix_sleep.R;

public class StatusBarUtil {
    /** The app's standard status bar: its primary dark colour. */
    public static void changeStatusBarV1(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        }
    }
}
