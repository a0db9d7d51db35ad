/*
 * Reads the tu, the QueryFeedsBonus and the reward text from its intent, then builds its content
 * with RedpacketAdDataManagerImpl. It uses the ad view when the manager says the tu needs an ad
 * and returns one, and the normal view otherwise. Both views get the same dismiss listener, which
 * finishes the activity.
 */
package com.daltedex.smartdialer.feeds;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.daltedex.feedsnews.bean.QueryFeedsBonus;
import com.daltedex.smartdialer.feeds.model.RedpacketAdDataManagerImpl;

/** The red packet just won (extras: the bonus, the slot tu, the reward text), with an ad of the slot when one is ready. */
public class RedpacketAdDialogActivity extends Activity {
    public static final String EXTRA_RED_PACKET_BONUS = "EXTRA_RED_PACKET_BONUS";
    public static final String EXTRA_RED_PACKET_TU = "EXTRA_RED_PACKET_TU";
    public static final String EXTRA_RED_PACKET_BONUS_STRING = "EXTRA_RED_PACKET_BONUS_STRING";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing tu extra reads as 0.
        int tu = getIntent().getIntExtra(EXTRA_RED_PACKET_TU, 0);
        QueryFeedsBonus bonus = (QueryFeedsBonus) getIntent().getSerializableExtra(EXTRA_RED_PACKET_BONUS);
        String rewardInfo = getIntent().getStringExtra(EXTRA_RED_PACKET_BONUS_STRING);
        RedpacketAdDataManagerImpl.OnDismissListener dismiss = new RedpacketAdDataManagerImpl.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        };
        RedpacketAdDataManagerImpl manager = RedpacketAdDataManagerImpl.getInst();
        View view = manager.isNeedShowRedpacketAd(tu) ? manager.showRedpacketAdView(this, tu, bonus, rewardInfo, dismiss) : null;
        // A null ad view, whether from the check or from the build, falls back to the normal view.
        setContentView(view != null ? view : manager.showRedpacketAdNormalView(this, tu, bonus, rewardInfo, dismiss));
    }
}
