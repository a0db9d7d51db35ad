package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Alipay SDK's account authorisation (com.alipay.sdk.app.AuthTask, not part of
 * this project): with no Alipay app or login page, one stand-in Alipay account agrees at once to
 * the signed request and gets a fresh auth code, answered in the SDK's result format.
 */
public class AuthTask {
    public static final String USER_ID = "2088102000000001";

    public AuthTask(Activity activity) {
    }

    /** Blocking, as the SDK's: resultStatus 9000 with "...&auth_code=..&user_id=.." in result, or 4000 for a bad request. */
    public synchronized Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        String targetId = param(authInfo, "target_id");
        if (param(authInfo, "app_id") == null || targetId == null || param(authInfo, "sign") == null) {
            result.put("resultStatus", "4000");
            result.put("memo", "系统异常");
            result.put("result", "");
            return result;
        }
        result.put("resultStatus", "9000");
        result.put("memo", "处理成功");
        result.put("result", "success=true&result_code=200&auth_code=" + UUID.randomUUID().toString().replace("-", "")
                + "&user_id=" + USER_ID + "&target_id=" + targetId);
        return result;
    }

    private static String param(String info, String key) {
        if (info == null) {
            return null;
        }
        for (String pair : info.split("&")) {
            if (pair.startsWith(key + "=") && pair.length() > key.length() + 1) {
                return pair.substring(key.length() + 1);
            }
        }
        return null;
    }
}
