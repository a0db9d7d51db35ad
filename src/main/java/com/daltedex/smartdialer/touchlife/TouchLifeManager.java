package com.daltedex.smartdialer.touchlife;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daltedex.smartdialer.touchlife.element.IndexLink;

/** Opens the pages of index items in the in-app browser. */
public class TouchLifeManager {
    private static final TouchLifeManager sInst = new TouchLifeManager();

    public static TouchLifeManager getInstance() {
        return sInst;
    }

    public void startService(Context context, IndexLink link, String identifier) {
        Intent intent = getIntent(context, link, identifier);
        if (intent != null) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /** requestCode tells the host what to do when the page closes (3 timed ad, 5 reload after back). */
    public void startServiceForResult(Context context, IndexLink link, String identifier, int requestCode) {
        Intent intent = getIntent(context, link, identifier);
        if (intent != null && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            startService(context, link, identifier);
        }
    }

    /** The link as a page URL: trimmed, with "http://" when it names no scheme; null stays null. */
    public static String parseUrl(String link) {
        if (link == null || link.trim().isEmpty()) {
            return link;
        }
        link = link.trim();
        return link.contains("://") ? link : "http://" + link;
    }

    private Intent getIntent(Context context, IndexLink link, String identifier) {
        if (link == null || link.mUrl == null) {
            return null;
        }
        Intent intent = new Intent(context, TouchLifePageActivity.class);
        intent.putExtra(TouchLifePageActivity.EXTRA_URL_STRING, link.mUrl);
        intent.putExtra(TouchLifePageActivity.EXTRA_SHOW_CLOSE_BTN, link.mShowCloseBtn);
        intent.putExtra(TouchLifePageActivity.EXTRA_IDENTIFIER, identifier);
        return intent;
    }
}
