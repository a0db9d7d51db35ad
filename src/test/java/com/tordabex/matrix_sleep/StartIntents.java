package com.tordabex.matrix_sleep;

import android.content.Context;
import android.content.Intent;

import com.daltedex.deepsleep.activity.BesidesSMActivity;
import com.daltedex.deepsleep.activity.PlayerActivity;
import com.daltedex.deepsleep.activity.PlayerListActivity;
import com.daltedex.deepsleep.activity.ScreenLockActivity;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.xrecyclerview.models.VerticalModel;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The intent the start command opens an activity with: the extras its screen needs, taken from the stub server's data. */
class StartIntents {
    static Intent forActivity(Context context, String className) throws Exception {
        Intent intent = new Intent().setClassName(context, className);
        if (className.equals(PlayerActivity.class.getName())) {
            intent.putExtra(PlayerActivity.EXTRA_MUSIC_BEAN, musicList().getBanner_top().getTopBeans().get(0));
        } else if (className.equals(PlayerListActivity.class.getName())) {
            PlayerListBean.TypeBean type = musicList().getTypeBeans().get(0);
            VerticalModel model = new VerticalModel(1);
            model.title = type.getTabName();
            model.show_nums = type.getShow_nums();
            model.datas = type.getMusics();
            intent.putExtra("PLAY_LIST_ITEM", model);
        } else if (className.equals(BesidesSMActivity.class.getName()) || className.equals(ScreenLockActivity.class.getName())) {
            AudioDataProvider.getInstance().setMusicsBean(musicList().getBanner_top().getTopBeans().get(0));
        }
        return intent;
    }

    private static PlayerListBean musicList() throws Exception {
        String url = AppTest.SERVER.url() + "/yellowpage_v3/matrix_general/matrix_deep_sleep_resources";
        try (InputStream in = new URL(url).openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new GsonBuilder().registerTypeAdapter(PlayerListBean.class, new PlayerListBean.TypeBeansAdapter()).create()
                    .fromJson(JsonParser.parseString(body).getAsJsonObject().get("result"), PlayerListBean.class);
        }
    }
}
