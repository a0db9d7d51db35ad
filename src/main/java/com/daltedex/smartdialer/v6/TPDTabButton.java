package com.daltedex.smartdialer.v6;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;

/** A button of the tab bar (built by NewL.getBtnTabBar): its icon, its push icon and a red dot. */
public class TPDTabButton extends RelativeLayout {
    public TextView redDot;
    private ImageView mImage;
    private ImageView mPushImage;

    public TPDTabButton(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImage = (ImageView) findViewById(R.id.tpd_tab_btn_image);
        mPushImage = (ImageView) findViewById(R.id.tpd_tab_btn_image_when_has_push);
        redDot = (TextView) findViewById(R.id.tpd_tab_btn_red_dot);
        setHasPush(false);
    }

    /** With a push waiting, the push icon takes the place of the icon. */
    public void setHasPush(boolean hasPush) {
        mImage.setVisibility(hasPush ? View.INVISIBLE : View.VISIBLE);
        mPushImage.setVisibility(hasPush ? View.VISIBLE : View.GONE);
    }
}
