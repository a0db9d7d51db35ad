/*
 * Fragment that inflates a fixed result layout and, once its view exists, records one statistics
 * event marking the withdraw path's submit page as shown; it takes no arguments and keeps no
 * state.
 */
package com.daltedex.smartdialer.pay.withdraw.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordabex.matrix_sleep.R;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;

public class AlipayResultFragment extends BaseFragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frag_alipay_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base setup and again each time the view is re-created, so every
        // re-creation is counted as a new show.
        StatRecorder.record("path_withdraw", "page_show", "submit_page");

    }
}
