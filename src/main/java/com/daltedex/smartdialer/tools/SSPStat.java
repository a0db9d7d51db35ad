/*
 * Builds an exposure or click URL that carries its fields as encoded query parameters. It hands
 * that URL, as a one-element list, to SendUrlThreadExecutor.sendUrl. The class holds no state, and
 * getInst returns one shared instance.
 */
package com.daltedex.smartdialer.tools;

import android.net.Uri;

import com.daltedex.smartdialer.thread.SendUrlThreadExecutor;

import java.util.ArrayList;

/** Reports ad exposures (ed) and clicks to the ad server, per platform (1 own, 100 Baidu, 101 GDT) and slot (tu). */
public class SSPStat {
    private static final String ED_URL = "https://ad.example/ssp/ed";
    private static final String CLICK_URL = "https://ad.example/ssp/click";
    private static final SSPStat sInst = new SSPStat();

    public static SSPStat getInst() {
        return sInst;
    }

    public void ed(int platform, int tu, int rank, int expid, String title, String desc, String imageUrl) {
        // An exposure without an skey passes null for it.
        ed(platform, tu, rank, expid, title, desc, imageUrl, null);
    }

    public void ed(int platform, int tu, int rank, int expid, String title, String desc, String imageUrl, String skey) {
        // The parameters keep this order in the query, and Uri.Builder percent-encodes title, desc
        // and image, so spaces or Chinese text arrive intact.
        send(Uri.parse(ED_URL).buildUpon().appendQueryParameter("platform", String.valueOf(platform))
                .appendQueryParameter("tu", String.valueOf(tu)).appendQueryParameter("rank", String.valueOf(rank))
                .appendQueryParameter("expid", String.valueOf(expid)).appendQueryParameter("title", title)
                .appendQueryParameter("desc", desc).appendQueryParameter("image", imageUrl)
                .appendQueryParameter("skey", skey));
    }

    public void click(int platform, int tu, int rank, String skey) {
        // For example, click(1, 5, 0, "k") sends the click URL with ?platform=1&tu=5&rank=0&skey=k
        // appended.
        send(Uri.parse(CLICK_URL).buildUpon().appendQueryParameter("platform", String.valueOf(platform))
                .appendQueryParameter("tu", String.valueOf(tu)).appendQueryParameter("rank", String.valueOf(rank))
                .appendQueryParameter("skey", skey));
    }

    private void send(Uri.Builder url) {
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url.build().toString());
        SendUrlThreadExecutor.sendUrl(urls, true);
    }
}
