package com.daltedex.smartdialer.commercial.ads;

import android.view.View;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;

/** The badge every shown ad carries: "广告", with the platform's name for Baidu (100) and GDT (101). */
public class AdTag {
    private final View mView;

    public AdTag(View view) {
        mView = view;
    }

    public void setPlatform(int platformId) {
        if (mView instanceof TextView) {
            ((TextView) mView).setText(platformId == 100 ? R.string.ad_tag_baidu
                    : platformId == 101 ? R.string.ad_tag_gdt : R.string.ad_tag);
        }
    }
}
