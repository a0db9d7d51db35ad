/*
 * Footer row for a paged list that maps a load status onto the row's visibility, its spinner and
 * its hint text. In NO_MORE, the extra argument is the simple class name of the calling adapter
 * and decides the outcome. The nearby adapter shows a closing hint, while the tweet-detail and
 * video-comment adapters hide the row.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltedex.smartdialer.hometown.adapter.HometownNearbyAdapter;
import com.daltedex.smartdialer.hometown.adapter.HometownTweetDetailAdapter;
import com.daltedex.smartdialer.hometown.adapter.VideoCommentAdapter;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;
import com.daltedex.walkietalkie.R;

public class HolderLoadMoreComment extends HolderBase<Integer> {

    private final View mRoot;
    private final ContentLoadingProgressBar mProgress;
    private final TextView mHint;

    public HolderLoadMoreComment(View itemView) {
        super(itemView);

        mRoot = itemView.findViewById(R.id.holder_load_more_root);
        // The spinner and hint ids come from a different R class than the root id.
        mProgress = itemView.findViewById(com.tordabex.matrix_sleep.R.id.holder_load_more_progress);

        // The filter multiplies the spinner drawable's colours by the colour resource named white.
        // It is set once here, not on each bind.
        mProgress.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(mProgress.getContext(), com.tordabex.matrix_sleep.R.color.white),
                PorterDuff.Mode.MULTIPLY
        );

        mHint = itemView.findViewById(com.tordabex.matrix_sleep.R.id.holder_load_more_hint);
    }

    @Override
    public void bindHolder(@HolderLoadMoreStatus.HolderLoadMoreStatusSpec Integer status, Object extra) {
        // IDLE and LOADED hide the whole row. A status not listed here leaves the views as the
        // previous bind left them.
        switch (status) {
            case HolderLoadMoreStatus.IDLE:
                mRoot.setVisibility(View.GONE);
                break;
            case HolderLoadMoreStatus.FAILED:
                mRoot.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText("加载失败");
                break;
            case HolderLoadMoreStatus.LOADED:
                mRoot.setVisibility(View.GONE);
                break;
            case HolderLoadMoreStatus.LOADING:
                mRoot.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.VISIBLE);
                mHint.setVisibility(View.VISIBLE);
                mHint.setText("加载中...");
                break;
            case HolderLoadMoreStatus.NO_MORE:
                mRoot.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                // extra must be a String or null, since any other type makes this cast throw. A
                // null or unknown name matches none of the checks below. The row then stays
                // visible with the spinner hidden and the hint as an earlier bind left it.
                String from = (String) extra;
                if (TextUtils.equals(from, HometownNearbyAdapter.class.getSimpleName())) {
                    mHint.setVisibility(View.VISIBLE);
                    mHint.setText("附近没有更多老乡了");
                }

                // For example, a bind from VideoCommentAdapter or HometownTweetDetailAdapter ends
                // with the row GONE, even though it was made visible just above.
                if (TextUtils.equals(from, HometownTweetDetailAdapter.class.getSimpleName())) {
                    mRoot.setVisibility(View.GONE);
                }

                if (TextUtils.equals(from, VideoCommentAdapter.class.getSimpleName())) {
                    mRoot.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Nothing is held across binds, so there is nothing to release.
     */
    @Override
    public void unbindHolder() {

    }
}
