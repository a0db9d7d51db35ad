/*
 * Shows that the account may not use a page, with the reason and end time from a ForbiddenInfo
 * passed in the arguments, in the shared hint layout with its button hidden.
 */
package com.daltedex.smartdialer.pages.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.smartdialer.retrofit.model.nearby.ForbiddenInfo;
import com.tordabex.matrix_sleep.R;

/** The account is banned from the page: why and until when. */
public class ForbiddenUseFragment extends BaseFragment {
    public static ForbiddenUseFragment newInstance(String from, ForbiddenInfo info) {
        ForbiddenUseFragment fragment = new ForbiddenUseFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        // ForbiddenInfo is stored as a Serializable so it comes back with the arguments when the
        // fragment is recreated.
        args.putSerializable("forbidden", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_page_hint, container, false);
        // With no info passed, the generic forbidden hint is shown instead of the formatted reason
        // and end time.
        ForbiddenInfo info = (ForbiddenInfo) getArguments().getSerializable("forbidden");
        ((TextView) view.findViewById(R.id.page_hint_text)).setText(info == null
                ? getString(R.string.page_forbidden_hint)
                : getString(R.string.page_forbidden_reason, info.reason, info.endTime));
        view.findViewById(R.id.page_hint_button).setVisibility(View.GONE);
        return view;
    }
}
