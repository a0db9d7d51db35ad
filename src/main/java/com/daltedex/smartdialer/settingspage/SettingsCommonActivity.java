/*
 * Hosts one SettingsCommonPage built for SettingsMainConfig and forwards the activity's resume,
 * back and result events to that config. The page is created and added to its container before
 * runCustomConfig runs, so the config can find its cells and add extra views.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tordabex.matrix_sleep.R;
import com.daltedex.smartdialer.TPBaseActivity;

/** The settings home: the main settings page (SettingsMainConfig) under a title bar. */
public class SettingsCommonActivity extends TPBaseActivity {

    private ICustomConfig mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_settings_common);
        // The title bar's back button takes the same path as the system back key, so the config
        // can catch it too.
        findViewById(com.daltedex.walkietalkie.R.id.funcbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mConfig = new SettingsMainConfig();
        SettingsCommonPage page = new SettingsCommonPage(this, mConfig);
        ((ViewGroup) findViewById(R.id.settings_page_container)).addView(page);
        mConfig.runCustomConfig(page, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mConfig.onResume();
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only when the config did not consume the back key.
        if (!mConfig.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mConfig.onActivityResult(requestCode, resultCode, data);
    }
}
