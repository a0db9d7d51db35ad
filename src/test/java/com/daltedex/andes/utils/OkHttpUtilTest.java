/*
 * Tests OkHttpUtil's file downloads against the shared test SERVER and a local server that cuts
 * its response short. They check that an async download reports progress and writes the exact
 * bytes, that the sync call returns true or false by outcome, that failed downloads leave no file,
 * and that being offline makes both calls return false.
 */
package com.daltedex.andes.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class OkHttpUtilTest extends AppTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final File mDest = new File(mContext.getFilesDir(), "song.mp3");

    @Test
    public void asyncDownloadWritesTheFileWithProgress() throws Exception {
        byte[] expected = Files.readAllBytes(SERVER.media("placeholder.mp3").toPath());
        // A thread-safe list, since the progress callback runs on another thread while the test
        // thread reads it.
        List<long[]> updates = new CopyOnWriteArrayList<>();
        assertTrue(OkHttpUtil.downLoadFileAsync(SERVER.url() + "/media/song.mp3", mDest.getPath(),
                (read, length, done) -> updates.add(new long[]{read, length, done ? 1 : 0})));
        // Waits for both the done flag and the full file length, not only for the last callback.
        waitFor(() -> !updates.isEmpty() && updates.get(updates.size() - 1)[2] == 1 && mDest.length() == expected.length);
        long[] last = updates.get(updates.size() - 1);
        assertEquals(expected.length, last[0]);
        assertEquals(expected.length, last[1]);
        assertArrayEquals(expected, Files.readAllBytes(mDest.toPath()));
    }

    @Test
    public void syncDownloadReportsMissingFileAndBadUrl() throws Exception {
        assertTrue(OkHttpUtil.downLoadFileSync(SERVER.url() + "/media/cover.png", mDest.getPath()));
        assertEquals(SERVER.media("placeholder.png").length(), mDest.length());
        mDest.delete();
        assertFalse(OkHttpUtil.downLoadFileSync(SERVER.url() + "/media/none.xyz", mDest.getPath()));
        assertFalse(mDest.exists());
        // A malformed URL and, below, a null URL both give false straight away; the async call
        // also accepts a null callback.
        assertFalse(OkHttpUtil.downLoadFileSync("not a url", mDest.getPath()));
        assertFalse(OkHttpUtil.downLoadFileAsync(null, mDest.getPath(), null));
    }

    @Test
    public void asyncDownloadLeavesNoFileForAMissingFileOrADroppedConnection() throws Exception {
        // Port 0 lets the system choose a free port.
        HttpServer dropping = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        dropping.createContext("/", exchange -> {
            // Announces 100000 bytes but sends 1024 and closes, so the client sees the connection
            // drop mid-body.
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        dropping.start();
        File partial = new File(mContext.getFilesDir(), "partial.mp3");
        try {
            // Returns true here although the file is missing, so async failures show only in the
            // files left behind.
            assertTrue(OkHttpUtil.downLoadFileAsync(SERVER.url() + "/media/none.xyz", mDest.getPath(), null));
            assertTrue(OkHttpUtil.downLoadFileAsync("http://127.0.0.1:" + dropping.getAddress().getPort() + "/song.mp3",
                    partial.getPath(), null));
            // Reads the private static defaultClient by reflection to reach its dispatcher;
            // renaming that field breaks this test.
            Field client = OkHttpUtil.class.getDeclaredField("defaultClient");
            client.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) client.get(null)).dispatcher();
            // When no call is running, both downloads have ended, so the file checks below see
            // their final state.
            waitFor(() -> dispatcher.runningCallsCount() == 0);
        } finally {
            dropping.stop(0);
        }
        assertFalse(mDest.exists());
        assertFalse(partial.exists());
    }

    @Test
    public void offlineIsReported() {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(OkHttpUtil.downLoadFileAsync(SERVER.url() + "/media/song.mp3", mDest.getPath(), null));
        assertFalse(OkHttpUtil.downLoadFileSync(SERVER.url() + "/media/song.mp3", mDest.getPath()));
        assertFalse(mDest.exists());
    }
}
