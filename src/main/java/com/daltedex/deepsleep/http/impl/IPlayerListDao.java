package com.daltedex.deepsleep.http.impl;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.http.callback.LoadCallback;

/**
 * Loads the player list. The tag is passed through with the request.
 */
public interface IPlayerListDao {
	
	void getPlayerList(LoadCallback<PlayerListBean> callback, String tag);
}
