package com.daltedex.stub.signin;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the sign-in service (the account SDK with its login screens, not part of this
 * project): with no screen, it signs in one stand-in account at the backend's /auth/login and
 * keeps what the SDK keeps: the cookie with the auth token, the user id and the phone number.
 */
public class SignInStandIn {
    private static final String TAG = "SignInStandIn";
    public static final String ACCOUNT_PHONE = "+8613800138000";
    private static final String LOGIN_URL = "https://account.example/auth/login";
    private static final OkHttpClient sClient = new OkHttpClient();

    public interface Callback {
        /** On the main thread; token is null when the sign-in failed. */
        void onResult(String token);
    }

    public static void signIn(final String from, final Callback callback) {
        ThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String token = null;
                Request request = new Request.Builder().url(ServerUrl.of(LOGIN_URL))
                        .post(new FormBody.Builder().add("phone", ACCOUNT_PHONE).add("from", from).build()).build();
                try (Response response = sClient.newCall(request).execute()) {
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.optInt("result_code") == 2000) {
                        JSONObject result = json.getJSONObject("result");
                        token = result.getString("token");
                        PrefEssentialUtil.setKey("account_user_id", result.getString("user_id"));
                        PrefEssentialUtil.setKey("touchpal_phonenumber_account", result.getString("phone"));
                        PrefEssentialUtil.setKey("seattle_tp_cookie", "auth_token=" + token + "; path=/");
                    }
                } catch (Exception e) {
                    TLog.e(TAG, "sign in failed: " + e);
                }
                final String result = token;
                UiThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    public static void signOut() {
        PrefEssentialUtil.setKey("seattle_tp_cookie", "");
        PrefEssentialUtil.setKey("account_user_id", "");
        PrefEssentialUtil.setKey("touchpal_phonenumber_account", "");
    }
}
