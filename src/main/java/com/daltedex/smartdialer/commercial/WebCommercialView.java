package com.daltedex.smartdialer.commercial;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.daltedex.base.tplog.TLog;
import com.daltedex.feedsad.item.DavinciItem;
import com.daltedex.smartdialer.feedsNew.FindNewsBrowserActivity;
import com.daltedex.smartdialer.thread.SendUrlThreadExecutor;

import java.io.File;

/** Shows a kept page of the own ad server; a tap on it (or view_detail) opens the ad's landing page. */
public class WebCommercialView extends FrameLayout {
    private static final String TAG = "WebCommercialView";
    private final WebView mWebView;
    private WebViewHiddenCallBack mHiddenCallBack;
    private DavinciItem mAd;
    public boolean mIsRedpacketAd;

    /** Told when the page cannot be shown and the view hides. */
    public interface WebViewHiddenCallBack {
        void onWebViewHidden();
    }

    public WebCommercialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new WebView(context);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view_detail();
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hide();
            }
        });
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setWebViewHiddenCallBack(WebViewHiddenCallBack callBack) {
        mHiddenCallBack = callBack;
    }

    /** Shows the page kept at path and reports its exposure; ad is the ad of the page (null: the kept ad of that page). */
    public void show(String path, DavinciItem ad) {
        mAd = ad != null ? ad : CommercialDataManagerImpl.getInst().getLocalAdItem(path);
        if (path == null || !new File(path).isFile()) {
            hide();
            return;
        }
        mWebView.loadUrl("file://" + path);
        if (mAd != null) {
            SendUrlThreadExecutor.sendUrl(mAd.mEdMonitorUrls, true);
        }
    }

    /** Opens the ad's landing page and reports the click. */
    public void view_detail() {
        if (mAd == null || mAd.mUrl == null) {
            TLog.w(TAG, "no landing page");
            return;
        }
        SendUrlThreadExecutor.sendUrl(mAd.mClkMonitorUrls, true);
        Intent intent = new Intent(getContext(), FindNewsBrowserActivity.class);
        intent.putExtra(FindNewsBrowserActivity.EXTRA_URL_STRING, mAd.mUrl);
        intent.putExtra("extra_from_davinci_click", true);
        intent.putExtra("from", mIsRedpacketAd ? "from_feeds_ad" : "from_commercial");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    private void hide() {
        setVisibility(GONE);
        if (mHiddenCallBack != null) {
            mHiddenCallBack.onWebViewHidden();
        }
    }
}
