/*
 * Reports a load's outcome: a value on success, or any Exception.
 */
package com.daltedex.deepsleep.http.callback;

public interface LoadCallback<V> {
    void onSuccess(V response);

    void onFailed(Exception e);
}
