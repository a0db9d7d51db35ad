package com.daltedex.deepsleep.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.daltedex.deepsleep.bbase.NotificationSetPolling;
import com.daltedex.module_deepsleep.R;

/**
 * Runs pollingAction every POLL_TIME ms (10 * 1000 = 10 s) on the looper of the thread that
 * created the handler, here the main thread.
 */
public class PollService extends Service {
    private static final String CHANNEL_ID = "Poll";
    private int POLL_TIME = 10 * 1000;
    private boolean isPolling = false;
    private NotificationSetPolling notificationSetPolling;
    private Runnable mPollRunnable = null;
    private Handler mPollHandler;

    /**
     * From O onward a service started this way must call startForeground soon after starting.
     * onStartCommand does that.
     */
    public static void start(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, PollService.class));
        } else {
            context.startService(new Intent(context, PollService.class));
        }
    }

    public PollService() {

    }

    @Override
    public void onCreate() {
        startPoll();
    }

    void startPoll() {
        if (mPollRunnable == null) {
            mPollRunnable = new Runnable() {
                @Override
                public void run() {
                    isPolling = true;

                    Log.d("polling", "start pollingAction..." + System.currentTimeMillis());
                    if (notificationSetPolling != null) {
                        notificationSetPolling.pollingAction();
                    }
                    // The runnable reposts itself, so a single post starts an endless chain until
                    // removeCallbacks is called.
                    mPollHandler.postDelayed(this, POLL_TIME);
                }
            };
        }
        if (mPollHandler == null) {
            mPollHandler = new Handler();
        }
        if (notificationSetPolling == null) {
            notificationSetPolling = new NotificationSetPolling(this);
        }
        // isPolling turns true only once the runnable has run, not when it is posted, so a post
        // still waiting is taken off first and only one chain runs.
        mPollHandler.removeCallbacks(this.mPollRunnable);
        mPollHandler.post(this.mPollRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startId is 1 or more, so it is a valid nonzero notification id, but the id changes on
        // every start. From O on the notification needs a channel and a small icon.
        startForeground(startId, buildForegroundNotification());
        if (!isPolling) {
            startPoll();
        }
        return START_STICKY;
    }


    private Notification buildForegroundNotification() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification.Builder(this).setSmallIcon(R.drawable.noti_icon).build();
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.ds_poll_channel_name), NotificationManager.IMPORTANCE_MIN));
        return new Notification.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.noti_icon).build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        mPollHandler.removeCallbacks(mPollRunnable);
        notificationSetPolling = null;
        mPollRunnable = null;
        mPollHandler = null;
        isPolling = false;

        // Ask for the service to be started again after it is destroyed
        Intent intent = new Intent("com.daltedex.deepsleep.service.pollservice.action_start");
        // Setting the package makes the implicit service intent explicit enough to be accepted
        // from Android 5 onward.
        intent.setPackage(getPackageName());
        startService(intent);
        super.onDestroy();
    }

}
