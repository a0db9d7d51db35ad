package com.daltedex.deepsleep.xrecyclerview.models;

import com.daltedex.deepsleep.bean.PlayerListBean;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the home list: type 0 is a title row, type 1 a strip of at most show_nums tracks.
 */
public class VerticalModel implements Serializable {
    public int type;
    public String title;
    public List<PlayerListBean.MusicsBean> datas;
    public int show_nums;

    public VerticalModel(int type) {
        this.type = type;
    }
}
