package com.daltedex.deepsleep;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.download.DownloadHelper;
import com.daltedex.deepsleep.http.SMDaoFactory;
import com.daltedex.deepsleep.http.callback.LoadCallback;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.utils.SleepMusicNotification;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/** Base of the deep-sleep core tests: process-wide singletons start fresh for each test's app. */
public abstract class CoreTest extends AppTest {

    @Before
    public void resetSingletons() throws Exception {
        setStatic(DownloadHelper.class, "mSavePath", null);
        setStatic(DownloadHelper.class, "INSTANCE", null);
        setStatic(SleepMusicNotification.class, "instance", null);
        AudioDataProvider.getInstance().setMusicsBean(null);
        AudioDataProvider.getInstance().setNomalPlayMusicBean(null);
    }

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

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
