/*
 * Registers the device's push token with a remote statistics service and later unbinds it.
 * updateToken saves the token in PrefEssentialUtil, then uploads it on ThreadExecutor if the token
 * changed or the last upload was not marked successful. The outcome is stored as a success flag in
 * PrefUtil. uploadStoredToken re-sends the saved token, taking the platform name from ROM
 * detection, and records the auth token used at that moment. unbindStoredToken later sends that
 * recorded auth token in its unbind request. ROM detection reads Android system properties by
 * running getprop as a child process.
 */
package com.tordabex.matrix_sleep.officialpush;

import android.text.TextUtils;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.net.HttpClientWrapper;
import com.daltedex.smartdialer.net.NativeHttpResponse;
import com.daltedex.smartdialer.utils.OSUtil;
import com.daltedex.smartdialer.websearch.WebSearchLocalAssistant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PushUtil {


    private static final String STORED_PUSH_TOKEN_NOAH = "noah_push_token";

    /**
     * Posts a JSON body (platform upper-cased, token, access id "1") to the upload endpoint with
     * type=bind and the current auth token in the query. It returns true only when the reply's
     * error_code is 2000. Any exception gives false, including a null platform, whose toUpperCase
     * throws inside the try.
     */
    private static boolean uploadToken(String token, String platform) {
        TLog.i("PushUtil", String.format("%s %s", platform, token));
        try {
            JSONObject json = new JSONObject();
            json.put("platform", platform.toUpperCase());
            json.put("thirdparty_token", token);
            json.put("access_id", "1");
            String message = json.toString();

            HttpClientWrapper httpclient = new HttpClientWrapper(-1);
            NativeHttpResponse response = httpclient.host("ws2.service.example").port(443)
                    .api("/statistic/upload_token_v2" + "?type=bind&auth_token=" + WebSearchLocalAssistant.getAuthToken())
                    .requestMethod(1).message(message)
                    .timeOut(30L, TimeUnit.SECONDS).allowRequestGzip(true)
                    .addRequestHeader("User-Agent", PrefUtil.getKeyString("webview_user_agent", ""))
                    .addNetworkInterceptor().send();
            // A null response becomes an empty body, and new JSONObject("") throws JSONException,
            // which the catch turns into false.
            String responseBody = response != null ? response.body : "";
            TLog.i("PushUtil", responseBody);
            JSONObject resp = new JSONObject(responseBody);
            // optInt yields 0 when error_code is absent, so a reply without a code counts as
            // failure.
            int code = resp.optInt("error_code");
            return 2000 == code;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds the same request as uploadToken but with type=unbind and the caller's userToken in
     * the query instead of the current auth token. This lets the unbind use the auth token that
     * was saved at upload time. Exceptions are logged with their message and give false.
     */
    private static boolean unbindToken(String token, String platform, String userToken) {
        TLog.i("PushUtil", String.format("%s %s", platform, token));
        try {
            JSONObject json = new JSONObject();
            json.put("platform", platform.toUpperCase());
            json.put("thirdparty_token", token);
            json.put("access_id", "1");
            String message = json.toString();
            HttpClientWrapper httpclient = new HttpClientWrapper(-1);
            NativeHttpResponse response = httpclient.host("ws2.service.example").port(443)
                    .api("/statistic/upload_token_v2" + "?type=unbind&auth_token=" + userToken)
                    .requestMethod(1).message(message)
                    .timeOut(30L, TimeUnit.SECONDS).allowRequestGzip(true)
                    .addRequestHeader("User-Agent", PrefUtil.getKeyString("webview_user_agent", ""))
                    .addNetworkInterceptor().send();
            String responseBody = response != null ? response.body : "";
            TLog.i("PushUtil", responseBody);
            JSONObject resp = new JSONObject(responseBody);
            int code = resp.optInt("error_code");
            return 2000 == code;
        } catch (Exception e) {
            TLog.i("PresentationSystem", e.getMessage());
        }
        return false;
    }

    /**
     * Read by updateToken: while this is false, the token is uploaded again even when it has not
     * changed.
     */
    private static final String PREF_PUSH_TOKEN_TO_NOAH_SUC = "push_token_to_noah_suc"; // 上传成功
    /**
     * Written by uploadStoredToken after each attempt and read by unbindStoredToken for its query.
     */
    private static final String LAST_LOGIN_TOKEN = "last_login_token"; // 本地保存的taken，用于登出时用

    /**
     * Uploads when the token differs from the stored one, or when the last attempt failed. The
     * first call also uploads, because the stored value is then null. Example: with the same token
     * and the flag true, nothing is sent; with the same token and the flag false, the upload is
     * retried. The new token is stored at once, so a failed upload is retried only through the
     * flag.
     */
    public static void updateToken(final String token, final String platform) {
        // Must be read before the setKey below; reversing the two lines would make every
        // comparison equal.
        final String previousToken = PrefEssentialUtil.getKeyString(STORED_PUSH_TOKEN_NOAH, null);
        PrefEssentialUtil.setKey(STORED_PUSH_TOKEN_NOAH, token);
        TLog.i("PushUtil", "hostToken is set: " + !TextUtils.isEmpty(WebSearchLocalAssistant.getAuthToken()));
        TLog.i("PushUtil", String.format("last upload suc: %s", PrefUtil.getKeyBoolean(PREF_PUSH_TOKEN_TO_NOAH_SUC, false)));
        if (!TextUtils.equals(previousToken, token) || !PrefUtil.getKeyBoolean(PREF_PUSH_TOKEN_TO_NOAH_SUC, false)) {
            ThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    boolean suc = uploadToken(token, platform);
                    TLog.i("uploadToken", String.format("uploadTokenToNoah suc: %s", suc));
                    // Writing false on failure forces the next updateToken to retry, whatever
                    // token it gets.
                    PrefUtil.setKey(PREF_PUSH_TOKEN_TO_NOAH_SUC, suc);
                }
            });
        }
    }

    /**
     * Re-sends the saved token without checking the success flag, and returns at once if none is
     * saved. The platform comes from device detection, not from a caller, so on devices that match
     * no ROM nothing is sent.
     */
    public static void uploadStoredToken() {
        final String token = PrefEssentialUtil.getKeyString(STORED_PUSH_TOKEN_NOAH, null);
        TLog.i("PushUtil", String.format("token: %s", token));
        if (TextUtils.isEmpty(token)) {
            return;
        }
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The first match wins, checked as Huawei, then MIUI, then Meizu. This runs on the
                // executor because each check starts getprop processes.
                String deviceType = null;
                if (isHuaweiDevice()) {
                    deviceType = "huawei";
                } else if (isMiuiRom()) {
                    deviceType = "xiaomi";
                } else if (isMeizuRom()){
                    deviceType = "meizu";
                }
                TLog.i("PushUtil", String.format("deviceType: %s", deviceType));
                if (deviceType == null) {
                    return;
                }
                boolean suc = uploadToken(token, deviceType);
                TLog.i("uploadToken", String.format("uploadTokenToNoah suc: %s", suc));
                PrefUtil.setKey(PREF_PUSH_TOKEN_TO_NOAH_SUC, suc);
                // The auth token is recorded even when the upload failed, so a later unbind still
                // sends the token used by this attempt.
                PrefUtil.setKey(LAST_LOGIN_TOKEN, WebSearchLocalAssistant.getAuthToken());
            }
        });
    }

    /**
     * Follows the same detection as uploadStoredToken and sends an unbind with the auth token
     * recorded by the last uploadStoredToken. Its result is not stored in any preference.
     */
    public static void unbindStoredToken() {
        final String token = PrefEssentialUtil.getKeyString(STORED_PUSH_TOKEN_NOAH, null);
        TLog.i("PushUtil", String.format("token: %s", token));
        if (TextUtils.isEmpty(token)) {
            return;
        }
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String deviceType = null;
                if (isHuaweiDevice()) {
                    deviceType = "huawei";
                } else if (isMiuiRom()) {
                    deviceType = "xiaomi";
                } else if (isMeizuRom()){
                    deviceType = "meizu";
                }
                TLog.i("PushUtil", String.format("deviceType: %s", deviceType));
                if (deviceType == null) {
                    return;
                }
                String lastLoginToken = PrefUtil.getKeyString(LAST_LOGIN_TOKEN, null);
                unbindToken(token, deviceType, lastLoginToken);
            }
        });
    }

    /**
     * getSystemProperty returns null on an IOException; TextUtils.isEmpty treats that the same as
     * an empty value, so the device counts as not MIUI.
     */
    public static boolean isMiuiRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * The EMUI property is tried first; OSUtil.isHuawei is consulted only when that property is
     * empty or unreadable.
     */
    public static boolean isHuaweiDevice() {
        if(!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))){
            return true;
        }
        return OSUtil.isHuawei();
    }

    public static boolean isMeizuRom(){
        String property = getSystemProperty("ro.meizu.hardware.version");
        String support = getSystemProperty("ro.meizu.hardware.support");
        TLog.i("VOIPENGINEPUSH","isMeizuRom....property" + property+support);
        // Either Meizu property being non-empty is enough.
        return !TextUtils.isEmpty(property)||!TextUtils.isEmpty(support);
    }

    /**
     * Runs "getprop <name>" and returns the first line of its output. It returns null on an
     * IOException, and also when the output has no line, because readLine then returns null.
     */
    public static String getSystemProperty(String propName){
        String line;
        BufferedReader input = null;
        Process p = null;
        try
        {
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        }
        catch (IOException ex)
        {
            return null;
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                }
            }
            // The child process is destroyed in the finally block, so it does not outlive the call
            // on either the success or the IOException path.
            if (p != null)
            {
                p.destroy();
            }
        }
        return line;
    }

}
