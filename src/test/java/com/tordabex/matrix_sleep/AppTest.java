package com.tordabex.matrix_sleep;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daltedex.deepsleep.download.DownloadHelper;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.utils.SleepMusicNotification;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.ServerUrl;

import org.junit.Before;
import org.junit.BeforeClass;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** Base of the app's tests: the app as the manifest joins it, with the stub server in-process. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class AppTest {
    protected static final StubServer SERVER;

    static {
        try {
            SERVER = StubServer.start(0);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty(ServerUrl.PROPERTY, SERVER.url());
    }

    /** Runs before the app of the class's first test starts, so that its start already talks to this server. */
    @BeforeClass
    public static void pointAtTheServer() {
        System.setProperty(ServerUrl.PROPERTY, SERVER.url());
    }

    /**
     * Process-wide singletons start fresh for each test's app; the setting points at this sandbox's
     * server (a test class with its own configuration runs in another sandbox with another server).
     */
    @Before
    public void resetSingletons() throws Exception {
        System.setProperty(ServerUrl.PROPERTY, SERVER.url());
        setStatic(DownloadHelper.class, "mSavePath", null);
        setStatic(DownloadHelper.class, "INSTANCE", null);
        setStatic(SleepMusicNotification.class, "instance", null);
        AudioDataProvider.getInstance().setMusicsBean(null);
        AudioDataProvider.getInstance().setNomalPlayMusicBean(null);
        // Screens of earlier tests were never destroyed: their sign-in listeners go with them.
        Field listeners = AccountUtil.class.getDeclaredField("sListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and the main looper run until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
