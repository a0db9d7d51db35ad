/*
 * Shows a page's error state in the shared hint layout with a retry button. A tap calls the
 * RetryListener given at creation or later through setRetryListener, and does nothing while none
 * is set.
 */
package com.daltedex.smartdialer.pages.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.tordabex.matrix_sleep.R;

/** A page's "failed to load" state; its button asks the page to load again. */
public class ErrorFragment extends BaseFragment {
    private RetryListener mRetryListener;

    public static ErrorFragment newInstance(String from) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener is not put in the arguments; it is held only in the field.
     */
    public static ErrorFragment newInstance(String from, RetryListener listener) {
        ErrorFragment fragment = newInstance(from);
        fragment.setRetryListener(listener);
        return fragment;
    }

    public void setRetryListener(RetryListener listener) {
        mRetryListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frag_page_hint layout is shared with the other hint states, so its text and button
        // label are set here for the error case.
        View view = inflater.inflate(R.layout.frag_page_hint, container, false);
        ((TextView) view.findViewById(R.id.page_hint_text)).setText(R.string.page_error_hint);
        TextView button = (TextView) view.findViewById(R.id.page_hint_button);
        button.setText(R.string.page_retry);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRetryListener != null) {
                    mRetryListener.retry();
                }
            }
        });
        return view;
    }
}
