/*
 * Returns a new PlayerListImpl as IPlayerListDao on every createPlayerListDao call.
 */
package com.daltedex.deepsleep.http;

import com.daltedex.deepsleep.http.impl.IPlayerListDao;
import com.daltedex.deepsleep.http.impl.PlayerListImpl;

public class SMDaoFactory {

    public static IPlayerListDao createPlayerListDao() {
        return new PlayerListImpl();
    }
}
