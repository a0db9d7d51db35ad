/*
 * Shows a single line of ad text inside a comment list, staying hidden until an ad becomes
 * available. While attached to a window the view is registered with AdSyncManager as a download
 * listener. When AdSyncManager signals a download, the view takes the shared model and shows it,
 * reports the exposure and tells its IAdCommentListener, all at most once per instance. A click
 * hands the AD stored in the view's tag back to AdSyncManager.
 */
package com.daltedex.smartdialer.hometown.commercial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.ads.platform.AD;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.hometown.commercial.handler.AdSyncManager;
import com.daltedex.smartdialer.hometown.commercial.interfaces.IAdCommentListener;
import com.daltedex.smartdialer.hometown.commercial.interfaces.IAdDownloadListener;
import com.daltedex.smartdialer.hometown.commercial.model.AdModel;

/**
 * 评论中展示的一行广告
 */

public class AdCommentView extends RelativeLayout implements View.OnClickListener, IAdDownloadListener {

    private TextView adTextView;
    private AdModel mAdModel;
    private IAdCommentListener mIAdCommentListener;
    /**
     * Set after the first render and never cleared, so later downloads leave the shown ad
     * unchanged.
     */
    private boolean mHaveRender = false;

    public AdCommentView (Context context) {
        this(context, null);
    }

    public AdCommentView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public AdCommentView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.ad_comment_layout, this);
        adTextView = (TextView) findViewById(R.id.adTitle);
        // Stays hidden until onDownloadAD has a model to show.
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow () {
        super.onDetachedFromWindow();
        AdSyncManager.getInstance().unRegisterDown(this);
    }

    @Override
    protected void onAttachedToWindow () {
        super.onAttachedToWindow();
        AdSyncManager.getInstance().registerDownload(this, this);
    }

    public void showAd (AdModel adModel) {
        if (adModel == null || adModel.getAD() == null) {
            return;
        }
        String text;
        // This method never stores the model.
        text = adModel.getAD().getTitle();
        // 标题过短时改用描述
        if (text.length() < 6) {
            text = adModel.getAD().getDesc();
        }
        adTextView.setText(text);
        // onClick reads the AD back from this tag, and the click listener is only set after the
        // tag exists.
        setTag(adModel.getAD());
        setOnClickListener(this);
    }

    public AdModel getAdModel () {
        return mAdModel;
    }

    public AdCommentView rendAD () {
        return this;
    }

    public AdCommentView setAdCommentListener (IAdCommentListener listener) {
        mIAdCommentListener = listener;
        return this;
    }


    @Override
    public void onClick (View view) {
        AdSyncManager.getInstance().onNativeClicked(adTextView, (AD) view.getTag());
    }

    @Override
    public void onDownloadAD () {
        // Reads the model shared by AdSyncManager and keeps it in this view, where getAdModel can
        // return it.
        mAdModel = AdSyncManager.getInstance().getAdModel();
        if (mAdModel != null) {
            if (!mHaveRender) {
                setVisibility(VISIBLE);
                showAd(mAdModel);
                mHaveRender = true;
                AdSyncManager.getInstance().onNativeExposed(adTextView, mAdModel.getAD());
                if (mIAdCommentListener != null) {
                    // Reports success only; no failure path calls the listener.
                    mIAdCommentListener.onLoadAdListener(true);
                }
                TLog.i("AdSyncManager", "onDownloadAD");
            }
        }
    }
}
