/*
 * Shows one URL from the intent in a web view with JavaScript on. The page sits under a title bar
 * with back, close and reload buttons, plus an optional tab bar. Boolean extras choose which of
 * these show and whether an auth token is added, and TouchLifeManager and IntentUtil build such
 * intents. Back walks the page history before it leaves the activity.
 */
package com.daltedex.smartdialer.touchlife;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.baseutil.ServerUrl;
import com.daltedex.smartdialer.TPBaseActivity;
import com.tordabex.matrix_sleep.R;

/** The in-app browser: a web page under a title bar, with an optional bar of page actions. */
public class TouchLifePageActivity extends TPBaseActivity {
    public static final String EXTRA_URL_STRING = "EXTRA_URL_STRING";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_NEED_TOKEN = "EXTRA_NEED_TOKEN";
    public static final String EXTRA_SHOW_BACK_ON_MAIN_PAGE = "EXTRA_SHOW_BACK_ON_MAIN_PAGE";
    public static final String EXTRA_SHOW_TAB_BAR = "EXTRA_SHOW_TAB_BAR";
    public static final String EXTRA_SHOW_CLOSE_BTN = "EXTRA_SHOW_CLOSE_BTN";
    public static final String EXTRA_IDENTIFIER = "EXTRA_IDENTIFIER";
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL_STRING);
        // With no URL the activity closes before mWebView is set, which is why onBackPressed must
        // allow a null view.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_NEED_TOKEN, false)) {
            // Appends the token as a query parameter: "a.html" becomes "a.html?_token=T", and
            // "a.html?x=1" becomes "a.html?x=1&_token=T".
            url += (url.contains("?") ? "&" : "?") + "_token=" + AccountUtil.getAuthToken();
        }
        setContentView(R.layout.scr_touch_life_page);
        final TextView title = (TextView) findViewById(R.id.touch_life_title);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        // One listener serves all three buttons by view id. Reload reads mWebView, which is set
        // below before any click can come.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.touch_life_back) {
                    onBackPressed();
                } else if (v.getId() == R.id.touch_life_close) {
                    finish();
                } else if (v.getId() == R.id.touch_life_reload) {
                    mWebView.reload();
                }
            }
        };
        // The back button and tab bar show unless the intent says false. The close button shows
        // only when asked, for example through IndexLink.mShowCloseBtn.
        show(R.id.touch_life_back, getIntent().getBooleanExtra(EXTRA_SHOW_BACK_ON_MAIN_PAGE, true), listener);
        show(R.id.touch_life_close, getIntent().getBooleanExtra(EXTRA_SHOW_CLOSE_BTN, false), listener);
        show(R.id.touch_life_tab_bar, getIntent().getBooleanExtra(EXTRA_SHOW_TAB_BAR, true), null);
        // Reload is always visible because it goes through no show call.
        findViewById(R.id.touch_life_reload).setOnClickListener(listener);
        mWebView = (WebView) findViewById(R.id.touch_life_web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A title from EXTRA_TITLE wins, because the page's own title fills the bar only
                // while it is empty.
                if (TextUtils.isEmpty(title.getText())) {
                    title.setText(pageTitle);
                }
            }
        });
        mWebView.loadUrl(ServerUrl.of(url));
    }

    private void show(int id, boolean visible, View.OnClickListener listener) {
        View view = findViewById(id);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setOnClickListener(listener);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
