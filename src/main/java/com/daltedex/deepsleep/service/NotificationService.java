/*
 * Shows and updates the ongoing music notification from a bound service. Callers bind with bind(),
 * take the instance from NotificationBinder.getService(), then call showMusicNotification with the
 * current play state each time it changes, or cancelMusicNotification to drop it. The notification
 * text comes from AudioDataProvider's default bean. Its play/pause button and its dismissal send
 * broadcasts to AudioReceiver, and a tap opens PlayerActivity. The banner image arrives later from
 * Glide and is drawn into the same notification id.
 */
package com.daltedex.deepsleep.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.daltedex.deepsleep.activity.PlayerActivity;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.receiver.AudioReceiver;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.utils.LanguageUtil;
import com.daltedex.module_deepsleep.R;

public class NotificationService extends Service {
    public static final String NOTIFY_CHANNEL_ID = "Music";
    /**
     * Shared by startForeground and the Glide NotificationTarget, so the late image update
     * replaces the notification already shown instead of posting a second one.
     */
    public static final int NOTIFY_ID = 1015;

    /**
     * Assigned only on Android O and above, when the channel is created.
     */
    private NotificationManager mNotificationManager;

    /**
     * The service is bound through the application context, and BIND_AUTO_CREATE creates it if it
     * is not yet running.
     */
    public static void bind(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context.getApplicationContext(), NotificationService.class);
        context.getApplicationContext().bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new NotificationBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    public void showMusicNotification(boolean playing) {
        RemoteViews rvContent = new RemoteViews(getPackageName(), R.layout.rl_audio_notification);
        Intent intent = new Intent(this, AudioReceiver.class);
        PlayerListBean.MusicsBean defaultBean = AudioDataProvider.getInstance().getDefaultBean();
        // Returns before anything is posted, so a notification already on screen stays as it was.
        if (defaultBean == null) {
            return;
        }
        rvContent.setTextViewText(R.id.tv_desc_name, defaultBean.getTitle());
        rvContent.setTextViewText(R.id.tv_title_name, LanguageUtil.getTitleTranslate(defaultBean.getTab_name()));
        // The button shows the opposite of the current state: while playing it shows pause and
        // sends the pause action.
        if (playing) {
            intent.setAction("com.deepsleep.sleep.soft.music.sounds.action_pause");
            rvContent.setImageViewResource(R.id.iv_audio_status, R.drawable.noti_icon_pause);
        } else {
            intent.setAction("com.deepsleep.sleep.soft.music.sounds.action_play");
            rvContent.setImageViewResource(R.id.iv_audio_status, R.drawable.noti_icon_resume);
        }
        // The status and cancel intents both use request code 0 but have different actions, so
        // they stay separate PendingIntents.
        PendingIntent statusPendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rvContent.setOnClickPendingIntent(R.id.btn_audio_status, statusPendingIntent);

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, NOTIFY_CHANNEL_ID);
        } else {
            // Creating a channel that already exists is allowed, so this safely runs on every
            // call.
            NotificationChannel channel = new NotificationChannel(NOTIFY_CHANNEL_ID, NOTIFY_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(this, NOTIFY_CHANNEL_ID);
        }
        Intent cancelIntent = new Intent(this, AudioReceiver.class);
        cancelIntent.setAction("com.deepsleep.sleep.soft.music.sounds.action_clear");
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent contentIntent = new Intent(this, PlayerActivity.class);
        contentIntent.putExtra("extra_music_bean", defaultBean);
        contentIntent.putExtra("need_refresh", false);
        contentIntent.putExtra("from_notification", true);
        PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Ongoing keeps the user from swiping it away, and only-alert-once stops each refresh from
        // alerting again.
        builder.setSmallIcon(R.drawable.noti_icon).setContentIntent(contentPendingIntent).setCustomContentView(rvContent).setPriority(Notification.PRIORITY_MAX).setOngoing(true).setOnlyAlertOnce(true).setDeleteIntent(cancelPendingIntent);

        Notification notify = builder.build();
        // Loads the banner image into the notification's background view
        NotificationTarget target = new NotificationTarget(this, rvContent, R.id.iv_noti_bg, notify, NOTIFY_ID);
        // The load is asynchronous, so the notification first appears without the image; the try
        // only catches errors thrown while starting the request.
        try {
            Glide.with(this).load(defaultBean.getBanner_url()).asBitmap().centerCrop().into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posts the notification under NOTIFY_ID and moves the service to the foreground.
        startForeground(NOTIFY_ID, notify);
    }

    public void cancelMusicNotification() {
        // Passing true also removes the notification, but the service stays bound.
        stopForeground(true);
    }

    /**
     * A local binder that hands back this service instance, so callers can call its methods
     * directly.
     */
    public class NotificationBinder extends Binder {
        public NotificationService getService() {
            return NotificationService.this;
        }
    }
}
