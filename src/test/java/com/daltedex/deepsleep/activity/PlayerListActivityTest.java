/*
 * Opens PlayerListActivity with a VerticalModel passed in PLAY_LIST_ITEM. The tests check the
 * localized title and description, the layout type of each row, the player intent a row click
 * sends, and the delayed finish after back. Track beans come from PlayerActivityTest.bean. A long
 * list and a one-track list test where the ad rows and the footer go.
 */
package com.daltedex.deepsleep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.utils.LanguageUtil;
import com.daltedex.deepsleep.xrecyclerview.models.VerticalModel;
import com.daltedex.module_deepsleep.R;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

public class PlayerListActivityTest extends AppTest {

    /**
     * Builds a model with tracks named "Track 0" onward and inserts an ad bean at index 3. For
     * example, 15 tracks give 16 beans.
     */
    static VerticalModel model(int tracks) {
        VerticalModel model = new VerticalModel(1);
        model.title = "Natural";
        model.datas = new ArrayList<>();
        for (int i = 0; i < tracks; i++) {
            model.datas.add(PlayerActivityTest.bean("Track " + i, false));
        }
        PlayerListBean.MusicsBean ad = PlayerActivityTest.bean("Ad", false);
        ad.setAd(true);
        // Index 3 exists only when tracks is at least 3. Otherwise add throws
        // IndexOutOfBoundsException.
        model.datas.add(3, ad);
        return model;
    }

    @Test
    public void playListShowsTracksAdsAndFooterAndOpensThePlayer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerListActivity.class)
                .putExtra("PLAY_LIST_ITEM", model(15));
        ActivityController<PlayerListActivity> controller = Robolectric.buildActivity(PlayerListActivity.class, intent).setup();
        PlayerListActivity activity = controller.get();
        assertEquals("大自然的声音", ((TextView) activity.findViewById(R.id.play_list_text)).getText().toString());
        assertEquals(LanguageUtil.getDescriptionByTitle("Natural"),
                ((TextView) activity.findViewById(R.id.description)).getText().toString());

        // 15 tracks (the ad bean is dropped), ads at 2 and 13 for a user who has not paid, the footer last
        RecyclerView list = activity.findViewById(R.id.player_list_view);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // 18 rows are the 15 tracks, two ad rows and one footer.
        assertEquals(18, adapter.getItemCount());
        // The view type of row 0 serves as the reference for every track row, so the loop checks
        // rows 0 to 16 against it or against the ad layout.
        int player = adapter.getItemViewType(0);
        for (int i = 0; i < 17; i++) {
            assertEquals("row " + i, i == 2 || i == 13 ? R.layout.adapter_material_item : player, adapter.getItemViewType(i));
        }
        assertEquals(R.layout.adapter_footer_item, adapter.getItemViewType(17));

        // a row opens the player, starting the track
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        // The row click asks the player to refresh and passes zoom info as a Parcelable.
        assertTrue(next.getBooleanExtra(PlayerActivity.NEED_REFRESH, false));
        assertNotNull(next.getParcelableExtra("extra_zoom_info"));
        assertEquals("Track 1", ((PlayerListBean.MusicsBean) next.getSerializableExtra(PlayerActivity.EXTRA_MUSIC_BEAN)).getTitle());

        // Back does not finish at once. After 1100 ms of looper time the activity is finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        PlayerActivityTest.idleFor(1100);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aPlayListOfOneTrackShowsItWithAnAdAndTheFooter() {
        VerticalModel model = new VerticalModel(1);
        model.title = "Natural";
        model.datas = new ArrayList<>();
        model.datas.add(PlayerActivityTest.bean("Track 0", false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerListActivity.class)
                .putExtra("PLAY_LIST_ITEM", model);
        ActivityController<PlayerListActivity> controller = Robolectric.buildActivity(PlayerListActivity.class, intent).setup();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) controller.get().findViewById(R.id.player_list_view)).getAdapter();
        // One track gives 3 rows: the track, an ad row at 1 and the footer at 2.
        assertEquals(3, adapter.getItemCount());
        assertEquals(R.layout.adapter_material_item, adapter.getItemViewType(1));
        assertEquals(R.layout.adapter_footer_item, adapter.getItemViewType(2));
        controller.pause().stop().destroy();
    }
}
