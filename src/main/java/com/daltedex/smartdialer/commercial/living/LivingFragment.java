/*
 * Shows the living page as a WebView filling the fragment; it loads a fixed address through
 * ServerUrl.of with JavaScript on.
 */
package com.daltedex.smartdialer.commercial.living;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;

/** The discovery tab's living page: the local-life offers, a web page. */
public class LivingFragment extends BaseFragment {
    private static final String URL = "https://dianping.example/living/index.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes link taps load inside this WebView instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ServerUrl.of(URL));
        return webView;
    }
}
