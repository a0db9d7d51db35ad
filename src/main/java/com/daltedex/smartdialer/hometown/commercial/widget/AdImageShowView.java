/*
 * Shows one ad image in a tweet-style image frame with a loading spinner and a hint label. bind
 * starts a Glide load into the inner ImageView; the progress bar appears when the load starts and
 * is hidden when it fails or completes. Once the image arrives, its longer side is scaled to 176
 * dp while the aspect ratio is kept, and the hint is shown for images more than twice as tall as
 * they are wide. A null model shows the grey background and the spinner instead.
 */
package com.daltedex.smartdialer.hometown.commercial.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.hometown.commercial.model.AdModel;

public class AdImageShowView extends FrameLayout {
    private final static String TAG = AdImageShowView.class.getSimpleName();
    private ImageView mImage;
    private TextView mHint;
    private ContentLoadingProgressBar mProgress;

    /**
     * Flat grey drawable, since both gradient stops share one color; used as the load placeholder
     * and as the background when there is no ad.
     */
    private GradientDrawable mGD;
    private AdModel mAdModel;
    private int mSourceType;

    public AdImageShowView(Context context) {
        this(context, null);
    }

    public AdImageShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdImageShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.layout_tweet_image, this);
        mImage = (ImageView) findViewById(R.id.layout_tweet_image_image);
        mHint = (TextView) findViewById(R.id.layout_tweet_image_hint);
        mProgress = (ContentLoadingProgressBar) findViewById(R.id.layout_tweet_image_progress);
        // MULTIPLY tints the spinner's indeterminate drawable with a semi-transparent black.
        mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mProgress.getContext(), com.daltedex.feedsnews.R.color.black_transparency_300), PorterDuff.Mode.MULTIPLY);
        int branchColor = ContextCompat.getColor(mProgress.getContext(), com.daltedex.permission.R.color.grey_50);
        int []colors = new int[] {branchColor, branchColor};
        mGD = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    }

    public void bind(AdModel adModel, int imageCount) {
        // No load is started in this case, so the spinner stays visible.
        if (adModel == null || adModel.getAD() == null) {
            setBackground(mGD);
            mProgress.setVisibility(View.VISIBLE);
            return;
        }

        mAdModel = adModel;

        Glide.with(getContext())
            .load(adModel.getAD().getImageUrl())
            .placeholder(mGD)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(new GlideDrawableImageViewTarget(mImage) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    mProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    TLog.e(TAG, "bind onLoadFailed : load error !!! error=[%s]", e);
                    mProgress.setVisibility(View.GONE);
                }

                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);

                    int width = resource.getIntrinsicWidth();
                    int height = resource.getIntrinsicHeight();
                    // This is width over height, the reverse of what the holder classes compute;
                    // it is used only for the hint below.
                    float ratio = (width * 1.f / height);
                    int deWidth = 176;
                    int deHeight = deWidth;

                    // 长边缩放到 176dp，保持宽高比
                    if (height > width) {
                        TLog.d(TAG, "long image hit");
                        // Tall image: the height stays at 176 dp and the width shrinks with
                        // integer division, so a 100x300 image gives 176 * 100 / 300 = 58 dp.
                        deWidth = deHeight * width / height;
                    } else if (width > height) {
                        deWidth = deHeight;
                        // Wide image: the width stays at 176 dp, so a 300x100 image gives a height
                        // of 58 dp.
                        deHeight = deWidth * height / width;
                    } else {
                        TLog.d(TAG, "normal image hit");
                    }

                    // Turns dp into pixels; at a density of 2.0, 58x176 dp becomes 116x352 px.
                    float rate = TPApplication.getAppContext().getResources().getDisplayMetrics().density;
                    TLog.d(TAG, "resizeImage after width=[%d], height=[%d]", deWidth, deHeight);

                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mImage.getLayoutParams();
                    layoutParams.height = (int) (deHeight * rate);
                    layoutParams.width = (int) (deWidth * rate);

                    mImage.setLayoutParams(layoutParams);

                    // The progress bar shown in onLoadStarted is hidden here, or in onLoadFailed.
                    mProgress.setVisibility(View.GONE);
                    mImage.setImageDrawable(resource);
                    // The hint shows only when width / height is below 0.5, meaning the image is
                    // more than twice as tall as it is wide; 100x300 gives 0.33 and shows it.
                    mHint.setVisibility(ratio < 0.5f ? View.VISIBLE : View.GONE);
                }
            });
    }

    public void setSourceType(int sourceType) {
        mSourceType = sourceType;
    }
}
