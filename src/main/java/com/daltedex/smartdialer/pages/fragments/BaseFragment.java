package com.daltedex.smartdialer.pages.fragments;

import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.daltedex.smartdialer.usage.StatRecorder;

/** Base of the app's fragments: pageStart/pageEnd record how long a page was shown. */
public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    private long mPageStart;

    public void pageStart() {
        mPageStart = SystemClock.elapsedRealtime();
    }

    public void pageEnd() {
        if (mPageStart > 0) {
            StatRecorder.record("path_page_time", getClass().getSimpleName(), SystemClock.elapsedRealtime() - mPageStart);
            mPageStart = 0;
        }
    }
}
