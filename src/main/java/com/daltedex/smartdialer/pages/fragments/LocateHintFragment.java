/*
 * Tells the user that a page needs the location. Its button asks for both location permissions.
 * When that request ends, it refreshes the location through NearbyManager and calls the
 * RetryListener so the page can load again. The listener is set after creation with
 * setRetryListener.
 */
package com.daltedex.smartdialer.pages.fragments;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.permission.checker.PermissionListener;
import com.daltedex.permission.checker.PermissionUtil;
import com.daltedex.smartdialer.nearby.NearbyManager;
import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.tordabex.matrix_sleep.R;

import java.util.List;

/** The page needs the location: its button asks for the location permission, locates and retries. */
public class LocateHintFragment extends BaseFragment {
    private RetryListener mRetryListener;

    public static LocateHintFragment newInstance(String from) {
        LocateHintFragment fragment = new LocateHintFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * May be left unset; the retry step is then skipped and only the location refresh happens.
     */
    public void setRetryListener(RetryListener listener) {
        mRetryListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_page_hint, container, false);
        ((TextView) view.findViewById(R.id.page_hint_text)).setText(R.string.page_locate_hint);
        TextView button = (TextView) view.findViewById(R.id.page_hint_button);
        button.setText(R.string.page_locate_open);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fine and coarse location are asked for together in one request.
                PermissionUtil.requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionListener() {
                    @Override
                    public void onPermissionGranted(String permission) {
                    }

                    @Override
                    public void onPermissionDenied(String permission) {
                    }

                    // Runs whatever the user chose, even if both permissions were denied, so the
                    // location refresh and the retry happen either way. The per-permission
                    // callbacks above are empty because only this final step matters here.
                    @Override
                    public void onRequestComplete(List<String> granted, List<String> denied) {
                        NearbyManager.getInst().refreshLocate();
                        if (mRetryListener != null) {
                            mRetryListener.retry();
                        }
                    }
                });
            }
        });
        return view;
    }
}
