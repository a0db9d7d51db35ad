/*
 * Runs a started service whose runtime receiver opens LockScreenActivity each time the app's
 * power-connected or power-disconnected broadcast, or the system screen-off broadcast, arrives.
 * Both startService overloads do nothing while the lock screen setting is off. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
 * service.
 */
package com.daltedex.smartdialer.feeds.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.daltedex.base.tplog.TLog;

public class LockScreenService extends Service {

    /**
     * Charge status values sent under KEY_CHARGE_STATUS by LockScreenReceiver; onStartCommand does
     * not read them.
     */
    public static final int STATUS_CHARGE_IN = 0;
    public static final int STATUS_CHARGE_OUT = 1;
    public static final int STATUS_CHARGE_UNKNOWN = -1;

    static final String KEY_CHARGE_STATUS = "key_charge_status";

    /** Shows the lock screen on each action of the filter that initReceiver registers. */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LockScreenActivity.startActivity(getApplicationContext());
        }
    };

    public LockScreenService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        initReceiver();
    }

    private void initReceiver() {
        IntentFilter intentFilter = new  IntentFilter();
        intentFilter.addAction(LockScreenReceiver.ACTION_POWER_CONNECTED);
        intentFilter.addAction(LockScreenReceiver.ACTION_POWER_DISCONNECTED);
        // Screen-off is delivered only to receivers registered at runtime, which is why this
        // filter lives in a running service.
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, intentFilter);
    }


    public static void startService(Context context) {
        if (LockScreenSetting.getInstance().isLockScreenEnable()) {
            Intent intent = new Intent(context, LockScreenService.class );
            context.startService(intent);
        }
    }

    /**
     * Same as the overload above, but it also attaches the charge status extra.
     */
    public static void startService(Context context, int ConnectStatus) {
        if (LockScreenSetting.getInstance().isLockScreenEnable()) {
            Intent intent = new Intent(context, LockScreenService.class );
            intent.putExtra(KEY_CHARGE_STATUS, ConnectStatus);
            context.startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TLog.i("LockScreenConfig", "LockScreenService ---> onStartCommand" );
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onCreate and re-registers the receiver; the restart intent may be null.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops when the service ends.
        unregisterReceiver(mReceiver);
        TLog.d("LockScreenConfig", "Service onDestroy");
    }
}
