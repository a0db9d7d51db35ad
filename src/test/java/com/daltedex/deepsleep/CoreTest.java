package com.daltedex.deepsleep;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.http.SMDaoFactory;
import com.daltedex.deepsleep.http.callback.LoadCallback;
import com.tordabex.matrix_sleep.AppTest;

import java.util.concurrent.atomic.AtomicReference;

/** Base of the deep-sleep core tests. */
public abstract class CoreTest extends AppTest {

    /** Loads the list from the server as the home screen does (and caches it as sample.json). */
    protected static PlayerListBean loadList() {
        AtomicReference<Object> result = new AtomicReference<>();
        SMDaoFactory.createPlayerListDao().getPlayerList(new LoadCallback<PlayerListBean>() {
            @Override
            public void onSuccess(PlayerListBean response) {
                result.set(response);
            }

            @Override
            public void onFailed(Exception e) {
                result.set(e);
            }
        }, "sample.json");
        waitFor(() -> result.get() != null);
        if (!(result.get() instanceof PlayerListBean)) {
            throw new AssertionError("list failed: " + result.get());
        }
        return (PlayerListBean) result.get();
    }
}
