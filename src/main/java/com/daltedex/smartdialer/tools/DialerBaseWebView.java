/*
 * Turns on DOM storage in both constructors, so a view made in code or inflated from a layout
 * gives its pages localStorage and sessionStorage.
 */
package com.daltedex.smartdialer.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The app's web view: pages keep their DOM storage. */
public class DialerBaseWebView extends WebView {

    public DialerBaseWebView(Context context) {
        super(context);
        getSettings().setDomStorageEnabled(true);
    }

    public DialerBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setDomStorageEnabled(true);
    }
}
