package com.daltedex.deepsleep.http.impl;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.http.callback.LoadCallback;

/**
 * Loads the player list. A non-empty fileName also saves the result to a file of that name.
 */
public interface IPlayerListDao {
	
	void getPlayerList(LoadCallback<PlayerListBean> callback, String fileName);
}
