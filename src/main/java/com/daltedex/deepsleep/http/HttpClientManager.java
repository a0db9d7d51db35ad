/*
 * Owns one OkHttpClient with a 10 second connect timeout and 5 second read and write timeouts, and
 * builds and sends requests with it. The blocking get, post, delete and patch methods execute on
 * the caller's thread. Their Async forms enqueue the request with the given OkHttp Callback
 * instead. Both kinds go through buildRequest, which builds the URL and headers with
 * makeRequestBuilder and wrapUrl and then sets the HTTP method. createRequestBuilder and
 * executeAsync let callers build a request and send it in separate steps.
 */
package com.daltedex.deepsleep.http;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientManager {

    /**
     * The JVM initializes Holder on the first getInstance call, so the shared instance is created
     * once, at that point.
     */
    private static class Holder {
        private static HttpClientManager sInstance = new HttpClientManager();
    }

    public static HttpClientManager getInstance() {
        return HttpClientManager.Holder.sInstance;
    }

    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Codes dispatched on in buildRequest; PUT and HEAD have no wrapper method here but can be
     * passed to buildRequest directly.
     */
    private static final int HTTP_METHOD_GET = 0;
    private static final int HTTP_METHOD_POST = 1;
    private static final int HTTP_METHOD_PUT = 2;
    private static final int HTTP_METHOD_PATCH = 3;
    private static final int HTTP_METHOD_DELETE = 4;
    private static final int HTTP_METHOD_HEAD = 5;

    private OkHttpClient mHttpClient;

    /**
     * Each instance built with this constructor has its own client, separate from the one behind
     * getInstance.
     */
    public HttpClientManager() {
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(5L, TimeUnit.SECONDS)
                .writeTimeout(5L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Blocks the calling thread until the response arrives, and the returned Response belongs to
     * the caller.
     */
    public Response get(String path, Map<String, Object> queries, Map<String, String> headers) throws IOException {
        Request request = buildRequest(HTTP_METHOD_GET, path, queries, headers);
        Call call = mHttpClient.newCall(request);

        return call.execute();
    }

    public void getAsync(String path, Map<String, Object> queries, Map<String, String> headers, Callback callback) {
        Request request = buildRequest(HTTP_METHOD_GET, path, queries, headers);
        checkParamNotNull(callback);
        Call call = mHttpClient.newCall(request);
        call.enqueue(callback);
    }

    public Response post(String path, Map<String, Object> queries, Map<String, String> headers, RequestBody body) throws IOException {
        // A null body fails here with IllegalArgumentException before any request is built.
        checkParamNotNull(body);
        Request request = buildRequest(HTTP_METHOD_POST, path, queries, headers, body);
        Call call = mHttpClient.newCall(request);

        return call.execute();
    }

    public void postAsync(String path, Map<String, Object> queries, Map<String, String> headers, RequestBody body, Callback callback) {
        checkParamNotNull(body);
        checkParamNotNull(callback);
        Request request = buildRequest(HTTP_METHOD_POST, path, queries, headers, body);
        Call call = mHttpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * No body check, because buildRequest uses a bodiless DELETE when body is null.
     */
    public Response delete(String path, Map<String, Object> queries, Map<String, String> headers, RequestBody body) throws IOException {
        Request request = buildRequest(HTTP_METHOD_DELETE, path, queries, headers, body);
        Call call = mHttpClient.newCall(request);

        return call.execute();
    }

    public void deleteAsync(String path, Map<String, Object> queries, Map<String, String> headers, RequestBody body,
                            Callback callback) {
        checkParamNotNull(callback);
        Request request = buildRequest(HTTP_METHOD_DELETE, path, queries, headers, body);
        Call call = mHttpClient.newCall(request);
        call.enqueue(callback);
    }

    public Response patch(String path, Map<String, Object> queries, Map<String, String> headers, RequestBody body) throws IOException {
        checkParamNotNull(body);
        Request request = buildRequest(HTTP_METHOD_PATCH, path, queries, headers, body);
        Call call = mHttpClient.newCall(request);

        return call.execute();
    }

    public void patchAsync(String path, Map<String, Object> queries, Map<String, String> headers, RequestBody body,
                           Callback callback) {
        checkParamNotNull(body);
        checkParamNotNull(callback);
        Request request = buildRequest(HTTP_METHOD_PATCH, path, queries, headers, body);
        Call call = mHttpClient.newCall(request);
        call.enqueue(callback);
    }

    public RequestBody createJsonBody(String json) {
        // The charset comes from MEDIA_TYPE_JSON, so the string is encoded as UTF-8.
        return RequestBody.create(MEDIA_TYPE_JSON, json);
    }

    /**
     * Overload with no body, used by the GET methods.
     */
    private Request buildRequest(int httpType, String baseUrl, Map<String, Object> queries, Map<String, String> headers) {
        return buildRequest(httpType, baseUrl, queries, headers, null);
    }

    /**
     * An unknown method code throws IllegalArgumentException. OkHttp also rejects a null body for
     * POST, PUT and PATCH, so only GET, HEAD and DELETE work without one.
     */
    public Request buildRequest(int httpType, String url, Map<String, Object> queries, Map<String, String> headers,
                           RequestBody body) {
        Request.Builder builder = makeRequestBuilder(url, queries, headers);
        switch (httpType) {
            case HTTP_METHOD_GET:
                builder.get();
                break;
            case HTTP_METHOD_HEAD:
                builder.head();
                break;
            case HTTP_METHOD_POST:
                builder.post(body);
                break;
            case HTTP_METHOD_PUT:
                builder.put(body);
                break;
            case HTTP_METHOD_DELETE:
                if (body != null) {
                    builder.delete(body);
                } else {
                    builder.delete();
                }
                break;
            case HTTP_METHOD_PATCH:
                builder.patch(body);
                break;
            default:
                throw new IllegalArgumentException("http method type unsupported: " + httpType);
        }

        return builder.build();
    }

    /**
     * Adds no headers and sets no method, and logs the full URL, query values included.
     */
    public Request.Builder createRequestBuilder(String url, Map<String, Object> queries) {
        Request.Builder builder = new Request.Builder();
        String wrapUrl = wrapUrl(url, queries);
        Log.i("HttpClientManager", "url is:" + wrapUrl);
        builder.url(wrapUrl);
        return builder;
    }

    /**
     * Sends a prebuilt request unchanged, with no null checks on req or callback.
     */
    public void executeAsync(Request req, Callback callback) {
        Call call = mHttpClient.newCall(req);
        call.enqueue(callback);
    }

    private Request.Builder makeRequestBuilder(String baseUrl, Map<String, Object> queries, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        // GET is set only as a default; buildRequest then sets the real method.
        builder.get()
                .url(wrapUrl(baseUrl, queries));
        // A null header map adds nothing, and addHeader keeps any header already present under the
        // same name instead of replacing it.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        return builder;
    }

    private String wrapUrl(String baseUrl, Map<String, Object> queries) {
        // A null base becomes "", so the result may be just the query string.
        if (baseUrl == null) {
            baseUrl = "";
        }
        String newUrl = baseUrl;

        // Entries with an empty key or a null value are skipped, and values use their toString
        // form, URL-encoded. Example: "path" with {k=1, ""=x, n=null, m="z+"} gives
        // "path?k=1&m=z%2B", in the map's iteration order. An empty map, or one where every entry
        // is skipped, leaves baseUrl unchanged.
        if (queries != null) {
            StringBuilder params = new StringBuilder();
            boolean isFirstParam = true;
            for (Map.Entry<String, Object> entry : queries.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                if (TextUtils.isEmpty(key) || val == null) {
                    continue;
                }
                if (isFirstParam) {
                    params.append("?");
                    isFirstParam = false;
                } else {
                    params.append("&");
                }
                params.append(key).append("=").append(Uri.encode(String.valueOf(val)));
            }

            newUrl = baseUrl.concat(params.toString());
        }

        return newUrl;
    }

    /**
     * Turns a null argument into IllegalArgumentException with a fixed message.
     */
    private void checkParamNotNull(Object param) {
        if (param == null) {
            throw new IllegalArgumentException("param couldn't be null");
        }
    }

    /**
     * Exposes the underlying client so subclasses can issue calls directly.
     */
    protected OkHttpClient getHttpClient() {
        return mHttpClient;
    }
}
