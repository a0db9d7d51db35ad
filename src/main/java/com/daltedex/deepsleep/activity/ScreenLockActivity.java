/*
 * Hosts the track view: onCreate places a new ScreenLockFragment in fl_container with no
 * transition, replacing any fragment already there.
 */
package com.daltedex.deepsleep.activity;

import android.os.Bundle;

import com.daltedex.deepsleep.utils.FragmentUtil;
import com.daltedex.module_deepsleep.R;

public class ScreenLockActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ScreenLockFragment fragment = new ScreenLockFragment();

        FragmentUtil.replaceFragmentWithNoAnimation(getSupportFragmentManager(), R.id.fl_container, fragment);
    }



    @Override
    protected int getLayoutResource() {
        return R.layout.activity_screen_lock;
    }
}
