/*
 * Tests the deep-sleep list hosted by TPDTabActivity: its tabs, its server categories, the
 * sample.json cache, the retries after a failed load, the token it sends, late replies after
 * destroy, download listeners, the offline toast and the denied-permission toast. Several tests
 * start a local HttpServer and point ServerUrl.PROPERTY at it. restoreServer sets the property
 * back to SERVER.url() after every test. setUp deletes the cache first, so a cached list exists
 * only when a test writes one. startGranted grants storage permissions before building the
 * activity, and settle is used after a release to let background replies land on the main looper.
 */
package com.daltedex.deepsleep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.deepsleep.download.DownloadActionHelper;
import com.daltedex.deepsleep.download.DownloadHelper;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.module_deepsleep.R;
import com.daltedex.permission.checker.PermissionActivity;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.sun.net.httpserver.HttpServer;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class MainDeepsleepFragmentTest extends AppTest {
    /**
     * The Robolectric application, read fresh in setUp. Permissions are granted on it, and
     * PermissionActivity is started from it.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Without this, a list cached by an earlier test would be shown first and hide whether the
        // current test loaded anything.
        new File(DownloadActionHelper.getDownloadFile("sample.json")).delete();
    }

    @After
    public void restoreServer() {
        // A test that pointed the property at its own server stops that server at its end. Without
        // this reset, later tests would call a closed port.
        System.setProperty(ServerUrl.PROPERTY, SERVER.url());
    }

    private TPDTabActivity startGranted() {
        // Permissions are granted before the build. Without them, setup starts PermissionActivity
        // instead, as the denied-permission test shows.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.setupActivity(TPDTabActivity.class);
    }

    /**
     * Returns the text of every title row (view type 0), each followed by '|', for example "A|B|".
     * A new holder is bound for each index instead of reading attached children, so rows that are
     * not laid out are still read.
     */
    private static String titles(TPDTabActivity activity) {
        RecyclerView list = activity.findViewById(R.id.type_list_view);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) {
                RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
                list.getAdapter().bindViewHolder(holder, i);
                titles.append(((TextView) holder.itemView.findViewById(R.id.tv_vertical_title)).getText()).append('|');
            }
        }
        return titles.toString();
    }

    @Test
    public void grantedShowsTopTabsAndServerCategoriesWithMechanicalLastAndCachesTheList() {
        TPDTabActivity activity = startGranted();
        RecyclerView list = activity.findViewById(R.id.type_list_view);
        // 10 items are five title rows plus their five strips.
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        ViewGroup tabs = activity.findViewById(R.id.tab_main_layout);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab is a RelativeLayout whose label is its child at index 3. Other children of
            // the tab layout are skipped.
            if (tabs.getChildAt(i) instanceof RelativeLayout) {
                labels.append(((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(3)).getText());
            }
        }
        // The four tab labels are joined with no separator.
        assertEquals("冥想睡眠工作放松", labels.toString());
        assertEquals("帮助睡眠|大自然的声音|消除压力|唤醒清晨|缓解焦虑|", titles(activity));
        // A successful load writes the list to sample.json, the same file the cache test writes by
        // hand later.
        assertTrue(new File(DownloadActionHelper.getDownloadFile("sample.json")).isFile());
    }

    @Test
    public void cachedListShowsFirstAndAFailingServerIsRetriedThreeTimes() throws Exception {
        // Counts every request the failing server receives, whatever its path.
        AtomicInteger calls = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            calls.incrementAndGet();
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // Port 0 let the system pick a free port, so the real port is read back from the server's
        // address.
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            TPDTabActivity activity = startGranted();
            waitFor(() -> calls.get() >= 1);
            // The settle lets any request that follows at once land before the count is taken.
            // Otherwise `first` could be one too low.
            settle();
            int first = calls.get();
            // Each 2000 ms of main-looper time should bring one more request. For example, if
            // first is 1, three rounds must end at 4, no more and no fewer.
            for (int i = 0; i < 3; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
                settle();
            }
            assertEquals(first + 3, calls.get());
            RecyclerView list = activity.findViewById(R.id.type_list_view);
            // All attempts failed and there is no cache, so the list stays empty.
            assertEquals(0, list.getAdapter().getItemCount());
        } finally {
            failing.stop(0);
        }

        // The second half writes a cache with a single Natural category. It points the app at
        // loopback port 1, where nothing is expected to listen, and checks that the cached
        // category is shown.
        File cache = new File(DownloadActionHelper.getDownloadFile("sample.json"));
        try (FileWriter writer = new FileWriter(cache)) {
            writer.write("{\"msg\":\"ok\",\"error_code\":0,\"Natural\":{\"order\":0,\"show_nums\":6,\"musics\":[{\"title\":\"Birdcall\"}]}}");
        }
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:1");
        TPDTabActivity activity = startGranted();
        // No waitFor is used here, so the cached category must already be bound when setup
        // returns.
        assertEquals("大自然的声音|", titles(activity));
    }

    @Test
    public void theSignedInTokenReachesTheServerAsItIs() throws Exception {
        // The token holds '+', '/' and '=' characters, which any extra or missing URL encoding
        // would change. The test expects the part after "auth_token=" to arrive unchanged.
        PrefEssentialUtil.setKey("seattle_tp_cookie", "auth_token=Zm9v+YmFy/eg==");
        List<String> tokens = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only list requests record their _token value. Every request still gets a 500,
            // because only the query matters here.
            if (exchange.getRequestURI().getPath().endsWith("/matrix_deep_sleep_resources")) {
                tokens.add(StubServer.query(exchange).get("_token"));
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            startGranted();
            waitFor(() -> !tokens.isEmpty());
            // The first list request is checked, so retries after the 500 do not affect the
            // result.
            assertEquals("Zm9v+YmFy/eg==", tokens.get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aListArrivingAfterTheScreenIsGoneIsDropped() throws Exception {
        // The list gate keeps the list reply from being sent until the activity has been
        // destroyed. The media gate is a latch of zero, so it is open from the start.
        CountDownLatch list = new CountDownLatch(1);
        AtomicInteger held = new AtomicInteger();
        HttpServer server = heldServer(list, new CountDownLatch(0), held);
        try {
            shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            // The whole lifecycle runs to destroy before the list request is answered.
            Robolectric.buildActivity(TPDTabActivity.class).setup().pause().stop().destroy();
            // Waits until the list request is parked at the gate, so releasing it really sends the
            // reply to a screen that is gone.
            waitFor(() -> held.get() > 0);
            list.countDown();
            waitFor(() -> held.get() == 0);
            // settle runs whatever the late reply posted to the main looper. The test has no
            // assert, so it passes as long as nothing throws.
            settle();
        } finally {
            // Counting down again in finally frees a handler that is still parked if an earlier
            // step failed. countDown on a zero latch does nothing.
            list.countDown();
            server.stop(0);
        }
    }

    @Test
    public void leavingTheScreenDropsItsDownloadListenersAndLaterFailuresReachNoScreen() throws Exception {
        CountDownLatch media = new CountDownLatch(1);
        AtomicInteger held = new AtomicInteger();
        HttpServer server = heldServer(new CountDownLatch(0), media, held);
        try {
            // the first top track is already downloading when the screen loads
            DownloadHelper.get().setActionDownloadingState(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/media/Cosmo_Sound_Meditation.mp3");
            shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityController<TPDTabActivity> controller = Robolectric.buildActivity(TPDTabActivity.class).setup();
            RecyclerView list = controller.get().findViewById(R.id.type_list_view);
            waitFor(() -> list.getAdapter().getItemCount() == 10);
            // While the screen lives, it has registered listeners for its downloads.
            assertFalse(DownloadHelper.get().getActionDownloadListeners().isEmpty());
            controller.pause().stop().destroy();
            // Destroy must remove every listener the screen added.
            assertTrue(DownloadHelper.get().getActionDownloadListeners().isEmpty());

            // the downloads the screen started then fail
            waitFor(() -> held.get() > 0);
            media.countDown();
            waitFor(() -> held.get() == 0);
            settle();
        } finally {
            media.countDown();
            server.stop(0);
        }
    }

    /**
     * Serves the stub server's list once its gate opens, and fails each media file once its gate
     * opens; held counts the requests not yet answered.
     */
    private HttpServer heldServer(CountDownLatch listGate, CountDownLatch mediaGate, AtomicInteger held) throws IOException {
        // Port 0 picks a free port, and the url built from it below is what the app and the list
        // links use.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The default executor runs handlers on one thread. A request parked at a gate would then
        // stall every other request, so a cached pool is used.
        server.setExecutor(Executors.newCachedThreadPool());
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // held goes up before any wait and down only after close, so held > 0 means a request
            // is still parked or unanswered.
            held.incrementAndGet();
            try {
                if (path.endsWith("/matrix_deep_sleep_resources")) {
                    listGate.await();
                    // The stub server's music.json is wrapped in a body with result_code 2000.
                    // Every SERVER.url() in it is replaced with this server's url, so the media
                    // links in the list point back here.
                    byte[] body = ("{\"result_code\":2000,\"result\":" + SERVER.data("music.json").replace(SERVER.url(), url) + "}")
                            .getBytes(StandardCharsets.UTF_8);
                    // The declared length equals the byte length of the UTF-8 body, not its
                    // character count.
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else if (path.startsWith("/media/")) {
                    mediaGate.await();
                    exchange.sendResponseHeaders(500, -1);
                } else {
                    // Any path other than the list and media paths is answered with 404.
                    exchange.sendResponseHeaders(404, -1);
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the exchange is still closed and held still
                // decremented.
                Thread.currentThread().interrupt();
            }
            exchange.close();
            held.decrementAndGet();
        });
        server.start();
        // Activities built after this call reach this server. restoreServer sets the property
        // back.
        System.setProperty(ServerUrl.PROPERTY, url);
        return server;
    }

    /**
     * The half-second sleep in real time gives background threads time to finish. idle then runs
     * what they posted to the main looper.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(500);
        idle();
    }

    @Test
    public void offlineShowsTheNetworkHint() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting no active network at all makes the device offline before the activity is built.
        shadowOf(cm).setActiveNetworkInfo(null);
        startGranted();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mApp.getString(R.string.network_error_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedStoragePermissionAsksToOpenItByHand() {
        // Permissions are not granted here, so setup asks for them by starting PermissionActivity
        // from the application.
        Robolectric.setupActivity(TPDTabActivity.class);
        Intent request = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // Request code 1 is answered with both storage permissions denied. The idle below runs the
        // posted work that shows the toast.
        permissionActivity.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("请手动打开存储权限", ShadowToast.getTextOfLatestToast());
    }
}
