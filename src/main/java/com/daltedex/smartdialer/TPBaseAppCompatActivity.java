package com.daltedex.smartdialer;

/** Base of the app's AppCompat screens. */
public class TPBaseAppCompatActivity extends TPBaseActivity {
    protected final String TAG = getClass().getSimpleName();
}
