/*
 * Holds a music catalog response parsed by hand with Gson. TypeBeansAdapter walks the top-level
 * object: it copies msg and error_code into the base result, builds a BannerTopBean from
 * banner_top, and turns every other key into a TypeBean named after that key. The musics array in
 * each section is parsed with JsonTools.gson into a MusicsBean list, and tab sections stamp each
 * item with its tab name. TypeBeanAdapter applies the same tab parsing to a single object.
 */
package com.daltedex.deepsleep.bean;

import com.daltedex.deepsleep.http.data.SMBaseHttpResultBean;
import com.daltedex.deepsleep.utils.JsonTools;
import com.daltedex.deepsleep.utils.LanguageUtil;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayerListBean extends SMBaseHttpResultBean {

    /**
     * Stays null when the response has no tab keys, since it is only set in the tab branch. Tabs
     * appear in the JSON object's key order.
     */
    private List<TypeBean> mTypeBeans;

    private BannerTopBean banner_top;

    public BannerTopBean getBanner_top() {
        return banner_top;
    }

    public void setBanner_top(BannerTopBean banner_top) {
        this.banner_top = banner_top;
    }

    public List<TypeBean> getTypeBeans() {
        return mTypeBeans;
    }

    public void setTypeBeans(List<TypeBean> typeBeans) {
        mTypeBeans = typeBeans;
    }

    /**
     * Keys are matched by hand because tab names are data, not fixed field names. Key order does
     * not matter, since each branch writes its own part.
     */
    public static class TypeBeansAdapter implements JsonDeserializer<PlayerListBean> {

        @Override
        public PlayerListBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            PlayerListBean playerBean = new PlayerListBean();
            List<TypeBean> typeBeans = new ArrayList<>();
            Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                String key = entry.getKey();
                if (key.equals("msg")) {
                    playerBean.setMsg(entry.getValue().getAsString());
                } else if (key.equals("error_code")) {
                    playerBean.setErrorCode(entry.getValue().getAsInt());
                } else if (key.equals("banner_top")) {
                    // banner_top must hold show_nums and musics; if either is absent, get returns
                    // null and the call throws. The banner's order is not read and stays 0, and
                    // its items keep a null tab_name.
                    JsonObject jsonObject = entry.getValue().getAsJsonObject();
                    JsonArray musicsArray = jsonObject.get("musics").getAsJsonArray();
                    // The anonymous TypeToken subclass keeps the List<MusicsBean> element type,
                    // which erasure would otherwise lose, so Gson builds MusicsBean objects rather
                    // than maps.
                    Type musicListBeanType = new TypeToken<List<MusicsBean>>() {
                    }.getType();
                    List<MusicsBean> musicsBeenList = JsonTools.gson.fromJson(musicsArray, musicListBeanType);
                    BannerTopBean bannerTop = new BannerTopBean();
                    bannerTop.setShow_nums(jsonObject.get("show_nums").getAsInt());
                    bannerTop.setTopBeans(musicsBeenList);
                    playerBean.setBanner_top(bannerTop);
                } else {
                    // Any other key is a tab: "sleep": {"order": 1, "show_nums": 4, "musics":
                    // [...]} becomes a TypeBean with tabName sleep, order 1 and show_nums 4, and
                    // each of its musics gets tab_name sleep. A value that is not an object makes
                    // getAsJsonObject throw.
                    JsonObject jsonObject = entry.getValue().getAsJsonObject();
                    TypeBean typeBean = new TypeBean();
                    typeBean.setOrder(jsonObject.get("order").getAsInt());
                    typeBean.setShow_nums(jsonObject.get("show_nums").getAsInt());
                    JsonArray musicsArray = jsonObject.get("musics").getAsJsonArray();
                    Type musicListBeanType = new TypeToken<List<MusicsBean>>() {
                    }.getType();
                    List<MusicsBean> musicsBeenList = JsonTools.gson.fromJson(musicsArray, musicListBeanType);
                    for(MusicsBean musicsBean : musicsBeenList) {
                        musicsBean.setTab_name(entry.getKey());
                    }

                    typeBean.setMusics(musicsBeenList);

                    typeBean.setTabName(entry.getKey());
                    typeBeans.add(typeBean);
                    // The same list is set on every tab, so after the loop it holds all of them.
                    playerBean.setTypeBeans(typeBeans);
                }

            }
            return playerBean;
        }
    }


    /**
     * Expects an object whose keys are tab names. Every entry writes into the same TypeBean, so
     * with several keys the last one's name, numbers and musics win. An empty object yields a
     * TypeBean with all defaults.
     */
    public static class TypeBeanAdapter implements JsonDeserializer<TypeBean> {

        @Override
        public TypeBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            TypeBean typeBean = new TypeBean();

            Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();
            for (Map.Entry<String, JsonElement> entry : entrySet) {
                typeBean.setTabName(entry.getKey());
                // The cast throws ClassCastException if the value is not a JSON object.
                JsonObject jsonObject = (JsonObject) entry.getValue();
                typeBean.setOrder(jsonObject.get("order").getAsInt());
                typeBean.setShow_nums(jsonObject.get("show_nums").getAsInt());
                JsonArray musicsArray = jsonObject.get("musics").getAsJsonArray();
                Type musicListBeanType = new TypeToken<List<MusicsBean>>() {
                }.getType();
                List<MusicsBean> musicsBeenList = JsonTools.gson.fromJson(musicsArray, musicListBeanType);

                for (MusicsBean musicsBean : musicsBeenList) {
                    musicsBean.setTab_name(entry.getKey());
                }
                typeBean.setMusics(musicsBeenList);
            }

            return typeBean;
        }
    }


    /**
     * Top banner section: show_nums and mTopBeans come from banner_top. order has a setter, but
     * TypeBeansAdapter never sets it.
     */
    public static class BannerTopBean implements Serializable {
        private int order;

        private List<MusicsBean> mTopBeans;

        public int getShow_nums() {
            return show_nums;
        }

        public void setShow_nums(int show_nums) {
            this.show_nums = show_nums;
        }

        private int show_nums;

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public List<MusicsBean> getTopBeans() {
            return mTopBeans;
        }

        public void setTopBeans(List<MusicsBean> topBeans) {
            mTopBeans = topBeans;
        }
    }

    /**
     * One tab section. tabName is public and annotated, so Gson reflection reads and writes it
     * under tabName; the adapters set it from the JSON key instead.
     */
    public static class TypeBean implements Serializable {
        private int order;

        private int show_nums;

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public int getShow_nums() {
            return show_nums;
        }

        public void setShow_nums(int show_nums) {
            this.show_nums = show_nums;
        }

        public List<MusicsBean> getMusics() {
            return musics;
        }

        public void setMusics(List<MusicsBean> musics) {
            this.musics = musics;
        }

        public String getTabName() {
            return tabName;
        }

        public void setTabName(String tabName) {
            this.tabName = tabName;
        }

        @SerializedName("tabName")
        public String tabName;

        private List<MusicsBean> musics;
    }

    /**
     * One playable item, filled by Gson reflection from JSON keys that match the field names. The
     * adapters overwrite tab_name for tab items, and neither adapter sets mAdInfo.
     */
    public static class MusicsBean implements Serializable {
        private int     id;
        private String  title;
        private String  video_url;
        private String  music_url;
        private String  descrip;
        private String  type;
        private String  product_id;
        private boolean ad;
        private String banner_url;
        private String thumb_url;

        private AdInfo mAdInfo;

        public AdInfo getAdInfo() {
            return mAdInfo;
        }

        public void setAdInfo(AdInfo adInfo) {
            mAdInfo = adInfo;
        }

        public String getTab_name() {
            return tab_name;
        }

        public void setTab_name(String tab_name) {
            this.tab_name = tab_name;
        }

        private String tab_name;

        public String getBanner_url() {
            return banner_url;
        }

        public void setBanner_url(String banner_url) {
            this.banner_url = banner_url;
        }

        public String getThumb_url() {
            return thumb_url;
        }

        public void setThumb_url(String thumb_url) {
            this.thumb_url = thumb_url;
        }

        public String getBackground_url() {
            return background_url;
        }

        public void setBackground_url(String background_url) {
            this.background_url = background_url;
        }

        private String background_url;

        /**
         * Returns the title passed through LanguageUtil.getSongName, not the raw stored value, so
         * getTitle after setTitle may return different text.
         */
        public String getTitle() {
            return LanguageUtil.getSongName(title);
        }

        public void setTitle(String title) {
            this.title = title;

        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getVideo_url() {
            return video_url;
        }

        public void setVideo_url(String video_url) {
            this.video_url = video_url;
        }

        public String getMusic_url() {
            return music_url;
        }

        public void setMusic_url(String music_url) {
            this.music_url = music_url;
        }

        public String getDescrip() {
            return descrip;
        }

        public void setDescrip(String descrip) {
            this.descrip = descrip;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public boolean isAd() {
            return ad;
        }

        public void setAd(boolean ad) {
            this.ad = ad;
        }
    }
}
