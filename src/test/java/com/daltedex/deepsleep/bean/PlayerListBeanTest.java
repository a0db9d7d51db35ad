/*
 * Checks how the custom Gson adapter maps the music list JSON: msg and error_code set success,
 * banner_top becomes the banner list, and every other top-level key becomes a tab named after that
 * key. It also checks that loading the list from the server writes the response to sample.json.
 */
package com.daltedex.deepsleep.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daltedex.deepsleep.CoreTest;
import com.daltedex.deepsleep.download.DownloadActionHelper;
import com.daltedex.deepsleep.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

public class PlayerListBeanTest extends CoreTest {
    /**
     * The adapter is registered for PlayerListBean itself, so every fromJson call in these tests
     * goes through it instead of plain field mapping.
     */
    private final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(PlayerListBean.class, new PlayerListBean.TypeBeansAdapter()).create();

    @Test
    public void everyKeyButTheFixedOnesIsATabWhoseTracksKnowIt() {
        PlayerListBean bean = mGson.fromJson("{\"msg\":\"ok\",\"error_code\":0,"
                + "\"banner_top\":{\"show_nums\":1,\"musics\":[{\"title\":\"Moo\"}]},"
                + "\"Natural\":{\"order\":2,\"show_nums\":6,\"musics\":[{\"title\":\"Birdcall\",\"music_url\":\"u\"}]}}",
                PlayerListBean.class);

        assertTrue(bean.isSuccess());
        assertEquals("ok", bean.getMsg());
        assertEquals(1, bean.getBanner_top().getShow_nums());
        // Banner tracks belong to no tab, so their tab_name stays null, while tracks under a tab
        // key get that key copied in.
        assertNull(bean.getBanner_top().getTopBeans().get(0).getTab_name());
        assertEquals(1, bean.getTypeBeans().size());
        PlayerListBean.TypeBean tab = bean.getTypeBeans().get(0);
        assertEquals("Natural", tab.getTabName());
        assertEquals(2, tab.getOrder());
        assertEquals("Natural", tab.getMusics().get(0).getTab_name());
        assertEquals("鸟叫", tab.getMusics().get(0).getTitle());
    }

    @Test
    public void aServerErrorCodeIsNotSuccess() {
        // With error_code 4001 the bean reports failure, and because this JSON has no tab keys,
        // getTypeBeans returns null, not an empty list.
        assertFalse(mGson.fromJson("{\"msg\":\"bad token\",\"error_code\":4001}", PlayerListBean.class).isSuccess());
        assertNull(mGson.fromJson("{\"msg\":\"bad token\",\"error_code\":4001}", PlayerListBean.class).getTypeBeans());
    }

    @Test
    public void theListFromTheServerIsCachedAsSampleJson() throws Exception {
        PlayerListBean bean = loadList();

        assertEquals(5, bean.getTypeBeans().size());
        assertEquals(4, bean.getBanner_top().getShow_nums());
        File cache = new File(DownloadActionHelper.getDownloadFile("sample.json"));
        // The cache file may appear only after loading returns, so the test polls for it before
        // reading it.
        waitFor(cache::exists);
        assertEquals(0, new JSONObject(FileUtils.getStringFromFile(cache.getPath())).getInt("error_code"));
    }
}
