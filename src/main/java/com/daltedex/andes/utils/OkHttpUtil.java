/*
 * Keeps one shared OkHttp client and uses it to download a URL into a file, either queued in the
 * background with progress reports or blocking until done. It also builds a user agent that can be
 * sent as a header, and reads an auth token out of a stored cookie string. setProxy swaps the
 * shared client for one that routes through the HTTP proxy. Only requests made after that swap use
 * the proxy. The background download builds a per-call client whose network interceptor wraps the
 * body in ProgressResponseBody, so reading the body drives the listener.
 */
package com.daltedex.andes.utils;

import android.webkit.WebView;

import com.daltedex.smartdialer.TPApplication;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.looop.SockAddr;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.telecom.looop.ProxyProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";
    /**
     * Fallback returned by getUserAgent when a WebView cannot be created to ask for its own user
     * agent.
     */
    private static final String DEFUALT_WEBVIEW_USER_AGENT = "Mozilla/5.0 (Linux; Android 5.0.2; NX511J Build/LRX22G; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.121 Mobile Safari/537.36";

    /**
     * Each download reads this field when it is called, so a client swapped in later by setProxy
     * does not affect calls already made.
     */
    private static OkHttpClient defaultClient = new OkHttpClient.Builder().build();

    /**
     * With no proxy configured, the client is left as it is; a second call builds on the current
     * client, so the latest proxy wins.
     */
    public static void setProxy() {
        SockAddr httpProxy = ProxyProvider.getHttpProxy();
        if (httpProxy != null) {
            defaultClient = defaultClient.newBuilder()
                    .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(httpProxy.ip, httpProxy.port)))
                    .build();
        }
    }

    /**
     * Returns true as soon as the call is queued, not when the file is written; false means no
     * network or a URL the request builder rejected.
     */
    public static boolean downLoadFileAsync(final String url, final String destFilePath,
                                            final ProgressListener listener) {
        if (!NetworkUtil.isNetworkAvailable()) {
            return false;
        }

        final Request request;
        try {
            // The builder throws for a URL it cannot parse, and catching here turns that into a
            // false return instead of a crash.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            TLog.e(TAG, e.getMessage());
            return false;
        }
        // As a network interceptor it wraps the body of the response from the network, so the
        // listener is fed by the copy loop in onResponse below.
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originResponse = chain.proceed(chain.request());
                return originResponse.newBuilder().body(new ProgressResponseBody(originResponse.body(), listener)).build();
            }
        };
        // The interceptor lives only on this derived client, so sync downloads and other users of
        // defaultClient report no progress.
        OkHttpClient client = defaultClient.newBuilder().addNetworkInterceptor(interceptor).build();
        Call call = client.newCall(request);
        // The outcome shows only through the listener and the written file. Failures are only
        // logged; an error status writes nothing, and a copy that fails part way is deleted.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                TLog.e(TAG, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                // Copies in chunks of up to 1024 bytes; each read pulls through the counting
                // source, so the listener sees a running total and gets done=true on the read that
                // returns -1.
                byte[] buffer = new byte[1024];
                int len;
                InputStream is = response.body().byteStream();
                File file = new File(destFilePath);
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    TLog.printStackTrace(e);
                    // Removes the partly written file so a broken copy is not left at the
                    // destination path.
                    file.delete();
                } finally {
                    response.close();
                }
            }
        });
        return true;
    }

    /**
     * Blocks until the whole body is written. Returns true only when the server answers with a
     * success status and the copy finishes without an IOException.
     */
    public static boolean downLoadFileSync(final String url, final String destFilePath) {
        if (!NetworkUtil.isNetworkAvailable()) {
            return false;
        }

        final Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            TLog.e(TAG, e.getMessage());
            return false;
        }
        // Uses the shared client directly, so no progress is reported here.
        Call call = defaultClient.newCall(request);
        // try-with-resources closes the response on every path, including the early false for an
        // error status.
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            byte[] buffer = new byte[1024];
            int len;
            InputStream is = response.body().byteStream();
            File file = new File(destFilePath);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                fos.close();
            }
            is.close();
            return true;
        } catch (IOException e) {
            TLog.printStackTrace(e);
        }
        return false;
    }

    /**
     * bytesRead is the running total so far; contentLength comes from the body and is -1 when the
     * server did not give a length.
     */
    public interface ProgressListener {
        void update(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Passes type and length through unchanged and counts the bytes read from the wrapped body for
     * the listener.
     */
    private static class ProgressResponseBody extends ResponseBody {

        private final ResponseBody responseBody;
        private final ProgressListener progressListener;
        /**
         * Built once in source() and reused, so every reader shares one counting source and the
         * running total is not reset.
         */
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(source(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source source(Source source) {
            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // Adds 0 at end of stream (-1). Example: reads of 8192, 8192 and 1000 bytes,
                    // then -1, report 8192, 16384 and 17384, then 17384 with done=true.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    if (progressListener != null) {
                        progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                    }
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Takes the WebView's user agent if one can be created, otherwise the constant. Then it keeps
     * only printable ASCII (0x20 to 0x7E), so the value passes OkHttp's header check: a tab or an
     * accented letter is dropped.
     */
    public static String getUserAgent() {
        String userAgent = DEFUALT_WEBVIEW_USER_AGENT;
        try {
            userAgent = new WebView(TPApplication.getAppContext()).getSettings().getUserAgentString();
        }catch (Exception e){
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c > 0x1f && c < 0x7f) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Example: a cookie of "a=1; auth_token=xyz; b=2" gives start just past "auth_token=", end at
     * the next ';', and returns "xyz"; if the token is the last pair, end is the string length.
     * Returns "" when the pref is null or has no token.
     */
    public static String getAuthToken() {
        String cookie = PrefEssentialUtil.getKeyString("seattle_tp_cookie", "");
        if (cookie == null) {
            return "";
        }
        final String AUTH_TOKEN = "auth_token=";
        int start = cookie.indexOf(AUTH_TOKEN);
        if (start < 0) {
            return "";
        }
        start += AUTH_TOKEN.length();
        int end = cookie.indexOf(";", start);
        if (end < 0) {
            end = cookie.length();
        }
        return cookie.substring(start, end);
    }
}
