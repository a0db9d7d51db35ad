package com.daltedex.smartdialer.voip.c2c;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/** Free-call (VoIP) invitation: the default share pages (each with a query already) and texts. */
public class VoipConstant {
    private static final String SHARE_URL = "http://static.example/web/external/dec2/index.html?from=voip_friends";
    private static final String SHARE_TIMELINE_URL = "http://static.example/web/external/dec2/index.html?from=voip_timeline";

    public static String getDefaultShareUrl() {
        return SHARE_URL;
    }

    public static String getDefaultShareUrlWithInviteCode(String inviteCode) {
        return SHARE_URL + "&inviteCode=" + inviteCode;
    }

    public static String getDefaultShareTimelineUrl() {
        return SHARE_TIMELINE_URL;
    }

    public static String getDefaultShareTimelineUrlWithInviteCode(String inviteCode) {
        return SHARE_TIMELINE_URL + "&inviteCode=" + inviteCode;
    }

    /** The text followed by the highlighted part (unless the text holds it already), that part in the colour. */
    public static CharSequence getSpannableForString(Context context, String text, String highlighted, int colorRes) {
        String all = text.contains(highlighted) ? text : text + highlighted;
        SpannableString spannable = new SpannableString(all);
        int start = all.lastIndexOf(highlighted);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), start, start + highlighted.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
