package com.daltedex.smartdialer.websearch;

import android.content.Context;
import android.support.v4.view.ViewPager;

/** The pages of the web search screen. */
public class WebSearchViewPager extends ViewPager {
    public WebSearchViewPager(Context context) {
        super(context);
    }
}
