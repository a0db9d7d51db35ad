/*
 * Runs a download thread that writes the body to localPath plus ".stream", a server thread that
 * accepts connections on a free port, and one thread per player connection that replays the
 * growing file. mReceived, mTotal, mHeadersKnown, mDone and mFailed change only under mLock, each
 * change followed by notifyAll so waiting clients re-check. stop cancels the download, wakes
 * waiting clients and closes the server socket, which ends accept.
 */
package com.daltedex.deepsleep.localserver;

import com.daltedex.base.tplog.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Download-while-play: fetches remoteUrl into localPath at once and serves the bytes that have
 * arrived so far to a player over a small HTTP server on host, so playback starts before the file
 * is complete. The file gets its final name only when the whole body is saved.
 */
public class MusicDownloadAndPlayService {
    private static final String TAG = "MusicDownloadAndPlay";
    /**
     * One client is shared by every instance, with 30 s to connect and 60 s between reads.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    private final String mRemoteUrl;
    private final File mFile;
    private final File mTmpFile;
    private final Object mLock = new Object();
    private ServerSocket mServerSocket;
    private Call mCall;
    /**
     * -1 while the body length is unknown, as OkHttp reports it.
     */
    private long mTotal = -1;
    private long mReceived;
    /**
     * Set when the response headers arrive or when the download ends, so clients waiting for
     * mTotal wake in either case.
     */
    private boolean mHeadersKnown;
    private boolean mDone;
    private boolean mFailed;
    private volatile boolean mStopped;

    public interface MusicSreamInterface {
        void onServerStart(String localUrl);
    }

    private MusicDownloadAndPlayService(String remoteUrl, String localPath) {
        mRemoteUrl = remoteUrl;
        mFile = new File(localPath);
        // Bytes land here first; the rename to localPath happens only after a complete download.
        mTmpFile = new File(localPath + ".stream");
    }

    public static MusicDownloadAndPlayService startServer(String remoteUrl, String localPath, String host,
                                                          MusicSreamInterface callback) {
        final MusicDownloadAndPlayService service = new MusicDownloadAndPlayService(remoteUrl, localPath);
        // The download thread is started before the server thread, so it is already under way when
        // the callback hands out the URL; startServer returns at once.
        service.startDownload();
        new Thread(() -> service.serve(host, callback), TAG).start();
        return service;
    }

