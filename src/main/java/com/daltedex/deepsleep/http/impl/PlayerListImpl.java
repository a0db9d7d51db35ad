/*
 * Fetches the player list with the auth token as a query parameter and adapts the base class's
 * SMLoadCallback to the caller's LoadCallback. A null caller callback silently drops the outcome,
 * and a null bean on success is reported as a failure instead.
 */
package com.daltedex.deepsleep.http.impl;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.http.BaseHttpDao;
import com.daltedex.deepsleep.http.SMException;
import com.daltedex.deepsleep.http.callback.LoadCallback;
import com.daltedex.deepsleep.http.callback.SMLoadCallback;

import java.util.HashMap;
import java.util.Map;

public class PlayerListImpl extends BaseHttpDao implements IPlayerListDao {

    private static final String MUSIC_LIS_DATA_URL = "yellowpage_v3/matrix_general/matrix_deep_sleep_resources";

    @Override
    public void getPlayerList(final LoadCallback<PlayerListBean> callback, String fileName) {

        Map<String, Object> params = new HashMap<>();
        params.put("_token", getAuthToken());

        // The URL comes from getResourceUri, which is public and overridable, so a subclass that
        // overrides it changes this request's endpoint too.
        executeJsonRequestAsync(createRequestBuilder(getResourceUri(), params).build(), PlayerListBean.class,
                new SMLoadCallback<PlayerListBean>() {
                    @Override
                    public void onSuccess(PlayerListBean bean) {
                        if (callback == null) {
                            return;
                        }
                        // A null body is turned into a failure, so the caller's onSuccess never
                        // receives null.
                        if (bean != null) {
                            callback.onSuccess(bean);
                        } else {
                            callback.onFailed(new SMException());
                        }
                    }

                    @Override
                    public void onFailed(SMException e) {
                        if (callback == null) {
                            return;
                        }
                        callback.onFailed(e);
                    }
                }, fileName);
    }

    @Override
    public String getResourceUri() {
         // The path is appended as-is with no separator added, so the full URL depends on how the
         // base URL ends.
         return getBaseUrl() + MUSIC_LIS_DATA_URL;
    }
}
