/*
 * Drives the update screen through the update info stored in prefs before setup, since the rows
 * are already built when setup returns. It checks the rows, their content that expands on a tap,
 * and the download button's label and progress. It also checks the install intent sent after a
 * finished download, a download that ends without one, and the case with no stored info. While a
 * download runs, the other row's button is disabled, and it comes back only after one more second
 * of main-looper time.
 */
package com.daltedex.smartdialer.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.widget.UpdateProgressBar;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class AppUpdateActivityTest extends AppTest {

    /**
     * Rows are the direct children of R.id.container, built in the order of the stored array.
     */
    private static ViewGroup list(AppUpdateActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.container);
    }

    @Test
    public void listsVersions_expands_downloadsWithProgress() throws Exception {
        PrefUtil.setKey("app_updater_info", SERVER.data("settings_update.json"));
        AppUpdateActivity activity = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
        ViewGroup list = list(activity);
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("2024-03-02", ((TextView) second.findViewById(R.id.date)).getText().toString());
        LinearLayout content = (LinearLayout) second.findViewById(R.id.content);
        assertEquals(View.GONE, content.getVisibility());
        // Each content line is its key, two spaces and its text, so key 1 gives a line that begins
        // with 1 and two spaces.
        assertEquals("1  新增锁屏播放器", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("2  下载更快", ((TextView) content.getChildAt(1)).getText().toString());
        // Here the content starts collapsed, unlike the single manual entry below, and each tap on
        // the title flips it.
        second.findViewById(R.id.layout_title).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        second.findViewById(R.id.layout_title).performClick();
        assertEquals(View.GONE, content.getVisibility());

        // A row's download button is its third child, index 2.
        final UpdateProgressBar first = (UpdateProgressBar) ((ViewGroup) list.getChildAt(0)).getChildAt(2);
        final UpdateProgressBar other = (UpdateProgressBar) ((ViewGroup) second).getChildAt(2);
        assertEquals("体验新版 1.2.0", first.getText().toString());
        first.performClick();
        assertEquals("正在下载：体验新版 1.2.0", first.getText().toString());
        assertTrue(!other.isEnabled());
        // While it downloads, the label is the title with a prefix; once it reads the bare title
        // again, progress is 100 and the file is on disk.
        waitFor(() -> "体验新版 1.2.0".equals(first.getText().toString()));
        assertEquals(100, first.getProgress());
        File apk = new File(activity.getFilesDir(), "update/matrix_sleep_1.2.0.apk");
        // 256 * 1024 = 262144 bytes: the whole file was written under update/ with the version in
        // its name.
        assertEquals(256 * 1024, apk.length());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The other button is re-enabled only after a further second of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(other.isEnabled());
    }

    @Test
    public void failedDownloadGivesTheButtonBack() {
        PrefUtil.setKey("app_updater_info_manual", "[{\"version\":1,\"title\":\"v1\",\"date\":\"d\","
                + "\"url\":\"https://downloads.example/download/update/v1.apk\",\"content\":{\"1\":\"x\"}}]");
        AppUpdateActivity activity = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
        // Reading the manual key sets this flag, and with only one entry that entry's content is
        // shown expanded.
        assertTrue(PrefUtil.getKeyBoolean("app_updater_setting_manual_new", false));
        View only = list(activity).getChildAt(0);
        assertEquals(View.VISIBLE, only.findViewById(R.id.content).getVisibility());
        UpdateProgressBar action = (UpdateProgressBar) ((ViewGroup) only).getChildAt(2);
        action.performClick();
        assertTrue(!action.isEnabled());
        waitFor(() -> "v1".equals(action.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(action.isEnabled());
        // The label went back to the title, but no install intent was sent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreEntriesThanButtonsListsTheFirstTwo() {
        // Each %d fills the version, the title and the file name, so String.format(entry, 3, 3, 3)
        // gives version 3, title v3 and v3.apk.
        String entry = "{\"version\":%d,\"title\":\"v%d\",\"date\":\"d\",\"url\":\"https://downloads.example/download/update/v%d.apk\"}";
        PrefUtil.setKey("app_updater_info", "[" + String.format(entry, 3, 3, 3) + "," + String.format(entry, 2, 2, 2)
                + "," + String.format(entry, 1, 1, 1) + "]");
        AppUpdateActivity activity = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
        // Of three entries only the first two in array order get rows, so the second button reads
        // v2 and not v1.
        assertEquals(2, list(activity).getChildCount());
        assertEquals("v2", ((UpdateProgressBar) ((ViewGroup) list(activity).getChildAt(1)).getChildAt(2)).getText().toString());
    }

    @Test
    public void noInfoToastsAndFinishes() {
        // No pref is written, so setup ends with the failure toast and the activity finishing.
        ActivityController<AppUpdateActivity> controller = Robolectric.buildActivity(AppUpdateActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        assertEquals("获取更新信息失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
