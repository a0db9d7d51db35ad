/*
 * Shows a wide, image-led ad inside a list row: an icon, a title, a description and a
 * full-screen-width banner image that is resized once the real picture arrives. The constructor
 * finds the views, builds a flat grey placeholder and hands the row's touch stream to a WideAdOpt
 * bound to the AdHolderRelayout container. bindHolder fills the views, gives the optimizer its
 * per-network keys, reports the exposure and starts the image load. Touches that the optimizer
 * accepts are recorded, and row clicks are reported to AdEventManager.
 */
package com.daltedex.smartdialer.hometown.commercial.holder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import de.hdodenhof.circleimageview.CircleImageView;
import com.daltedex.smartdialer.hometown.commercial.handler.AdEventManager;
import com.daltedex.smartdialer.hometown.commercial.helper.AdOptRecordManager;
import com.daltedex.smartdialer.hometown.commercial.interfaces.ITouchEventListener;
import com.daltedex.smartdialer.hometown.commercial.model.AdModel;
import com.daltedex.smartdialer.hometown.commercial.optimize.AbsAdOpt;
import com.daltedex.smartdialer.hometown.commercial.optimize.WideAdOpt;
import com.daltedex.smartdialer.hometown.commercial.widget.AdHolderRelayout;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.utils.ScreenSizeUtil;

public class AdWideVideoViewHolder extends HolderBase<AdModel> implements View.OnClickListener
    , ITouchEventListener {
    private Context mContext;
    private ImageView mAdImg;
    private CircleImageView mAdIconImg;
    private TextView mAdTitle;
    private TextView mAdDescTxt;

    /**
     * Both gradient stops use the same grey_50 color, so this draws as a flat fill; it is the
     * banner's placeholder until the image loads.
     */
    private GradientDrawable mGD;
    /**
     * Height-to-width ratio used for the banner before the image is known; a 1080 px wide screen
     * gives a first height of 540 px.
     */
    private float mRatio = 0.5f;

    private AbsAdOpt mWideAdOpt;
    /**
     * Set only by a bind with a usable model, so a null bind keeps the previous ad for clicks and
     * touches.
     */
    private AdModel mAdModel;
    private AdHolderRelayout mAdHolderRelayout;

    public AdWideVideoViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();

        mAdHolderRelayout = (AdHolderRelayout) itemView.findViewById(R.id.adHolderRela);
        mWideAdOpt = new WideAdOpt(mAdHolderRelayout, "hometown_wide_noah_ad");

        mAdImg = (ImageView) itemView.findViewById(R.id.adImg);
        mAdIconImg = (CircleImageView) itemView.findViewById(R.id.adIconImg);
        mAdDescTxt = (TextView) itemView.findViewById(R.id.adDescTxt);
        mAdTitle = (TextView) itemView.findViewById(R.id.adTitle);
        int branchColor = ContextCompat.getColor(mContext, com.daltedex.permission.R.color.grey_50);
        int []colors = new int[] {branchColor, branchColor};
        mGD = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);

        itemView.setOnClickListener(this);
        // Touch events seen by the container are forwarded to onTouchEventListen.
        mAdHolderRelayout.setTouchEvent(this);
    }

    @Override
    public void bindHolder(AdModel adModel) {
        super.bindHolder(adModel);
        // Nothing is cleared on this early return, so the row keeps showing whatever it was last
        // bound to.
        if (adModel == null || adModel.getAD() == null) {
            return;
        }
        mAdModel = adModel;

        Glide.with(mContext)
            .load(mAdModel.getAD().getIconUrl())
            .into(mAdIconImg);
        mAdTitle.setText(mAdModel.getAD().getTitle());
        mAdDescTxt.setText(adModel.getAD().getDesc());

        // The optimizer is rebound on every bind, so a recycled holder works against the ad it
        // currently displays.
        mWideAdOpt.setAdModel(mAdModel)
            .setBaiduKey("hometown_wide_baidu")
            .setDancinciKey("hometown_wide_davinci")
            .setTencentKey("hometown_wide_tencent")
            .setTouTiaoKey("hometown_wide_toutiao");

        // This same params object is captured by the image target below and changed again when the
        // real image size is known.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAdImg.getLayoutParams();
        layoutParams.width = ScreenSizeUtil.getScreenSize().widthPixels;
        layoutParams.height = (int)(layoutParams.width * mRatio);
        mAdImg.setLayoutParams(layoutParams);

        // The exposure is reported when the row binds, before the banner image has loaded.
        AdEventManager.getInstance().notifyAdExpose(mAdModel.getTu(), mAdImg, mAdModel.getAD());
        Glide.with(mContext)
            .load(mAdModel.getAD().getImageUrl())
            .placeholder(mGD)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(new GlideDrawableImageViewTarget(mAdImg) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);

                    if (resource == null) {
                        return;
                    }

                    // 按图片实际宽高比调整高度
                    int width = resource.getIntrinsicWidth();
                    float ratio = (resource.getIntrinsicHeight() * 1.f / width);

                    // Keeps the screen width and rescales only the height; a 600x400 image on a
                    // 1080 px wide screen gives 1080 * 0.667 = 720 px.
                    layoutParams.height = (int)(layoutParams.width * ratio);
                    mAdImg.setLayoutParams(layoutParams);
                }
            });
    }

    @Override
    public void onTouchEventListen(MotionEvent ev) {
        // Only a touch that the optimizer reports as handled is recorded as the latest ad.
        if (mWideAdOpt.execute(ev)) {
            AdOptRecordManager.getInstance().recordLastedAd();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before any successful bind are ignored.
        if (mAdModel != null) {
            AdEventManager.getInstance().notifyAdClick(mAdModel.getTu(), v, mAdModel.getAD());
        }
    }
}
