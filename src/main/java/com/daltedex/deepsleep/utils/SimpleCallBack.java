/*
 * Generic one-method callback that receives a single value of type T.
 */
package com.daltedex.deepsleep.utils;

public interface SimpleCallBack<T> {
    void call(T t);
}
