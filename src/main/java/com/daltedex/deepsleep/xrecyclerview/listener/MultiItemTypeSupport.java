/*
 * Maps items to view types, and view types to layout ids.
 */
package com.daltedex.deepsleep.xrecyclerview.listener;

public interface MultiItemTypeSupport<T> {
    int getLayoutId(int itemType);

    int getItemViewType(int position, T item);
}
