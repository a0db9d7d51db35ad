package com.daltedex.smartdialer.websearch;

import android.webkit.WebView;

/**
 * The web page a native result is reported to (e.g. "javascript:onShare(true)").
 */
public class WebViewAdapter {
    private final WebView mWebView;

    public WebViewAdapter(WebView webView) {
        mWebView = webView;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }
}
