package com.daltedex.smartdialer.retrofit.model.nearby;

import java.io.Serializable;
import java.util.List;

/** One section of the nearby page ("praise", "banner_diversion", "sincere", "nearby", ...). */
public class NearbyModule implements Serializable {
    public String name;
    public String title;
    public String iconUrl;
    /** 1: the section cannot be refreshed. */
    public int changeDisable;
    public int praiseCount;
    public List<NearbyPerson> userList;
    public List<Banner> banners;

    @Override
    public String toString() {
        return "NearbyModule{" + name + ", " + title + ", users=" + userList + ", banners=" + banners + "}";
    }
}
