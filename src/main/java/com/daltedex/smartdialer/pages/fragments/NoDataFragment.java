/*
 * Shows a page's empty state in the shared hint layout with its button hidden. The optional extra
 * picks one of three texts: "self", "other", or anything else, null included, for the nearby text.
 */
package com.daltedex.smartdialer.pages.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;

/** A page's "nothing to show" state; extra "self" or "other" tells whose list is empty. */
public class NoDataFragment extends BaseFragment {
    public static NoDataFragment newInstance(String from) {
        // Passes a null extra, so the nearby text is shown.
        return newInstance(from, null);
    }

    public static NoDataFragment newInstance(String from, String extra) {
        NoDataFragment fragment = new NoDataFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        args.putString("extra", extra);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_page_hint, container, false);
        String extra = getArguments().getString("extra");
        int text = R.string.page_no_data_nearby;
        // TextUtils.equals accepts null, so a missing extra falls through to the default text
        // rather than failing.
        if (TextUtils.equals(extra, "self")) {
            text = R.string.page_no_data_like_self;
        } else if (TextUtils.equals(extra, "other")) {
            text = R.string.page_no_data_like_other;
        }
        ((TextView) view.findViewById(R.id.page_hint_text)).setText(text);
        view.findViewById(R.id.page_hint_button).setVisibility(View.GONE);
        return view;
    }
}
