package com.daltedex.deepsleep.activity;

import com.daltedex.dialer.base.activity.BaseAppCompatActivity;

/**
 * Common base of the module's screens.
 */
public abstract class BBaseMainBaseActivity extends BaseAppCompatActivity {

    /**
     * Whether the screen may show entry material (an ad); screens turn it off for paying users.
     */
    public boolean isEnterMaterialEnable() {
        return true;
    }
}
