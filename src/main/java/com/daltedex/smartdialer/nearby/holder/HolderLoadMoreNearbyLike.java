/*
 * Footer row for the nearby "like" list that maps a load status onto the visibility of the row,
 * spinner and hint. Only LOADING and FAILED leave the row on screen, each setting its own hint.
 * NO_MORE still sets the children but then hides the whole row.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;

public class HolderLoadMoreNearbyLike extends HolderBase<Integer> {

    private final View mRoot;
    private final ProgressBar mProgressBar;
    private final TextView mHint;

    public HolderLoadMoreNearbyLike(View itemView) {
        super(itemView);

        mRoot = itemView.findViewById(R.id.holder_load_more_nearby_like_root);
        mProgressBar = itemView.findViewById(R.id.holder_load_more_nearby_like_progress);
        mHint = itemView.findViewById(R.id.holder_load_more_nearby_like_hint);
    }

    @Override
    public void bindHolder(@HolderLoadMoreStatus.HolderLoadMoreStatusSpec Integer status) {
        // IDLE, LOADED and NO_MORE all end with the row hidden. Only LOADING and FAILED show it,
        // and only LOADING shows the spinner.
        switch (status) {
            case HolderLoadMoreStatus.IDLE:
                mRoot.setVisibility(View.GONE);
                break;
            case HolderLoadMoreStatus.LOADED:
                mRoot.setVisibility(View.GONE);
                break;
            case HolderLoadMoreStatus.NO_MORE:
                // Setting the spinner and hint here has no visible effect, because the row is
                // hidden below. The next visible bind (LOADING or FAILED) sets both again anyway.
                mProgressBar.setVisibility(View.GONE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText("已经全部加载完毕");
                mRoot.setVisibility(View.GONE);
                break;
            case HolderLoadMoreStatus.LOADING:
                mRoot.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText("加载中...");
                break;
            case HolderLoadMoreStatus.FAILED:
                mRoot.setVisibility(View.VISIBLE);
                // Hidden so a failure after LOADING does not leave the spinner running.
                mProgressBar.setVisibility(View.GONE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText("加载失败");
                break;
        }
    }

    /**
     * Bind starts nothing that outlives it, so this is empty.
     */
    @Override
    public void unbindHolder() {

    }
}
