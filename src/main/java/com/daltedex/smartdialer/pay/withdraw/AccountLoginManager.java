/*
 * Runs the withdrawal and the Alipay account binding against WithdrawService with blocking calls.
 * Each call goes through execute. Execute turns a failed request, an empty body, a resultCode
 * other than 2000 or a null result into an unchecked NetworkRequestError with the given message.
 * Binding runs three steps in order inside one Observable: fetch the signed auth info, let the
 * Alipay SDK authorise it, then bind the returned auth code and user id.
 */
package com.daltedex.smartdialer.pay.withdraw;

import android.app.Activity;

import com.alipay.sdk.app.AuthTask;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.NetworkRequestError;
import com.daltedex.smartdialer.retrofit.model.withdraw.BindModel;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawRequestResultModel;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import retrofit2.Call;
import rx.Observable;

/** The withdrawal account: binding it through the Alipay authorisation, and withdrawing to it. */
public class AccountLoginManager {
    private static final String TAG = "AccountLoginManager";

    /** Blocking: sends the withdrawal; throws NetworkRequestError when the server gives no answer. */
    public static WithdrawRequestResultModel requestWithdraw(WithdrawParam param) {
        TLog.i(TAG, "requestWithdraw : param=[%s]", param);
        return execute(WithdrawService.Holder.get().requestWithdraw(WithdrawService.Holder.token(), param), "提现失败，请检查网络");
    }

    /**
     * Gets the signed request from the server, has the Alipay SDK authorise it (blocking, so
     * subscribe on a background thread) and binds the account of the auth code at the server.
     */
    public static Observable<BindModel> authAccountAlipay(final Activity activity) {
        // fromCallable defers all three steps until subscription, and any exception thrown here,
        // NetworkRequestError included, reaches the subscriber's onError.
        return Observable.fromCallable(new Callable<BindModel>() {
            @Override
            public BindModel call() {
                String token = WithdrawService.Holder.token();
                String authInfo = execute(WithdrawService.Holder.get().fetchAlipayAuthInfo(token), "绑定失败,请检查网络状态后重试");
                Map<String, String> auth = new AuthTask(activity).authV2(authInfo, true);
                TLog.i(TAG, "authAccountAlipay : auth=[%s]", auth);
                String result = auth.get("result");
                // Authorisation counts as passed only when resultStatus is "9000" and the result
                // string's result_code is "200". Anything else, a missing result included, throws
                // before the bind call is made.
                if (!"9000".equals(auth.get("resultStatus")) || !"200".equals(value(result, "result_code"))) {
                    throw new NetworkRequestError("支付宝授权失败");
                }
                return execute(WithdrawService.Holder.get().bindAlipay(token, value(result, "auth_code"), value(result, "user_id")),
                        "绑定失败,请检查网络状态后重试");
            }
        });
    }

    private static <T> T execute(Call<BaseResponse<T>> call, String errorMsg) {
        try {
            BaseResponse<T> response = call.execute().body();
            if (response == null || response.resultCode != 2000 || response.result == null) {
                TLog.w(TAG, "execute : response=" + response);
                throw new NetworkRequestError(errorMsg);
            }
            return response.result;
        } catch (IOException e) {
            throw new NetworkRequestError(errorMsg);
        }
    }

    /**
     * Reads one value from an "&"-joined key=value string: for "result_code=200&user_id=42" and
     * key "user_id" it returns "42". Matching on the key plus "=" keeps "alipay_user_id=7" from
     * matching "user_id". Returns null for a null string or a missing key.
     */
    private static String value(String result, String key) {
        if (result != null) {
            for (String pair : result.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return null;
    }
}
