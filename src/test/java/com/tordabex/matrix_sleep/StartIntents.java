/*
 * Builds the explicit intent that StartApp launches and prepares whatever else the chosen screen
 * needs before it is created. Each branch is picked by an exact class-name match; a class that
 * matches none gets the bare intent. Some branches add extras built from the stub server's music
 * resources. Others put data into the AudioDataProvider singleton or prefs, sign in with a
 * prepared profile and location, or copy skin packages into external storage. All of these side
 * effects happen when forActivity is called, before the activity exists.
 */
package com.tordabex.matrix_sleep;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.daltedex.deepsleep.activity.BesidesSMActivity;
import com.daltedex.deepsleep.activity.PlayerActivity;
import com.daltedex.deepsleep.activity.PlayerListActivity;
import com.daltedex.deepsleep.activity.ScreenLockActivity;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.xrecyclerview.models.VerticalModel;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.assist.SkinSelector;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.feeds.lockscreen.LockScreenActivity;
import com.daltedex.smartdialer.feeds.lockscreen.LockScreenFateActivity;
import com.daltedex.smartdialer.nearby.NearbyPersonsActivity;
import com.daltedex.smartdialer.nearby.NearbyTestUtil;
import com.daltedex.smartdialer.profile.CompleteProfileActivity;
import com.daltedex.smartdialer.hometown.HometownTweetDetailActivity;
import com.daltedex.smartdialer.tools.AppUpdateActivity;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The intent the start command opens an activity with: the extras its screen needs, taken from the stub server's data. */
class StartIntents {
    static Intent forActivity(Context context, String className) throws Exception {
        Intent intent = new Intent().setClassName(context, className);
        if (className.equals(PlayerActivity.class.getName())) {
            // The first top-banner music bean from the server becomes the player's extra.
            intent.putExtra(PlayerActivity.EXTRA_MUSIC_BEAN, musicList().getBanner_top().getTopBeans().get(0));
        } else if (className.equals(PlayerListActivity.class.getName())) {
            // The first type tab from the server is packed into a VerticalModel under
            // "PLAY_LIST_ITEM", with the tab's name, show count and music list.
            PlayerListBean.TypeBean type = musicList().getTypeBeans().get(0);
            VerticalModel model = new VerticalModel(1);
            model.title = type.getTabName();
            model.show_nums = type.getShow_nums();
            model.datas = type.getMusics();
            intent.putExtra("PLAY_LIST_ITEM", model);
        } else if (className.equals(BesidesSMActivity.class.getName()) || className.equals(ScreenLockActivity.class.getName())
                || className.equals(LockScreenActivity.class.getName()) || className.equals(LockScreenFateActivity.class.getName())) {
            // These four screens get no extra; the music bean goes into the AudioDataProvider
            // singleton instead, which AppTest resets to null before each test.
            AudioDataProvider.getInstance().setMusicsBean(musicList().getBanner_top().getTopBeans().get(0));
        } else if (className.equals(TPDTabActivity.class.getName()) && Boolean.getBoolean("start.discovery")) {
            intent.putExtra("discovery_position", 0);
        } else if (className.equals(NearbyPersonsActivity.class.getName()) || className.equals(CompleteProfileActivity.class.getName())) {
            // NearbyPersonsActivity gets the complete profile, and CompleteProfileActivity gets
            // the new account's profile.
            signInNearby(className.equals(NearbyPersonsActivity.class.getName()));
        } else if (className.equals(HometownTweetDetailActivity.class.getName())) {
            intent.putExtra(HometownTweetDetailActivity.EXTRA_TWEET_ID, "t1");
        } else if (className.equals(AppUpdateActivity.class.getName())) {
            // The server's update data file is stored as-is under the pref key "app_updater_info".
            PrefUtil.setKey("app_updater_info", AppTest.SERVER.data("settings_update.json"));
        } else if (className.equals(SkinSelector.class.getName())) {
            // The storage is marked mounted first, so that ExternalStorage can hand out the skin
            // directory.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            for (String pack : new String[]{"com.daltedex.smartdialer.skin.black", "com.daltedex.smartdialer.skin.pink"}) {
                // Each server .apk is copied as a .tcs file into the skin directory.
                // REPLACE_EXISTING keeps a second run from failing on files a previous run left
                // behind.
                Files.copy(AppTest.SERVER.media("skin/" + pack + ".apk").toPath(),
                        new File(ExternalStorage.getDirectory(SkinManager.SKIN_DIR), pack + ".tcs").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return intent;
    }

    /** Signed in at Shanghai; my profile complete (nearby people) or a new account's (default nickname, no avatar). */
    private static void signInNearby(boolean complete) throws Exception {
        // Polls every 20 ms with no time limit, running the main looper each time, until the
        // sign-in is done.
        AccountUtil.login(RuntimeEnvironment.getApplication(), "start");
        while (!AccountUtil.isLogged()) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The host user id is read only after sign-in has completed.
        NearbyTestUtil.setProfile(ContactManager.getInst().getHostUserId(), complete);
        NearbyTestUtil.locate(31.2304, 121.4737);
    }

    /**
     * Fetches the resource JSON from the stub server on every call and maps its "result" object to
     * PlayerListBean through the registered TypeBeansAdapter. Each branch of forActivity calls
     * this at most once.
     */
    private static PlayerListBean musicList() throws Exception {
        String url = AppTest.SERVER.url() + "/yellowpage_v3/matrix_general/matrix_deep_sleep_resources";
        try (InputStream in = new URL(url).openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new GsonBuilder().registerTypeAdapter(PlayerListBean.class, new PlayerListBean.TypeBeansAdapter()).create()
                    .fromJson(JsonParser.parseString(body).getAsJsonObject().get("result"), PlayerListBean.class);
        }
    }
}
