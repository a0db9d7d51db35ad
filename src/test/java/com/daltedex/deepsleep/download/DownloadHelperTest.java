/*
 * Exercises the shared DownloadHelper singleton and DownloadService against the test server. A
 * download reports progress and success to its own listener and then to every registered global
 * listener. It marks its URL as in flight until it ends and leaves the finished file under the
 * track title, with no .download temp file. A failed download reports only failure and saves
 * nothing. Each test removes its global listener, because the singleton outlives the test and
 * would otherwise keep appending to a list from an earlier test.
 */
package com.daltedex.deepsleep.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.daltedex.deepsleep.CoreTest;
import com.daltedex.deepsleep.bean.PlayerListBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadHelperTest extends CoreTest {

    @Test
    public void downloadsTheTrackAsTitleMp3WithProgressAndInFlightState() {
        PlayerListBean.MusicsBean bean = loadList().getBanner_top().getTopBeans().get(0);
        List<String> calls = new ArrayList<>();
        DownloadHelper.ActionDownloadListener global = listener(calls, "global");
        DownloadHelper.get().addActionDownloadListener(global);

        DownloadHelper.get().downloadResourcesByType(bean.getMusic_url(), bean.getTitle() + ".mp3",
                new DownloadHelper.DownloadUpdateListener() {
                    @Override
                    public void updateProgress(float value) {
                        calls.add("progress " + (int) value);
                    }

                    @Override
                    public void onSuccess() {
                        calls.add("success");
                    }

                    @Override
                    public void onFailure(Throwable reason) {
                        calls.add("failure");
                    }
                }, DownloadHelper.DOWNLOAD_TYPE_MUSIC);
        // Checked straight after the call, before any waiting, so the URL counts as in flight from
        // the moment the download is requested.
        assertTrue(DownloadHelper.get().isActionDownloading(bean.getMusic_url()));

        // Waits on the global listener because, as the last three calls show, it is told after the
        // per-call listener.
        waitFor(() -> calls.contains("global success") || calls.contains("global failure"));
        DownloadHelper.get().removeActionDownloadListener(global);
        // Reading from the end allows any number of earlier progress calls; the last three must be
        // progress 100, the per-call success, then the global success, in that order.
        assertEquals("progress 100", calls.get(calls.size() - 3));
        assertEquals("success", calls.get(calls.size() - 2));
        assertEquals("global success", calls.get(calls.size() - 1));
        assertFalse(DownloadHelper.get().isActionDownloading(bean.getMusic_url()));
        assertTrue(DownloadActionHelper.isMusicDownloaded(bean));
        // The saved file must be exactly as long as the served placeholder, so a truncated copy
        // fails here.
        assertEquals(new File(SERVER.media("placeholder.mp3").getPath()).length(),
                DownloadActionHelper.getMusicFile(bean.getTitle()).length());
        // The in-progress name is the title plus .mp3.download; its absence shows no temp file is
        // left behind after success.
        assertFalse(new File(DownloadActionHelper.getDownloadFile(bean.getTitle(), ".mp3.download")).exists());
    }

    @Test
    public void aFailedSaveTellsEveryListenerItFailed() {
        List<String> calls = new ArrayList<>();
        DownloadHelper.ActionDownloadListener global = listener(calls, "global");
        DownloadHelper.get().addActionDownloadListener(global);
        String url = SERVER.url() + "/media/missing.none";

        // A null per-call listener is accepted, so only the global listener hears the result.
        DownloadHelper.get().downloadResourcesByType(url, "missing.mp3", null, DownloadHelper.DOWNLOAD_TYPE_MUSIC);

        waitFor(() -> !calls.isEmpty());
        DownloadHelper.get().removeActionDownloadListener(global);
        // Exactly one entry: the failure reaches the global listener once and no success is
        // reported.
        assertEquals("[global failure]", calls.toString());
        assertFalse(DownloadHelper.get().isActionDownloading(url));
        assertFalse(new File(DownloadActionHelper.getDownloadFile("missing.mp3")).exists());
    }

    @Test
    public void downloadServiceSavesMusicAndVideoUnderTheTrackTitle() {
        PlayerListBean.MusicsBean bean = loadList().getBanner_top().getTopBeans().get(1);
        // DownloadService takes the URL from the action_name extra and picks music or video by the
        // intent action.
        Intent music = new Intent(DownloadService.DOWNLOAD_MUSIC_ACTION).putExtra("action_name", bean.getMusic_url());
        Intent video = new Intent(DownloadService.DOWNLOAD_VIDEO_ACTION).putExtra("action_name", bean.getVideo_url());

        Robolectric.buildIntentService(DownloadService.class, music).create().handleIntent();
        Robolectric.buildIntentService(DownloadService.class, video).create().handleIntent();

        // The test polls because the files may appear after handleIntent returns.
        waitFor(() -> DownloadActionHelper.isMusicDownloaded(bean) && DownloadActionHelper.isVideoDownloaded(bean));
        assertEquals(SERVER.media("placeholder.mp4").length(), DownloadActionHelper.getVideoFile(bean.getTitle()).length());

        // an intent without an action is a video download
        PlayerListBean.MusicsBean other = loadList().getBanner_top().getTopBeans().get(2);
        Robolectric.buildIntentService(DownloadService.class, new Intent().putExtra("action_name", other.getVideo_url()))
                .create().handleIntent();
        waitFor(() -> DownloadActionHelper.isVideoDownloaded(other));
    }

    @Test
    public void downloadsSaveOnOneReusedPool() {
        List<PlayerListBean.MusicsBean> beans = loadList().getBanner_top().getTopBeans();
        List<String> calls = new ArrayList<>();
        DownloadHelper.ActionDownloadListener global = listener(calls, "global");
        DownloadHelper.get().addActionDownloadListener(global);
        // Snapshot of the pools alive before the downloads, so only pools created by these three
        // downloads are counted.
        Set<String> before = pools();
        for (int i = 0; i < 3; i++) {
            DownloadHelper.get().downloadResourcesByType(beans.get(i).getMusic_url(), beans.get(i).getTitle() + ".mp3",
                    null, DownloadHelper.DOWNLOAD_TYPE_MUSIC);
            // done is an effectively final copy of the count for the lambda; each download must
            // report before the next starts, so the three run one after another.
            int done = i + 1;
            waitFor(() -> calls.size() == done);
        }
        DownloadHelper.get().removeActionDownloadListener(global);
        assertEquals("[global success, global success, global success]", calls.toString());
        Set<String> added = pools();
        added.removeAll(before);
        // Three sequential downloads may add at most one new executor pool, which shows a pool is
        // kept and reused rather than made per download.
        assertTrue("new pools " + added, added.size() <= 1);
    }

    /** The numbers of the thread pools that have a live thread. */
    private static Set<String> pools() {
        Set<String> pools = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Executors' default thread factory names threads pool-N-thread-M; N identifies the
            // pool, so collecting it counts distinct pools, not threads.
            Matcher matcher = Pattern.compile("pool-(\\d+)-thread-\\d+").matcher(thread.getName());
            if (matcher.matches()) {
                pools.add(matcher.group(1));
            }
        }
        return pools;
    }

    /**
     * Builds a global listener that appends its name plus success or failure, so the list records
     * both which listener ran and in what order.
     */
    private static DownloadHelper.ActionDownloadListener listener(List<String> calls, String name) {
        return new DownloadHelper.ActionDownloadListener() {
            @Override
            public void onSuccess() {
                calls.add(name + " success");
            }

            @Override
            public void onFailure() {
                calls.add(name + " failure");
            }
        };
    }
}
