/*
 * Drives MainActivity under Robolectric and checks where its clicks lead. The first test waits for
 * the home list to load. It then clicks a top tab, a title row's icon, a strip item and the
 * settings button, and checks the component and extras of each started activity. It also waits for
 * the first tab's track files to be downloaded. The second test marks the active network as
 * disconnected and expects the network hint toast. Both tests end the activity through the
 * controller's pause, stop and destroy.
 */
package com.daltedex.deepsleep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.download.DownloadActionHelper;
import com.daltedex.deepsleep.xrecyclerview.models.VerticalModel;
import com.daltedex.module_deepsleep.R;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void homeShowsTheServerListAndOpensItsScreens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.type_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Rows come in pairs of a title row and the horizontal strip under it, so the count is
        // even. For example, five categories give 10 items, as the fragment test expects.
        assertEquals(0, list.getAdapter().getItemCount() % 2);

        // the first tab opens the player with banner_top[0]
        ViewGroup tabs = activity.findViewById(R.id.tab_main_layout);
        // Only the RelativeLayout children are tabs. The fragment test reads four labels from
        // them, so the other three children are not tabs.
        assertEquals(7, tabs.getChildCount());
        tabs.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only the
        // start that came after it.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        PlayerListBean.MusicsBean bean = (PlayerListBean.MusicsBean) player.getSerializableExtra(PlayerActivity.EXTRA_MUSIC_BEAN);
        // The bean is kept for the download check at the end of the test.
        assertEquals("Cosmo冥想", bean.getTitle());

        // a title row's "more" opens the play list of the strip below it; a strip item opens the player
        list.getChildAt(0).findViewById(R.id.vertical_right_icon).performClick();
        Intent playList = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerListActivity.class.getName(), playList.getComponent().getClassName());
        assertTrue(playList.getSerializableExtra("PLAY_LIST_ITEM") instanceof VerticalModel);
        // Child 1 is the strip that belongs to title row 0, whose icon was clicked above.
        RecyclerView strip = list.getChildAt(1).findViewById(R.id.horizon_recycler_view);
        strip.getChildAt(0).findViewById(R.id.background).performClick();
        assertEquals(PlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btnSetting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the mp3 and mp4 of each top track are saved
        waitFor(() -> DownloadActionHelper.isMusicDownloaded(bean) && DownloadActionHelper.isVideoDownloaded(bean));
        controller.pause().stop().destroy();
    }

    @Test
    public void offlineShowsTheNetworkHint() {
        // The active network info is kept, but its state is set to DISCONNECTED before the
        // activity is built.
        shadowOf(((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo())
                .setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.showedToast(controller.get().getString(R.string.network_error_hint)));
        controller.pause().stop().destroy();
    }
}
