package com.daltedex.smartdialer;

import android.webkit.WebSettings;

/** Set-up the app's web pages share. */
public class StartupStuff {

    /** The pages learn the app and its version from the user agent. */
    public static void initUserAgent(WebSettings settings) {
        settings.setUserAgentString(settings.getUserAgentString() + " SmartDialer/" + TPApplication.getCurVersionCode());
    }
}
