package com.daltedex.smartdialer.v6;

import android.os.Bundle;

import com.daltedex.deepsleep.activity.MainDeepsleepFragment;
import com.daltedex.smartdialer.TPBaseActivity;
import com.tordabex.matrix_sleep.R;

/** The launcher: the tab host, with the sleep tab first. */
public class TPDTabActivity extends TPBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tab_container, new MainDeepsleepFragment())
                    .commit();
        }
    }
}
