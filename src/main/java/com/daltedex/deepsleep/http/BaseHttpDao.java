/*
 * Runs HTTP requests asynchronously through the shared HttpClientManager and reports their outcome
 * on the UI thread through SMMainHandler. Each protected execute method wraps the caller's
 * callback in an SMHttpCallback and passes it to executeRequestSafely. That method enqueues the
 * request, pulls the "result" field out of the body when "result_code" is 2000, and may write that
 * string to a file on a separate thread. It then parses the string as SMBaseHttpResultBean to
 * choose success or failure. executeJsonRequestAsync also turns the extracted string into a bean
 * with Gson, and subclasses build their requests with createRequestBuilder, createJsonBody and
 * getAuthToken.
 */
package com.daltedex.deepsleep.http;

import android.text.TextUtils;

import com.daltedex.base.tplog.TLog;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.http.callback.SMLoadCallback;
import com.daltedex.deepsleep.http.callback.SMSimpleLoadCallback;
import com.daltedex.deepsleep.http.data.SMBaseHttpResultBean;
import com.daltedex.deepsleep.http.thread.SMMainHandler;
import com.daltedex.deepsleep.utils.FileUtils;
import com.daltedex.deepsleep.utils.JsonTools;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHttpDao {
    private static final String TAG = "BaseHttpDao";
    /**
     * Used only by getBaseUrl, which passes it through ServerUrl.of.
     */
    private static final String HOST_URL = "https://api.service.example/";

    
    /**
     * 提供一个异步获取请求的方法
     */
    protected void executeRequestAsync(Request req, SMHttpCallback callback, String fileName) {
        // fileName is passed on as it is, so a non-empty value also writes the
        // extracted result to a file of that name.
        executeRequestSafely(req, callback, fileName);
    }

    /**
     * 执行请求， 不会回调 response body 数据
     */
    protected void executeNoneResponseRequest(Request req, final SMSimpleLoadCallback callback, String fileName) {
        // The body string is dropped, so only success or failure reaches the caller; with a null
        // callback the request still runs and the file is still written.
        executeRequestSafely(req, new SMHttpCallback() {
            @Override
            public void onSuccess(String responseJson) {
                if (callback == null) {
                    return;
                }
                callback.onSuccess();
            }

            @Override
            public void onFailure(SMException e) {
                if (callback == null) {
                    return;
                }
                callback.onFailed(e);
            }
        }, fileName);
    }

    /**
     * 执行请求， 同时获取服务器返回的 response body json 字符串 并且最终转成 java 对象回调
     */
    protected <T> void executeJsonRequestAsync(Request req, final Class<T> responseBeanClz,
                                               final SMLoadCallback<T> callback,
                                               String fileName) {
        // The wrapper runs on the UI thread, so Gson parsing below also happens there.
        executeRequestSafely(req, new SMHttpCallback() {
            @Override
            public void onFailure(SMException e) {
                if (callback == null) {
                    return;
                }
                callback.onFailed(e);
            }


            @Override
            public void onSuccess(String responseJson) {
                T resultObj = null;
                boolean isResultSuccess = true;
                String errMsg = "";
                try {
                    // A new Gson is built on each call with PlayerListBean's adapter registered,
                    // so PlayerListBean values anywhere in the target type go through
                    // TypeBeansAdapter; responseJson is the extracted "result" string, not the
                    // whole body.
                    resultObj = new GsonBuilder().registerTypeAdapter(PlayerListBean.class, new PlayerListBean.TypeBeansAdapter()).create().fromJson(responseJson, responseBeanClz);
                } catch (Exception e) {
                    isResultSuccess = false;
                    e.printStackTrace();
                    errMsg = e.getMessage();
                }
                // Parsing happens even when no callback was given.
                if (callback == null) {
                    return;
                }
                // A null result, which Gson gives for input such as "null", fails with an empty
                // message because no exception set errMsg.
                if (isResultSuccess && resultObj != null) {
                    callback.onSuccess(resultObj);
                } else {
                    callback.onFailed(new SMException(errMsg));
                }
            }
        }, fileName);
    }

    /**
     * 异步执行请求并在主线程回调结果， 若指定了文件名则同时把结果写入该文件
     */
    private void executeRequestSafely(Request req, final SMHttpCallback callback, final String fileName) {
        // OkHttp calls back on its own worker thread, which is why both branches post to the UI
        // thread.
        getHttpClientManager().executeAsync(req, new Callback() {
            @Override
            public void onFailure(Call call, final IOException ex) {
                // Reached for transport errors such as connection failures or the timeouts set in
                // HttpClientManager; there is no HTTP status here.
                ex.printStackTrace();
                TLog.i(TAG, String.format(Locale.US, "sm http result: onFailure: %s, msg:%s", call.request().url().toString(),
                        ex.getMessage()));
                // Logging happens first, so a missing callback still leaves a log line.
                if (callback == null) {
                    return;
                }

                SMMainHandler.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new SMException(ex.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // True for HTTP codes 200 to 299.
                final boolean isRespSuccess = response.isSuccessful();
                // The body is read here, on the worker thread, even when the status is not 2xx,
                // and string() can be read only once.
                final String respBeanJsonStr = getBeanListJsonStr(response.body().string());
                // Only a non-empty fileName and a non-empty extracted result trigger the write,
                // which does not depend on the later parse succeeding and may finish before or
                // after the callback runs.
                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(respBeanJsonStr)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils.writeToFile(respBeanJsonStr, fileName);
                        }
                    }).start();
                }

                SMMainHandler.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRespSuccess) {
                            SMBaseHttpResultBean baseResp = null;
                            boolean isParseSuccess = true;
                            try {
                                // An empty string means result_code was not 2000, the body was
                                // empty or it was not valid JSON; all three count as parse
                                // failures.
                                if (!TextUtils.isEmpty(respBeanJsonStr)) {
                                    baseResp = JsonTools.fromJson(respBeanJsonStr, SMBaseHttpResultBean.class);
                                } else {
                                    isParseSuccess = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isParseSuccess = false;
                            }

                            // Example: result_code 2000 with a "result" that the bean reports as
                            // unsuccessful gives the bean's own code and message, while a failed
                            // parse gives -1 and an empty message.
                            if (!isParseSuccess || baseResp == null || !baseResp.isSuccess()) {
                                final int errCode = baseResp == null ? -1 : baseResp.getErrorCode();
                                final String msg = baseResp == null ? "" : baseResp.getMsg();
                                TLog.i(TAG, String.format(Locale.US, "sm http result: server response failed: %s, result:%s",
                                        call.request().url().toString(), respBeanJsonStr));
                                if (callback != null) {
                                    callback.onFailure(new SMException(errCode, msg));
                                }
                            } else {
                                if (callback != null) {
                                    // The caller gets the extracted "result" string, which is also
                                    // what the wrappers above parse.
                                    callback.onSuccess(respBeanJsonStr);
                                }
                            }
                        } else {
                            TLog.i(TAG, String.format(Locale.US, "sm http result: request failed: %s, http_code:%d",
                                    call.request().url().toString(), response.code()));
                            if (callback != null) {
                                // Any non-2xx status ends here with a fixed message; only the log
                                // line records the status code.
                                callback.onFailure(new SMException(" there is no response data from server"));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取服务器返回的 result 字段 json 字符串
     */
    private String getBeanListJsonStr(String responseJson) {
        // Always returns a non-null string, with "" standing for any case without a usable result.
        String resultJson = null;
        if (!TextUtils.isEmpty(responseJson)) {
            try {
                JSONObject root = new JSONObject(responseJson);
                // optLong gives 0 when the key is missing or not numeric. Example:
                // {"result_code":2000,"result":{"a":1}} returns {"a":1}, since optString gives an
                // object's JSON text, while result_code 500 returns "".
                if (root.optLong("result_code") == 2000L) {
                    resultJson = root.optString("result");
                }
            } catch (JSONException e) {
                // Malformed JSON falls back to "" as well.
                TLog.printStackTrace(e);
                resultJson = "";
            }
        }
        if (resultJson == null) {
            resultJson = "";
        }

        return resultJson;
    }

    /**
     * The builder has only a URL and no headers, so it stays a GET unless the subclass sets
     * another method.
     */
    protected Request.Builder createRequestBuilder(String path, Map<String, Object> queries) {
        return getHttpClientManager().createRequestBuilder(path, queries);
    }

    /**
     * 将 json 格式的文本转换成 json 类型的 body 数据， 以传给 http support
     */
    protected RequestBody createJsonBody(String jsonStr) {
        return HttpClientManager.getInstance()
                .createJsonBody(jsonStr);
    }

    /**
     * 调试模式下使用测试 token
     */
    protected String getAuthToken() {
        // In debug mode a fixed token string replaces the account token.
        if (BaseUtil.isDebugMode()) {
            return "YOUR_DEBUG_AUTH_TOKEN";
        }
        return AccountUtil.getAuthToken();
    }

    /**
     * executeRequestSafely and createRequestBuilder go through this method, so an override changes
     * which client they use.
     */
    protected HttpClientManager getHttpClientManager() {
        return HttpClientManager.getInstance();
    }

    protected String getBaseUrl() {
        return ServerUrl.of(HOST_URL);
    }

    /**
     * Not called within this class.
     */
    public abstract String getResourceUri();

    /**
     * Both methods run on the UI thread when called from executeRequestSafely, and onSuccess
     * receives the extracted "result" string.
     */
    protected interface SMHttpCallback {
        void onSuccess(String json);

        void onFailure(SMException e);
    }

}
