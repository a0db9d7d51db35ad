package com.daltedex.smartdialer;

import android.app.Application;
import android.content.Context;

import com.daltedex.deepsleep.DeepSleepEntry;

public class TPApplication extends Application {
    private static Context sContext;

    public static Context getAppContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        DeepSleepEntry.init(new DeepSleepEntry.IAdapter() {
            @Override
            public Context getAppContext() {
                return sContext;
            }
        });
    }
}
