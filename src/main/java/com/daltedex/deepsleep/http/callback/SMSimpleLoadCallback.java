/*
 * Outcome callback for loads with no result value; failures carry an SMException.
 */
package com.daltedex.deepsleep.http.callback;

import com.daltedex.deepsleep.http.SMException;

public interface SMSimpleLoadCallback {
    void onSuccess();

    void onFailed(SMException e);
}
