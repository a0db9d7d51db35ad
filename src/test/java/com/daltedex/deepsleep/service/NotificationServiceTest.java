/*
 * Checks the playback notification built by SleepMusicNotification through a bound
 * NotificationService. Its custom view shows the current track, its play or pause button sends the
 * matching command to AudioListenService, and tapping it opens the player for that track. The
 * service's binder is registered with the shadow application first, so binding to
 * NotificationService reaches this service instance.
 */
package com.daltedex.deepsleep.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltedex.deepsleep.CoreTest;
import com.daltedex.deepsleep.activity.PlayerActivity;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.utils.SleepMusicNotification;
import com.daltedex.module_deepsleep.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotificationServiceTest extends CoreTest {

    @Test
    public void showsTheTrackAndItsButtonDrivesThePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationService.class), service.onBind(null));
        // The first track of the Natural tab from the served list; the notification texts are
        // checked against it.
        PlayerListBean.MusicsBean bean = loadList().getTypeBeans().stream()
                .filter(t -> "Natural".equals(t.getTabName())).findFirst().get().getMusics().get(0);
        AudioDataProvider.getInstance().setNomalPlayMusicBean(bean);
        AudioDataProvider.getInstance().setServiceOn(true);

        // Only getInstance is called here; idle then runs the queued work before the notification
        // is read.
        SleepMusicNotification.getInstance(app);
        idle();

        View view = shown(service);
        assertEquals(bean.getTitle(), ((TextView) view.findViewById(R.id.tv_desc_name)).getText().toString());
        // The title view holds a fixed heading, not the track title checked on the line above.
        assertEquals("大自然的声音", ((TextView) view.findViewById(R.id.tv_title_name)).getText().toString());
        view.findViewById(R.id.btn_audio_status).performClick();
        idle();
        // While the service is marked on, the button sends BGM_PAUSE.
        assertEquals("BGM_PAUSE", nextAudioCommand(app).getAction());

        // showMusicNotification(false) redraws it in the not-playing state, so the same button now
        // asks to start sleep playback.
        SleepMusicNotification.getInstance(app).showMusicNotification(false);
        shown(service).findViewById(R.id.btn_audio_status).performClick();
        idle();
        Intent play = nextAudioCommand(app);
        assertEquals("BGM_START", play.getAction());
        assertEquals("SLEEP_PLAY", play.getStringExtra("SERVICE_PLAY_TYPE"));

        // The content PendingIntent's saved intent shows what a tap would launch without sending
        // it.
        Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(bean.getTitle(), ((PlayerListBean.MusicsBean) tap.getSerializableExtra("extra_music_bean")).getTitle());
        assertTrue(tap.getBooleanExtra("from_notification", false));
    }

    /**
     * Reads the last foreground notification, checks it was posted under NOTIFY_ID, and inflates
     * its RemoteViews into a throwaway FrameLayout so its views can be found and clicked.
     */
    private static View shown(NotificationService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(NotificationService.NOTIFY_ID, shadowOf(service).getLastForegroundNotificationId());
        return notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    /**
     * Skips started services for other classes until the next command for AudioListenService.
     */
    private static Intent nextAudioCommand(Application app) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!AudioListenService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }
}
