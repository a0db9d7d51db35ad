/*
 * Inflates the tab title layout into this frame and keeps its title TextView public, so the owner
 * can set the text.
 */
package com.daltedex.smartdialer.touchlife.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;

/** A tab of DiscoverTabsView: its title. */
public class TabTitleView extends FrameLayout {
    public TextView mTitleView;

    public TabTitleView(Context context) {
        super(context);
        inflate(context, R.layout.tl_tab_title_view, this);
        mTitleView = (TextView) findViewById(R.id.title);
    }
}
