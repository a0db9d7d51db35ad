package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the old WeChat SDK (libammsdk, com.tencent.mm.sdk), which no registry serves:
 * a request the app sends to WeChat, written into the intent extras WeChat reads.
 */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseResp.KEY_COMMAND_TYPE, getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }
}
