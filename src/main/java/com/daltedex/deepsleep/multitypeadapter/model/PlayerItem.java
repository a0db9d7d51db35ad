/*
 * A track from the list data that can sit in the adapter; type picks the factory's PlayerItem
 * overload.
 */
package com.daltedex.deepsleep.multitypeadapter.model;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.multitypeadapter.adapter.TypeFactory;

public class PlayerItem extends PlayerListBean.MusicsBean implements Visitable {

    @Override
    public int type(TypeFactory typeFactory) {
        return typeFactory.type(this);
    }
}
