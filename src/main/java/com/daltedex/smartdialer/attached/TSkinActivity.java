package com.daltedex.smartdialer.attached;

import com.daltedex.smartdialer.TPBaseActivity;

/** Base of the screens drawn with the skin in use (SkinManager). */
public class TSkinActivity extends TPBaseActivity {
}