    public void stop() {
        // Set before taking the lock, so each thread woken by notifyAll below sees it.
        mStopped = true;
        synchronized (mLock) {
            if (mCall != null) {
                mCall.cancel();
            }
            mLock.notifyAll();
        }
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException ignored) {
        }
    }

    private void startDownload() {
        new Thread(() -> {
            Request request = new Request.Builder().url(mRemoteUrl).build();
            boolean ok = false;
            FileOutputStream out = null;
            try {
                synchronized (mLock) {
                    // Assigned under the lock so that a concurrent stop sees the call and can
                    // cancel it.
                    mCall = sClient.newCall(request);
                }
                Response response = mCall.execute();
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("http " + response.code());
                }
                out = new FileOutputStream(mTmpFile);
                synchronized (mLock) {
                    mTotal = body.contentLength();
                    mHeadersKnown = true;
                    mLock.notifyAll();
                }
                InputStream in = body.byteStream();
                byte[] buf = new byte[8192];
                int len;
                // mStopped is checked before each read of up to 8 KB.
                while (!mStopped && (len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    out.flush();
                    synchronized (mLock) {
                        // Raised only after write returns, so a reader that seeks below mReceived
                        // finds the bytes in the file.
                        mReceived += len;
                        mLock.notifyAll();
                    }
                }
                // Complete when not stopped and the count matches the announced length, such as
                // 5000 of 5000. A 4000-of-5000 body is a failure, and an unknown length accepts
                // whatever arrived.
                ok = !mStopped && (mTotal < 0 || mReceived == mTotal);
                body.close();
            } catch (IOException e) {
                TLog.e(TAG, "download failed: " + mRemoteUrl + " " + e.getMessage());
            } finally {
                closeQuietly(out);
            }
            if (ok) {
                // A failed rename also counts as a failed download.
                ok = mTmpFile.renameTo(mFile);
            } else {
                mTmpFile.delete();
            }
            // In the final state exactly one of mDone and mFailed is true, and mHeadersKnown is
            // forced true so clients still waiting for headers wake after an early failure.
            synchronized (mLock) {
                mDone = ok;
                mFailed = !ok;
                mHeadersKnown = true;
                mLock.notifyAll();
            }
        }, TAG + "-download").start();
    }

    private void serve(String host, MusicSreamInterface callback) {
        try {
            // Port 0 lets the system pick a free port; the backlog is 8, and the socket is bound
            // only to host's address.
            mServerSocket = new ServerSocket(0, 8, InetAddress.getByName(host));
        } catch (IOException e) {
            TLog.e(TAG, "server failed: " + e.getMessage());
            return;
        }
        String localUrl;
        try {
            localUrl = "http://" + host + ":" + mServerSocket.getLocalPort() + "/" + URLEncoder.encode(mFile.getName(), "UTF-8");
        } catch (IOException e) {
            return;
        }
        if (callback != null) {
            callback.onServerStart(localUrl);
        }
        while (!mStopped) {
            try {
                final Socket socket = mServerSocket.accept();
                new Thread(() -> handle(socket), TAG + "-client").start();
            } catch (IOException e) {
                break;
            }
        }
    }

    private void handle(Socket socket) {
        try {
            String request = readHeaders(socket.getInputStream());
            long start = parseRangeStart(request);
            long total;
            synchronized (mLock) {
                // Clients that connect before the response headers arrive wait here until mTotal
                // is known.
                while (!mHeadersKnown && !mStopped) {
                    mLock.wait();
                }
                total = mTotal;
            }
            OutputStream out = socket.getOutputStream();
            // Answers 502 when the download failed, the service stopped, or the range starts at or
            // past a known end; with total 1000, start 1000 fails.
            if (mFailed || mStopped || (total > 0 && start >= total)) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(Charset.forName("US-ASCII")));
                return;
            }
            // A range from a positive offset answers 206; "bytes=0-" or no range answers 200.
            StringBuilder head = new StringBuilder(start > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
            head.append("Content-Type: audio/mpeg\r\nAccept-Ranges: bytes\r\nConnection: close\r\n");
            // With an unknown length no Content-Length is sent, and the body ends when the
            // connection closes.
            if (total >= 0) {
                head.append("Content-Length: ").append(total - start).append("\r\n");
                if (start > 0) {
                    // Start 400 of 1000 gives "bytes 400-999/1000" with Content-Length 600.
                    head.append(String.format(Locale.US, "Content-Range: bytes %d-%d/%d\r\n", start, total - 1, total));
                }
            }
            out.write(head.append("\r\n").toString().getBytes(Charset.forName("US-ASCII")));
            streamFrom(start, out);
        } catch (IOException | InterruptedException e) {
            TLog.d(TAG, "client closed: " + e.getMessage());
        } finally {
            closeQuietly(socket);
        }
    }

    /**
     * Copies bytes from position on, waiting for the download whenever the player catches up.
     */
    private void streamFrom(long position, OutputStream out) throws IOException, InterruptedException {
        // Opens the temporary file while it exists, and the final file once it has been renamed.
        RandomAccessFile file = new RandomAccessFile(mTmpFile.exists() ? mTmpFile : mFile, "r");
        try {
            byte[] buf = new byte[8192];
            while (!mStopped) {
                long available;
                boolean finished;
                synchronized (mLock) {
                    // Sleeps until bytes beyond position exist or the download ends or stops.
                    while (mReceived <= position && !mDone && !mFailed && !mStopped) {
                        mLock.wait();
                    }
                    // With 16384 received and position 10000, 6384 bytes are available; that fits
                    // under the 8192-byte buffer and is read in one chunk.
                    available = mReceived - position;
                    finished = mDone || mFailed;
                }
                if (available <= 0) {
                    // Nothing left and the download over, or stopped, ends the response; otherwise
                    // it was a wakeup without new bytes and the loop waits again.
                    if (finished || mStopped) {
                        return;
                    }
                    continue;
                }
                file.seek(position);
                int len = file.read(buf, 0, (int) Math.min(buf.length, available));
                if (len <= 0) {
                    return;
                }
                out.write(buf, 0, len);
                position += len;
            }
        } finally {
            file.close();
        }
    }

    /**
     * Reads byte by byte until the blank line that ends the headers, or until end of stream; the
     * request body is never read.
     */
    private static String readHeaders(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            sb.append((char) c);
            if (sb.length() >= 4 && sb.lastIndexOf("\r\n\r\n") == sb.length() - 4) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Only the start of the first Range header counts: "bytes=500-999" gives 500, and a suffix
     * range "bytes=-500" fails to parse and gives 0.
     */
    private static long parseRangeStart(String request) {
        for (String line : request.split("\r\n")) {
            String lower = line.toLowerCase(Locale.US);
            if (lower.startsWith("range:") && lower.contains("bytes=")) {
                String value = lower.substring(lower.indexOf("bytes=") + 6).trim();
                int dash = value.indexOf('-');
                try {
                    return Long.parseLong(dash >= 0 ? value.substring(0, dash) : value);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
