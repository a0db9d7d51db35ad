/*
 * Shows an ad's icon, title and description in a row whose text color and type come from XML
 * attributes. The constructor reads the AdTitleView styleable attributes adType and contentColor,
 * but only when they are present. It then colors both text views and caps the title width at the
 * screen width minus 130 dp. showAD fills the three views from the model's AD, and a null model or
 * AD leaves them untouched.
 */
package com.daltedex.smartdialer.hometown.commercial.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.hometown.commercial.model.AdModel;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.ScreenSizeUtil;

public class AdTitleView extends RelativeLayout {
    private String TAG = "AdTitleView";
    private ContactPhotoView mAdIconImg;
    private TextView mAdDescTxt;
    private TextView mAdTitle;
    private int mContentColor;

    private static int TYPE_DETAIL = 1;
    private static int TYPE_LiST = 2;
    /**
     * Defaults to the list type; only an explicit adType attribute changes it.
     */
    private int mType = TYPE_LiST;

    public AdTitleView(Context context) {
        this(context, null);
    }

    public AdTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.ad_title_layout, this);

        mAdIconImg = (ContactPhotoView) findViewById(R.id.adIconImg);
        mAdDescTxt = (TextView) findViewById(R.id.adDescTxt);
        mAdTitle = (TextView) findViewById(R.id.adTitle);
        if (attrs != null) {
            // The TypedArray is recycled in the finally block, so it is released even if a read
            // throws.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdTitleView);
            try {
                // hasValue is checked first, so the getInteger defaults never apply, and mType
                // stays TYPE_LiST when adType is absent.
                if (typedArray.hasValue(R.styleable.AdTitleView_adType)) {
                    mType = typedArray.getInteger(R.styleable.AdTitleView_adType, TYPE_DETAIL);
                }

                if (typedArray.hasValue(R.styleable.AdTitleView_contentColor)) {
                    mContentColor = typedArray.getInteger(R.styleable.AdTitleView_contentColor, 0);
                }
            } finally {
                typedArray.recycle();
            }
        }

        TLog.i(TAG, "mType = %s", mType);

        // Without contentColor the color stays 0, which as an ARGB int is fully transparent.
        mAdDescTxt.setTextColor(mContentColor);
        // On a 1080 px screen at a density of 3, the title is capped at 1080 - 390 = 690 px.
        mAdTitle.setMaxWidth(ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.dp2px(130));
        mAdTitle.setTextColor(mContentColor);
    }

    public void showAD (AdModel adModel) {
        if (adModel == null || adModel.getAD() == null) {
            return;
        }

        TLog.i(TAG, "mAdIconImg = %s, mAdDescTxt = %s, mAdTitle = %s", adModel.getAD()
            .getIconUrl(), adModel.getAD().getDesc(), adModel.getAD().getTitle());
        mAdIconImg.setImage(adModel.getAD().getIconUrl());
        mAdTitle.setText(adModel.getAD().getTitle());
        mAdDescTxt.setText(adModel.getAD().getDesc());
    }
}
