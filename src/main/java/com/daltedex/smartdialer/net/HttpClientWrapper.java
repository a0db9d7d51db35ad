package com.daltedex.smartdialer.net;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.ServerUrl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One blocking request, built step by step: host, port, api path, method (0 GET, 1 POST) and
 * message (GET: appended to the path as query; POST: the JSON body). send() returns null when
 * the server cannot be reached.
 */
public class HttpClientWrapper {
    private static final String TAG = "HttpClientWrapper";
    private static final int METHOD_POST = 1;
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient sClient = new OkHttpClient();

    private final int mRequestId;
    private String mHost;
    private int mPort = -1;
    private String mApi = "";
    private int mMethod;
    private String mMessage;
    private long mConnectTimeoutMs = 10000;
    private long mReadTimeoutMs = 10000;
    private long mWriteTimeoutMs = 10000;
    private boolean mGzipRequest;
    private boolean mLogNetwork;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    /**
     * @param requestId shown in the log lines of this request; -1 for none
     */
    public HttpClientWrapper(int requestId) {
        mRequestId = requestId;
    }

    public HttpClientWrapper host(String host) {
        mHost = host;
        return this;
    }

    public HttpClientWrapper port(int port) {
        mPort = port;
        return this;
    }

    public HttpClientWrapper api(String api) {
        mApi = api;
        return this;
    }

    public HttpClientWrapper requestMethod(int method) {
        mMethod = method;
        return this;
    }

    public HttpClientWrapper message(String message) {
        mMessage = message;
        return this;
    }

    public HttpClientWrapper timeOut(long time, TimeUnit unit) {
        mConnectTimeoutMs = mReadTimeoutMs = mWriteTimeoutMs = unit.toMillis(time);
        return this;
    }

    public HttpClientWrapper connectTimeOut(long time, TimeUnit unit) {
        mConnectTimeoutMs = unit.toMillis(time);
        return this;
    }

    public HttpClientWrapper readTimeOut(long time, TimeUnit unit) {
        mReadTimeoutMs = unit.toMillis(time);
        return this;
    }

    /**
     * Lets a POST body go out gzip-compressed (Content-Encoding: gzip).
     */
    public HttpClientWrapper allowRequestGzip(boolean allow) {
        mGzipRequest = allow;
        return this;
    }

    public HttpClientWrapper addRequestHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    /**
     * Logs each request as it goes on the wire, with its status and time taken.
     */
    public HttpClientWrapper addNetworkInterceptor() {
        mLogNetwork = true;
        return this;
    }

    public NativeHttpResponse send() {
        String url = ServerUrl.of((mPort == 443 ? "https://" : "http://") + mHost + (mPort > 0 ? ":" + mPort : "") + mApi
                + (mMethod != METHOD_POST && mMessage != null ? mMessage : ""));
        OkHttpClient.Builder clientBuilder = sClient.newBuilder()
                .connectTimeout(mConnectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(mReadTimeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(mWriteTimeoutMs, TimeUnit.MILLISECONDS);
        if (mLogNetwork) {
            clientBuilder.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    long start = System.currentTimeMillis();
                    Response response = chain.proceed(chain.request());
                    TLog.d(TAG, "[%d] %s %s -> %d in %d ms", mRequestId, chain.request().method(), chain.request().url(),
                            response.code(), System.currentTimeMillis() - start);
                    return response;
                }
            });
        }
        try {
            Request.Builder builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                builder.header(header.getKey(), header.getValue() == null ? "" : header.getValue());
            }
            if (mMethod == METHOD_POST) {
                byte[] content = (mMessage == null ? "" : mMessage).getBytes(StandardCharsets.UTF_8);
                if (mGzipRequest) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    GZIPOutputStream gzip = new GZIPOutputStream(out);
                    gzip.write(content);
                    gzip.close();
                    content = out.toByteArray();
                    builder.header("Content-Encoding", "gzip");
                }
                builder.post(RequestBody.create(MEDIA_TYPE_JSON, content));
            }
            Response response = clientBuilder.build().newCall(builder.build()).execute();
            try {
                return new NativeHttpResponse(response.code(), response.body().string());
            } finally {
                response.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            TLog.e(TAG, "[%d] %s failed: %s", mRequestId, url, e);
            return null;
        }
    }
}
