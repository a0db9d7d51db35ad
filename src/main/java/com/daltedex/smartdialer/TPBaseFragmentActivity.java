package com.daltedex.smartdialer;

/** Base of the screens that host fragments. */
public class TPBaseFragmentActivity extends TPBaseActivity {
}
