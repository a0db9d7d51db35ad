package com.daltedex.smartdialer.settingspage;

import android.app.Activity;
import android.content.Intent;

/** What one settings page adds to the common page: its XML, its extra views and its reactions. */
public interface ICustomConfig {

    void runCustomConfig(SettingsCommonPage page, Activity activity);

    /** A cell stored a new value under the key. */
    void onSettingsChange(String key);

    /** A change of the key that the config intercepts (see getShouldInterceptStateChange). */
    void onClickChange(String key, Object data);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** True when the config handled the back key. */
    boolean onBackPressed();

    void onResume();

    /** True when the config, not the cell, handles a change of the key. */
    boolean getShouldInterceptStateChange(String key);

    /** The page XML (R.xml) whose cells the page shows. */
    int getPageResourceId();
}
