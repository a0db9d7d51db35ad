/*
 * Holds the host's adapter and starts the polling service. init must run first, because
 * getAppContext throws until an adapter is stored and PollService.start needs that context.
 */
package com.daltedex.deepsleep;

import android.content.Context;

import com.daltedex.deepsleep.service.PollService;
import com.daltedex.dialer.base.account.AccountUtil;

public class DeepSleepEntry {
    public static IAdapter sInst;

    /**
     * sInst is assigned before initialize runs, because PollService.start gets its context through
     * getAppContext, which checks sInst.
     */
    public static void init(IAdapter inst) {
        sInst = inst;
        initialize();
    }

    public static Context getAppContext(){
        if (sInst == null) {
            throw new IllegalStateException("Callershow Module has not initialized");
        }
        return sInst.getAppContext();
    }

    public static String getToken() {
        return AccountUtil.getAuthToken();
    }

    private static void initialize(){
        PollService.start(DeepSleepEntry.getAppContext());
    }

    public static void destroy(){

    }

    public interface IAdapter {
        Context getAppContext();
    }
}
