package com.daltedex.deepsleep.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.e;
import okhttp3.f;
import okhttp3.u;
import okhttp3.w;
import okhttp3.y;
import okhttp3.z;

public class HttpClientManager {

    private static class Holder {
        /**
         * The holder defers creating the instance until the first getInstance call; JVM class
         * initialization makes that creation happen once.
         */
        private static HttpClientManager sInstance = new HttpClientManager();
    }

    public static HttpClientManager getInstance() {
        return HttpClientManager.Holder.sInstance;
    }

    public static final u MEDIA_TYPE_JSON = u.a("application/json; charset=utf-8");

    /**
     * Method codes for buildRequest. PUT and HEAD are reachable only by calling the public
     * buildRequest directly.
     */
    private static final int HTTP_METHOD_GET = 0;
    private static final int HTTP_METHOD_POST = 1;
    private static final int HTTP_METHOD_PUT = 2;
    private static final int HTTP_METHOD_PATCH = 3;
    private static final int HTTP_METHOD_DELETE = 4;
    private static final int HTTP_METHOD_HEAD = 5;

    private w mHttpClient;

    public HttpClientManager() {
        mHttpClient = new w.a()
                .a(10L, TimeUnit.SECONDS)
                .b(5L, TimeUnit.SECONDS)
                .c(5L, TimeUnit.SECONDS)
                .a();
    }

    public aa get(String path, Map<String, Object> queries, Map<String, String> headers) throws IOException {
        y request = buildRequest(HTTP_METHOD_GET, path, queries, headers);
        e call = mHttpClient.a(request);

        // IOException from the call propagates to the caller.
        return call.b();
    }

    public void getAsync(String path, Map<String, Object> queries, Map<String, String> headers, f callback) {
        y request = buildRequest(HTTP_METHOD_GET, path, queries, headers);
        // A null callback throws IllegalArgumentException before any call is made.
        checkParamNotNull(callback);
        e call = mHttpClient.a(request);
        call.a(callback);
    }

    public aa post(String path, Map<String, Object> queries, Map<String, String> headers, z body) throws IOException {
        // post, patch and their async forms reject a null body; delete and deleteAsync accept one.
        checkParamNotNull(body);
        y request = buildRequest(HTTP_METHOD_POST, path, queries, headers, body);
        e call = mHttpClient.a(request);

        return call.b();
    }

    public void postAsync(String path, Map<String, Object> queries, Map<String, String> headers, z body, f callback) {
        checkParamNotNull(body);
        checkParamNotNull(callback);
        y request = buildRequest(HTTP_METHOD_POST, path, queries, headers, body);
        e call = mHttpClient.a(request);
        call.a(callback);
    }

    public aa delete(String path, Map<String, Object> queries, Map<String, String> headers, z body) throws IOException {
        // With a null body, DELETE takes the no-body branch in buildRequest.
        y request = buildRequest(HTTP_METHOD_DELETE, path, queries, headers, body);
        e call = mHttpClient.a(request);

        return call.b();
    }

    public void deleteAsync(String path, Map<String, Object> queries, Map<String, String> headers, z body,
                            f callback) {
        checkParamNotNull(callback);
        y request = buildRequest(HTTP_METHOD_DELETE, path, queries, headers, body);
        e call = mHttpClient.a(request);
        call.a(callback);
    }

    public aa patch(String path, Map<String, Object> queries, Map<String, String> headers, z body) throws IOException {
        checkParamNotNull(body);
        y request = buildRequest(HTTP_METHOD_PATCH, path, queries, headers, body);
        e call = mHttpClient.a(request);

        return call.b();
    }

    public void patchAsync(String path, Map<String, Object> queries, Map<String, String> headers, z body,
                           f callback) {
        checkParamNotNull(body);
        checkParamNotNull(callback);
        y request = buildRequest(HTTP_METHOD_PATCH, path, queries, headers, body);
        e call = mHttpClient.a(request);
        call.a(callback);
    }

    public z createJsonBody(String json) {
        return z.create(MEDIA_TYPE_JSON, json);
    }

    private y buildRequest(int httpType, String baseUrl, Map<String, Object> queries, Map<String, String> headers) {
        return buildRequest(httpType, baseUrl, queries, headers, null);
    }

    public y buildRequest(int httpType, String url, Map<String, Object> queries, Map<String, String> headers,
                           z body) {
        y.a builder = makeRequestBuilder(url, queries, headers);
        // An unknown httpType throws IllegalArgumentException. POST, PUT and PATCH pass body on
        // unchecked here; only the post and patch wrappers check it first.
        switch (httpType) {
            case HTTP_METHOD_GET:
                builder.a();
                break;
            case HTTP_METHOD_HEAD:
                builder.b();
                break;
            case HTTP_METHOD_POST:
                builder.a(body);
                break;
            case HTTP_METHOD_PUT:
                builder.c(body);
                break;
            case HTTP_METHOD_DELETE:
                if (body != null) {
                    builder.b(body);
                } else {
                    builder.c();
                }
                break;
            case HTTP_METHOD_PATCH:
                builder.d(body);
                break;
            default:
                throw new IllegalArgumentException("http method tabName unsupported: " + httpType);
        }

        return builder.d();
    }

    public y.a createRequestBuilder(String url, Map<String, Object> queries) {
        y.a builder = new y.a();
        String wrapUrl = wrapUrl(url, queries);
        // The full URL, query values included, is written to the log.
        Log.i("HttpClientManager", "url is:" + wrapUrl);
        builder.a(wrapUrl);
        return builder;
    }

    public void executeAsync(y req, f callback) {
        e call = mHttpClient.a(req);
        call.a(callback);
    }

    private y.a makeRequestBuilder(String baseUrl, Map<String, Object> queries, Map<String, String> headers) {
        y.a builder = new y.a();
        builder.a()
                .a(wrapUrl(baseUrl, queries));
        // A null headers map adds nothing. Entries are applied in map iteration order.
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.b(entry.getKey(), entry.getValue());
            }
        }

        return builder;
    }

    private String wrapUrl(String baseUrl, Map<String, Object> queries) {
        // A null baseUrl becomes "", so the result is never null.
        if (baseUrl == null) {
            baseUrl = "";
        }
        String newUrl = baseUrl;

        // Entries with an empty key or a null value are skipped, and values use their toString
        // form. Example: "path" with {k=1, ""=x, n=null, m="z"} gives "path?k=1&m=z", in the map's
        // iteration order. An empty map, or one where every entry is skipped, leaves baseUrl
        // unchanged.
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
                params.append(key).append("=").append(val);
            }

            newUrl = baseUrl.concat(params.toString());
        }

        return newUrl;
    }

    private void checkParamNotNull(Object url) {
        if (url == null) {
            throw new IllegalArgumentException("param couldn't be null");
        }
    }

    protected w getHttpClient() {
        return mHttpClient;
    }
}
