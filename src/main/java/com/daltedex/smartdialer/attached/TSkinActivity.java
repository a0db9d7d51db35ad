package com.daltedex.smartdialer.attached;

import android.os.Bundle;

import com.daltedex.smartdialer.TPBaseActivity;

/** Base of the screens drawn with the skin in use (SkinManager). */
public class TSkinActivity extends TPBaseActivity {

    /** A screen that is a SkinManager.ISkinListener hears of skin changes while it lives. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof SkinManager.ISkinListener) {
            SkinManager.getInst().registerSkinListener((SkinManager.ISkinListener) this);
        }
    }

    @Override
    protected void onDestroy() {
        if (this instanceof SkinManager.ISkinListener) {
            SkinManager.getInst().unregisterSkinListener((SkinManager.ISkinListener) this);
        }
        super.onDestroy();
    }
}
