/*
 * Same success/failure contract, but failures arrive typed as SMException.
 */
package com.daltedex.deepsleep.http.callback;

import com.daltedex.deepsleep.http.SMException;

public interface SMLoadCallback<V> {
    void onSuccess(V response);

    void onFailed(SMException e);
}
