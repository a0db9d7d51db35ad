/*
 * Keeps one process-wide link to NotificationService and forwards show and cancel requests for the
 * music notification. Creating the instance binds the service; when the binding completes, the
 * notification is shown at once using AudioDataProvider's isServiceOn state. Until then, or after
 * a disconnect, the forwarding methods do nothing.
 */
package com.daltedex.deepsleep.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Vibrator;

import com.daltedex.deepsleep.service.NotificationService;

public class SleepMusicNotification {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile SleepMusicNotification instance;
    private NotificationService mService;
    private Context mContext;

    public static SleepMusicNotification getInstance(Context context) {
        if (instance == null) {
            synchronized (SleepMusicNotification.class) {
                if (instance == null) {
                    // The application context is kept, so the singleton does not hold on to the
                    // caller's Activity; context from later calls is ignored.
                    instance = new SleepMusicNotification(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private SleepMusicNotification(Context context) {
        mContext = context;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Field initializers such as mConnection run before this constructor body, so the
        // connection already exists when the binding starts.
        bindService();
    }

    private Vibrator mVibrator = null;

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof NotificationService.NotificationBinder) {
                mService = ((NotificationService.NotificationBinder) service).getService();
                mService.showMusicNotification(AudioDataProvider.getInstance().isServiceOn());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the service turns later show and cancel calls into no-ops and lets
            // bindService bind again.
            mService = null;
        }
    };

    private void bindService() {
        // Prevents a second binding while a service is already connected.
        if (null != mService) {
            return;
        }
        NotificationService.bind(mContext, mConnection);
    }

    private void unbindService() {
        mContext.unbindService(mConnection);
        mService = null;
    }

    public void showMusicNotification(boolean isPlaying) {
        if (null != mService) {
            mService.showMusicNotification(isPlaying);
        }
    }

    public void cancelNotification() {
        if (null != mService) {
            mService.cancelMusicNotification();
        }
    }
}
