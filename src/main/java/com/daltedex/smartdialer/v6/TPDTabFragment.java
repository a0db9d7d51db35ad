package com.daltedex.smartdialer.v6;

import android.support.v4.app.Fragment;

/**
 * A tab of TPDTabActivity. The activity gives it its tab-bar button, keeps its visible hint true
 * exactly while it is the current tab, and tells it when it slides in or out and of back and home.
 */
public class TPDTabFragment extends Fragment {
    TPDTabButton tabBarButton;

    protected void onSlideIn() {
    }

    protected void onSlideOut() {
    }

    protected void onBackPressed() {
    }

    protected void onHomeKeyPressed() {
    }

    public boolean isCurrentPage() {
        return isAdded() && getUserVisibleHint();
    }
}
