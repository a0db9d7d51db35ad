/*
 * Extends the life-page browser to record which caller opened it and, when asked, to hide its
 * title bar; the rest of the page comes from the parent activity.
 */
package com.daltedex.smartdialer.feedsNew;

import android.os.Bundle;
import android.view.View;

import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.smartdialer.touchlife.TouchLifePageActivity;
import com.tordabex.matrix_sleep.R;

/** The in-app browser of news and ads; EXTRA_SHOW_TITLE false hides the title; "from" names who opened it. */
public class FindNewsBrowserActivity extends TouchLifePageActivity {
    public static final String EXTRA_SHOW_TITLE = "EXTRA_SHOW_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent's onCreate may already have finished the activity, and returning here skips
        // the stat record and the title lookup.
        if (isFinishing()) {
            return;
        }
        StatRecorder.record("path_feeds_browser", "from", String.valueOf(getIntent().getStringExtra("from")));
        if (!getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, true)) {
            findViewById(R.id.touch_life_title).setVisibility(View.INVISIBLE);
        }
    }
}
