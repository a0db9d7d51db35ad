/*
 * Footer row for the nearby list that turns a load status into the visibility of the row, spinner,
 * hint and an extra mark view, with no extra argument. Each status sets its own text: loading,
 * failure, or a fixed closing line when no more items exist. IDLE and LOADED hide the row
 * entirely.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;

/**
 * Binds from a bare Integer status, unlike the comment footer, which also takes an adapter name.
 */
public class HolderLoadMoreNearby extends HolderBase<Integer> {

    private final View mRoot;
    private final ProgressBar mProgressBar;
    private final TextView mHint;
    /**
     * Decorative view that goes with the end-of-list hint.
     */
    private final View mMark;

    public HolderLoadMoreNearby(View itemView) {
        super(itemView);

        mRoot = itemView.findViewById(R.id.holder_load_more_nearby_root);
        mProgressBar = itemView.findViewById(R.id.holder_load_more_nearby_progress);
        mHint = itemView.findViewById(R.id.holder_load_more_nearby_hint);
        mMark = itemView.findViewById(R.id.holder_load_more_nearby_mark);
    }

    @Override
    public void bindHolder(@HolderLoadMoreStatus.HolderLoadMoreStatusSpec Integer status) {
        // Holders are reused, so each visible branch sets progress, hint and mark explicitly.
        // IDLE and LOADED touch only the mark and the row, since the row is hidden.
        switch (status) {
            case HolderLoadMoreStatus.IDLE:
                mMark.setVisibility(View.GONE);
                mRoot.setVisibility(View.GONE);
                break;
            case HolderLoadMoreStatus.LOADED:
                mMark.setVisibility(View.GONE);
                mRoot.setVisibility(View.GONE);
                break;
            case HolderLoadMoreStatus.LOADING:
                mRoot.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mHint.setVisibility(View.VISIBLE);
                mMark.setVisibility(View.GONE);
                mHint.setText("加载中...");
                break;
            case HolderLoadMoreStatus.FAILED:
                mRoot.setVisibility(View.VISIBLE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText("加载失败");
                // The spinner is hidden so a FAILED bind that follows LOADING does not keep
                // spinning.
                mProgressBar.setVisibility(View.GONE);
                mMark.setVisibility(View.GONE);
                break;
            case HolderLoadMoreStatus.NO_MORE:
                mRoot.setVisibility(View.VISIBLE);
                // The mark shows only in NO_MORE, together with the closing hint. Every other
                // status hides it.
                mMark.setVisibility(View.VISIBLE);
                // Hidden because a NO_MORE bind can follow a LOADING bind on the same reused
                // holder.
                mProgressBar.setVisibility(View.GONE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText("咫尺不相见，实与千里同");
                break;
        }
    }

    /**
     * No listeners or loads are started in bind, so unbind has nothing to undo.
     */
    @Override
    public void unbindHolder() {

    }
}
