/*
 * Builds a WebView that is the fragment's whole view, with JavaScript on and a plain WebViewClient
 * so links load inside it. It loads the assets URL with the current auth token appended as the
 * _token value, passing the full string through ServerUrl.of first.
 */
package com.daltedex.smartdialer.commercial.money;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;

/** The discovery tab's profit page: the user's assets, a web page. */
public class ProfitCenterFragment extends BaseFragment {
    private static final String URL = "https://search.service.example/ad/gondar/v1/assets?_token=";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ServerUrl.of(URL + AccountUtil.getAuthToken()));
        return webView;
    }
}
