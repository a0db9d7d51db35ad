/*
 * Declares the callbacks a list uses to refresh and load more.
 */
package com.daltedex.deepsleep.xrecyclerview.listener;

public interface IRecyclerView {

    interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
