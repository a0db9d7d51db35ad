package com.daltedex.smartdialer.hometown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.retrofit.HometownService;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import stub.server.HometownRoutes;

/** Shared steps of the hometown tests: the server's posts as in its data, the stand-in account signed in. */
public abstract class HometownTestBase extends AppTest {
    protected String mHostId;

    @Before
    public void resetServer() {
        HometownRoutes.reset();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the stand-in account in, with a complete profile (nickname and avatar). */
    protected String login() {
        AccountUtil.login(app(), "test");
        waitFor(AccountUtil::isLogged);
        mHostId = ContactManager.getInst().getHostUserId();
        UserMetaInfo info = new UserMetaInfo();
        info.userId = mHostId;
        info.userNickname = "小明";
        info.userAvatarPath = SERVER.url() + "/media/me.png";
        UserMetaInfoManager.getInst().saveUserMetaInfo(info);
        return mHostId;
    }

    protected static void logout() {
        AccountUtil.logout(app(), false);
    }

    /** Lets time pass on the main looper. */
    protected static void pass(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A click after the fast-click window. */
    protected static void click(View view) {
        pass(900);
        view.performClick();
        pass(50);
    }

    /** Whether a visible text view under root shows the text. */
    protected static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A post as the server gives it to the signed-in user. */
    protected static TweetModel tweet(String id) {
        return HometownService.Holder.get().fetchTweetDetail(AccountUtil.getAuthToken(), id).toBlocking().first().result.tweetInfo;
    }

    /** The next activity started of that class (others are skipped). */
    protected static Intent nextStarted(Class<?> cls) {
        ShadowApplication shadow = shadowOf(app());
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent = shadow.getNextStartedActivity();
            while (intent != null && !intent.getComponent().getClassName().equals(cls.getName())) {
                intent = shadow.getNextStartedActivity();
            }
            found[0] = intent;
            return intent != null;
        });
        return found[0];
    }
}
