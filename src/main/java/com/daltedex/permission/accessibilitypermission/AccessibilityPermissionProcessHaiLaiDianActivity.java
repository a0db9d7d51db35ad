/*
 * Guide screen opened through start(). It records a statistic with the from-settings flag and
 * fills its text with the maker's name. The back button closes the screen, and the open button
 * launches the system accessibility settings and then closes it.
 */
package com.daltedex.permission.accessibilitypermission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.permission.PermissionGuideGenerator;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.usage.StatRecorder;

/**
 * The permission guide: says which permission the caller screens need on this phone and opens
 * the system's accessibility settings to grant it.
 */
public class AccessibilityPermissionProcessHaiLaiDianActivity extends TPBaseActivity {

    private static final String EXTRA_FROM_SETTINGS = "from_settings";

    /**
     * In this code the extra only feeds the statistic.
     */
    public static void start(Activity activity, boolean fromSettings) {
        Intent intent = new Intent(activity, AccessibilityPermissionProcessHaiLaiDianActivity.class);
        intent.putExtra(EXTRA_FROM_SETTINGS, fromSettings);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_permission_guide);
        // A missing extra is recorded as false.
        StatRecorder.record("path_permission_guide", "from_settings", getIntent().getBooleanExtra(EXTRA_FROM_SETTINGS, false));
        ((TextView) findViewById(R.id.permission_guide_text)).setText(getString(R.string.permission_guide_text,
                PermissionGuideGenerator.generateGuideStratagy(this).getManufacturer()));
        // The id comes from another module's R class, so scr_permission_guide must contain a view
        // with that id, or this line throws.
        findViewById(com.daltedex.walkietalkie.R.id.funcbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.permission_guide_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                // Closing after the launch means that coming back from settings skips this screen.
                finish();
            }
        });
    }
}
