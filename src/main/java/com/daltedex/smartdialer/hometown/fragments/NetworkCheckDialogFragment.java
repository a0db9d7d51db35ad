/*
 * Shows a two-button dialog asking whether to keep playing video over mobile data, and reports the
 * choice to the callback given to newInstance. A positive answer also sets a process-wide flag in
 * MemoryVariable, so code that checks it can skip asking again. Cancel leaves the flag as it was.
 */
package com.daltedex.smartdialer.hometown.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.daltedex.smartdialer.hometown.interfaces.INetworkCheckCallback;
import com.daltedex.smartdialer.pref.MemoryVariable;

/** Asks before a video plays over mobile data; a yes holds until the app restarts. */
public class NetworkCheckDialogFragment extends DialogFragment {
    private INetworkCheckCallback mCallback;

    public static NetworkCheckDialogFragment newInstance(INetworkCheckCallback callback) {
        NetworkCheckDialogFragment fragment = new NetworkCheckDialogFragment();
        // The callback is held in a field, not in the arguments. A fragment rebuilt by the system
        // therefore starts with null, which answer tolerates.
        fragment.mCallback = callback;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("正在使用移动网络")
                .setMessage("继续播放将消耗流量，是否继续？")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before answering, so the callback already sees it.
                        MemoryVariable.IS_ALLOW_USE_MOBILE_FLOW_PLAY_VIDEO = true;
                        answer(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(false);
                    }
                })
                .create();
    }

    private void answer(boolean allow) {
        if (mCallback != null) {
            mCallback.onNetworkCheckResult(allow);
        }
    }
}
