/*
 * Exercises SkinInfoHandler against the stub server. A skin pack is downloaded into the skinV5
 * folder, with progress polled to its end, and then installed as the active skin. A failed
 * download is checked to leave nothing behind. Before and after each test, SkinManager's singleton
 * is cleared and a new handler is made with DEFAULT_SKIN as the skin in use.
 */
package com.daltedex.smartdialer.attached;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import stub.server.SkinRoutes;

public class SkinInfoHandlerTest extends AppTest {
    private static final String BLACK = "com.daltedex.smartdialer.skin.black";
    private static final String BLACK_URL = "http://cdn.example/skin/" + BLACK + ".apk";

    private SkinInfoHandler mHandler;

    @Before
    @After
    public void resetSkinManager() throws Exception {
        Field inst = SkinManager.class.getDeclaredField("sInst");
        inst.setAccessible(true);
        inst.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The second argument is the skin treated as current, so DEFAULT_SKIN starts INSTALLED and
        // BLACK starts UNINSTALL.
        mHandler = new SkinInfoHandler(RuntimeEnvironment.getApplication(), SkinManager.DEFAULT_SKIN);
    }

    /** Polls the progress as the page does until the download ends; the last value seen. */
    private int downloadToEnd(String pkg) {
        // A one-slot array lets the lambda record the latest progress, since a lambda cannot
        // assign a local variable.
        int[] progress = new int[1];
        waitFor(() -> {
            progress[0] = mHandler.getPackageProgress(pkg);
            return !mHandler.hasDownloadingItem();
        });
        // Idling runs any work left queued on the main thread before the test reads state.
        idle();
        return progress[0];
    }

    @Test
    public void downloadsAPackIntoTheSkinFolderThenInstallsIt() {
        assertEquals(SkinInfoHandler.INSTALLED, mHandler.getPackageState(SkinManager.DEFAULT_SKIN));
        assertEquals(SkinInfoHandler.UNINSTALL, mHandler.getPackageState(BLACK));

        // The stub server's download counter is read first, so the test can check for exactly one
        // more request.
        int downloads = SkinRoutes.skinDownloads();
        // A return of 1 means a download was started, and the display name is stored in the
        // download_skin_package pref.
        assertEquals(1, mHandler.downloadPackage(BLACK, BLACK_URL, "经典酷黑"));
        assertTrue(mHandler.getDownloadingItemName().contains(BLACK));
        assertEquals("经典酷黑", PrefUtil.getKeyString("download_skin_package", null));
        // 100 is the last progress seen on success; a failed download ends at -1, as the other
        // test shows.
        assertEquals(100, downloadToEnd(BLACK));
        assertEquals(downloads + 1, SkinRoutes.skinDownloads());
        assertTrue(new File(ExternalStorage.getDirectory("skinV5"), BLACK + ".tcs").isFile());
        assertEquals(SkinInfoHandler.DOWNLOADED, mHandler.getPackageState(BLACK));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("下载完成", done.extras.getString(Notification.EXTRA_TEXT));
        // a pack that is there is not downloaded again
        assertEquals(0, mHandler.downloadPackage(BLACK, BLACK_URL, "经典酷黑"));

        mHandler.installPackage(BLACK, "经典酷黑");
        assertEquals("已启用皮肤：经典酷黑", ShadowToast.getTextOfLatestToast());
        assertEquals(BLACK, PrefUtil.getKeyString("skin", null));
        assertTrue(PrefUtil.getKeyBoolean("skin_manual_set", false));
        // Installing swaps the states: the new pack becomes INSTALLED and the default drops to
        // DOWNLOADED.
        assertEquals(SkinInfoHandler.INSTALLED, mHandler.getPackageState(BLACK));
        assertEquals(SkinInfoHandler.DOWNLOADED, mHandler.getPackageState(SkinManager.DEFAULT_SKIN));
        // The flag reads true once after an install and false on the next read, so reading it
        // clears it.
        assertTrue(mHandler.isInstallInWeb());
        assertFalse(mHandler.isInstallInWeb());
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndThePackUninstalled() {
        assertEquals(1, mHandler.downloadPackage("com.daltedex.smartdialer.skin.none",
                "http://cdn.example/skin/com.daltedex.smartdialer.skin.none.apk", "无"));
        assertEquals(-1, downloadToEnd("com.daltedex.smartdialer.skin.none"));
        File dir = ExternalStorage.getDirectory("skinV5");
        // The folder is empty afterwards, so no partial file is kept.
        assertEquals(0, dir.list().length);
        assertEquals(SkinInfoHandler.UNINSTALL, mHandler.getPackageState("com.daltedex.smartdialer.skin.none"));
    }
}
