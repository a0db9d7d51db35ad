/*
 * Shows a page's loading state by inflating frag_page_loading; its only input is the "from" page
 * name kept in the arguments.
 */
package com.daltedex.smartdialer.pages.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordabex.matrix_sleep.R;

/** A page's "loading" state. */
public class LoadingFragment extends BaseFragment {
    public static LoadingFragment newInstance(String from) {
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing to bind: the layout alone is the loading view.
        return inflater.inflate(R.layout.frag_page_loading, container, false);
    }
}
