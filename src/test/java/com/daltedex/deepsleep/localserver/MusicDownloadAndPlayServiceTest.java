/*
 * Tests the local proxy that streams a remote track. startServer is given the remote URL, the file
 * to save to, a bind address and a callback that receives the local URL once the server is
 * listening. A client reading that URL must get the remote bytes, whole or from a byte offset,
 * while the same bytes end up in the target file. A failed remote fetch must answer 502 and leave
 * no file.
 */
package com.daltedex.deepsleep.localserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordabex.matrix_sleep.AppTest;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class MusicDownloadAndPlayServiceTest extends AppTest {

    @Test
    public void servesTheRemoteBytesAndRangesOnLoopbackAndKeepsTheFile() throws Exception {
        File target = new File(Files.createTempDirectory("stream").toFile(), "Moo.mp3");
        byte[] remote = Files.readAllBytes(SERVER.media("placeholder.mp3").toPath());
        AtomicReference<String> localUrl = new AtomicReference<>();

        MusicDownloadAndPlayService service = MusicDownloadAndPlayService.startServer(
                SERVER.url() + "/media/Moo.mp3", target.getPath(), "127.0.0.1", localUrl::set);
        // The local URL arrives through the callback, so the test waits for it before connecting.
        waitFor(() -> localUrl.get() != null);
        assertTrue(localUrl.get().startsWith("http://127.0.0.1:"));

        HttpURLConnection whole = (HttpURLConnection) new URL(localUrl.get()).openConnection();
        assertEquals(200, whole.getResponseCode());
        assertArrayEquals(remote, read(whole.getInputStream()));

        HttpURLConnection range = (HttpURLConnection) new URL(localUrl.get()).openConnection();
        // bytes=100- asks for everything from offset 100 to the end, so the expected answer is 206
        // Partial Content with the remote bytes from index 100 on.
        range.setRequestProperty("Range", "bytes=100-");
        assertEquals(206, range.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(remote, 100, remote.length), read(range.getInputStream()));

        // The file may be complete only after the responses are read, so its existence is polled
        // before comparing it with the whole remote body.
        waitFor(target::exists);
        assertArrayEquals(remote, Files.readAllBytes(target.toPath()));
        service.stop();
    }

    @Test
    public void aFailedDownloadAnswersAnErrorAndSavesNothing() throws Exception {
        File target = new File(Files.createTempDirectory("stream").toFile(), "none.mp3");
        AtomicReference<String> localUrl = new AtomicReference<>();

        MusicDownloadAndPlayService service = MusicDownloadAndPlayService.startServer(
                SERVER.url() + "/media/none.unknown", target.getPath(), "127.0.0.1", localUrl::set);
        waitFor(() -> localUrl.get() != null);

        // 502 Bad Gateway is the proxy's answer when the upstream fetch fails, and the target file
        // must not be created.
        assertEquals(502, ((HttpURLConnection) new URL(localUrl.get()).openConnection()).getResponseCode());
        assertFalse(target.exists());
        service.stop();
    }

    /**
     * Reads the whole stream and closes it, so each connection's body is fully consumed.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
