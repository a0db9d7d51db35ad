/*
 * Opens the skin selector on its web-skin tab with two skin packs placed in the skin folder. It
 * checks the listed rows and their states, and that picking a pack stores it in the "skin" pref
 * and recolours through SkinManager. It also checks what back does with and without a change.
 * SkinManager is a static singleton, so it is cleared before and after each test so that it loads
 * the pref and folder afresh.
 */
package com.daltedex.smartdialer.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SkinSelectorTest extends AppTest {
    /**
     * Package name of a pack, used both as the pref value for the active skin and as the base of
     * the pack's file name.
     */
    private static final String BLACK = "com.daltedex.smartdialer.skin.black";

    /** A fresh SkinManager, the skin packs of the server in the skin folder. */
    @Before
    public void setUp() throws Exception {
        resetSkinManager();
        // Storage must read as mounted before the skin folder is looked up and written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String pack : new String[]{BLACK, "com.daltedex.smartdialer.skin.pink"}) {
            // Each server .apk is saved under the .tcs extension the skin folder uses.
            // REPLACE_EXISTING stops Files.copy from failing on a file left by an earlier run.
            Files.copy(SERVER.media("skin/" + pack + ".apk").toPath(),
                    new File(ExternalStorage.getDirectory(SkinManager.SKIN_DIR), pack + ".tcs").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @After
    public void resetSkinManager() throws Exception {
        // Nulling the private sInst field makes the next getInst build a new SkinManager.
        Field inst = SkinManager.class.getDeclaredField("sInst");
        inst.setAccessible(true);
        inst.set(null, null);
    }

    private static ActivityController<SkinSelector> open() {
        ActivityController<SkinSelector> controller = Robolectric.buildActivity(SkinSelector.class,
                new Intent().putExtra(SkinSelector.START_TAB, SkinSelector.TAB_WEB_SKIN)).setup();
        // Idling lets queued main-thread work that fills the list run before the test reads it.
        idle();
        return controller;
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void choosingASkinAppliesAndKeepsItThenBackRestartsTheStartupScreen() {
        SkinSelector activity = open().get();
        ListView list = activity.findViewById(R.id.skin_local_list);
        // The list shows the built-in skin first and then the two packs, three rows in all.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("默认皮肤", rowText(list, 0, R.id.skin_name));
        assertEquals("使用中", rowText(list, 0, R.id.skin_state));
        assertEquals("经典酷黑", rowText(list, 1, R.id.skin_name));
        assertEquals("粉红少女", rowText(list, 2, R.id.skin_name));
        assertEquals("需要更新", rowText(list, 2, R.id.skin_state));

        list.getChildAt(1).performClick();
        idle();
        assertEquals(BLACK, PrefUtil.getKeyString("skin", null));
        // The colour is now read from the black pack, not from the app's own resources.
        assertEquals(0xFF212121, SkinManager.getInst().getColor(R.color.light_blue_500));
        assertEquals("使用中", rowText(list, 1, R.id.skin_state));

        activity.findViewById(R.id.funcbar_back).performClick();
        // Back after a change restarts the tab activity with CLEAR_TOP and returns RESULT_OK.
        Intent startup = shadowOf(activity).getNextStartedActivity();
        assertEquals(TPDTabActivity.class.getName(), startup.getComponent().getClassName());
        assertTrue((startup.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theKeptSkinIsAppliedOnEntryAndBackWithoutChangeJustCloses() {
        PrefUtil.setKey("skin", BLACK);
        SkinSelector activity = open().get();
        ListView list = activity.findViewById(R.id.skin_local_list);
        assertEquals("使用中", rowText(list, 1, R.id.skin_state));
        assertEquals(0xFF212121, SkinManager.getInst().getColor(R.color.light_blue_500));
        // the colours a pack has not fall back to the built-in skin
        assertEquals(activity.getResources().getColor(R.color.gesture_color), SkinManager.getInst().getColor(R.color.gesture_color));

        activity.onBackPressed();
        // Nothing changed, so back only finishes: no activity starts and the result is not
        // RESULT_OK.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMissingKeptSkinFallsBackToTheBuiltInOne() {
        PrefUtil.setKey("skin", "com.daltedex.smartdialer.skin.gone");
        SkinSelector activity = open().get();
        // The missing pack is replaced in the pref by DEFAULT_SKIN, and colours come from the
        // app's resources.
        assertEquals(SkinManager.DEFAULT_SKIN, PrefUtil.getKeyString("skin", null));
        assertEquals(activity.getResources().getColor(R.color.light_blue_500), SkinManager.getInst().getColor(R.color.light_blue_500));
    }
}
