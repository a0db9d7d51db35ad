/*
 * Binds a module named "banner_diversion" into a row with a title, an icon, up to two banner
 * images sized from the screen width, and an optional refresh control. Tapping a banner opens its
 * diversionUrl in an in-app web page and records stats. Tapping refresh spins the icon, fetches a
 * new module by name on the io scheduler and hands a valid result to the NearbyPersonAdapter given
 * as the bind extra. mModule and mAdapter are set by an accepted bind and read by the click
 * handlers, so clicks depend on such a bind having happened.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.nearby.GlideRoundTransform;
import com.daltedex.smartdialer.nearby.NearbyPersonAdapter;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.nearby.Banner;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModuleRefreshResponse;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.ScreenSizeUtil;
import com.daltedex.smartdialer.widget.ColorFilterImageView;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HolderNearbyBannerDiversion extends HolderBase<NearbyModule> implements View.OnClickListener {

    /**
     * Two fixed slots, matching the two image ids handled in onClick.
     */
    private final ColorFilterImageView[] mBanners = new ColorFilterImageView[2];
    private final ImageView mIcon;
    private final TextView mName;
    private final TextView mRefreshIcon;
    private final TextView mRefreshText;
    /**
     * Cached to look up the refresh colours on each bind.
     */
    private final Resources mResources;

    /**
     * Set only when a bind passes the name check. A rejected bind leaves the previous module and
     * adapter in place.
     */
    private NearbyPersonAdapter mAdapter;
    private NearbyModule mModule;

    public HolderNearbyBannerDiversion(View itemView) {
        super(itemView);

        mResources = itemView.getResources();

        mBanners[0] = itemView.findViewById(R.id.holder_nearby_banner_diversion_image1);
        mBanners[1] = itemView.findViewById(R.id.holder_nearby_banner_diversion_image2);

        mIcon = itemView.findViewById(R.id.holder_nearby_banner_diversion_icon);
        mName = itemView.findViewById(R.id.holder_nearby_banner_diversion_name);
        mRefreshIcon = itemView.findViewById(R.id.holder_nearby_banner_diversion_refresh_icon);
        mRefreshText = itemView.findViewById(R.id.holder_nearby_banner_diversion_refresh_text);

        mRefreshIcon.setTypeface(TouchPalTypeface.ICON1_V6);
        mRefreshIcon.setOnClickListener(this);
        mRefreshText.setOnClickListener(this);
    }

    @Override
    public void bindHolder(NearbyModule module, Object adapter) {
        // The base bind runs before the check, so it also sees modules that are rejected below.
        super.bindHolder(module, adapter);

        // A null module or any other name logs an error and returns, leaving every view as the
        // last accepted bind set it.
        if (module == null || !TextUtils.equals(module.name, "banner_diversion")) {
            TLog.e(TAG, "bindHolder : param error, module=[%s]", module);
            return;
        }

        mModule = module;
        // The extra must be a NearbyPersonAdapter, or this cast throws.
        mAdapter = (NearbyPersonAdapter) adapter;

        mName.setText(module.title);
        // Loading through the application context ties this request to the application's
        // lifecycle, not the activity's.
        Glide.with(TPApplication.getAppContext()).load(module.iconUrl).into(mIcon);

        // Only the value 1 hides the refresh icon and text. Any other value shows both in light
        // blue.
        if (module.changeDisable == 1) {
            mRefreshIcon.setVisibility(View.GONE);
            mRefreshText.setVisibility(View.GONE);
        } else {
            mRefreshIcon.setVisibility(View.VISIBLE);
            mRefreshText.setVisibility(View.VISIBLE);
            mRefreshIcon.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.light_blue_500));
            mRefreshText.setTextColor(mResources.getColor(com.daltedex.feedsnews.R.color.light_blue_500));
        }

        TLog.d(TAG, "bindHolder : module=[%s]", module);
        List<Banner> banners = module.banners;
        // Only the first two banners are shown. Both slots are hidden first, so a slot with no
        // banner does not keep an earlier bind's image.
        for (ColorFilterImageView image : mBanners) {
            image.setVisibility(View.GONE);
        }
        for (int i = 0; i < banners.size() && i < 2; i++) {

            // The listener is set only on filled slots. A GONE slot gets no taps, so an unfilled
            // slot cannot be clicked.
            mBanners[i].setOnClickListener(this);
            mBanners[i].setVisibility(View.VISIBLE);

            Banner banner = banners.get(i);

            // Half the screen width after 30dp of spacing. For example, a 1080px screen at density
            // 3 gives 30dp = 90px, so (1080 - 90) / 2 = 495px.
            int imageWidthPx = (ScreenSizeUtil.getScreenSize().widthPixels - DimentionUtil.dp2px(30)) / 2;
            // Keeps the banner's aspect ratio. For example, imageHeight 600 and imageWidth 300
            // give a ratio of 2, so 2 * 495 = 990px.
            int imageHeight = (int) (banner.imageHeight / banner.imageWidth * imageWidthPx);

            ViewGroup.LayoutParams layoutParams = mBanners[i].getLayoutParams();
            layoutParams.width = imageWidthPx;
            layoutParams.height = imageHeight;
            mBanners[i].setLayoutParams(layoutParams);

            TLog.d(TAG, "bindHolder : imageWidth=[%d], imageHeight=[%d], screenWidth=[%d]",
                    imageWidthPx, imageHeight, ScreenSizeUtil.getScreenSize().widthPixels);

            // The image is centre-cropped and then rounded. DiskCacheStrategy.ALL keeps both the
            // source and the transformed image on disk.
            Glide.with(itemView.getContext())
                    .load(banner.imageUrl)
                    .centerCrop()
                    .transform(new GlideRoundTransform(mBanners[i].getContext()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mBanners[i]);
        }
    }

    @Override
    public void onClick(View v) {
        // The refresh icon and the refresh text take the same path.
        switch (v.getId()) {
            case R.id.holder_nearby_banner_diversion_image1:
                onclickBanners(0, v);
                break;
            case R.id.holder_nearby_banner_diversion_image2:
                onclickBanners(1, v);
                break;
            case R.id.holder_nearby_banner_diversion_refresh_icon:
            case R.id.holder_nearby_banner_diversion_refresh_text:
                // Refreshes by the name of the last accepted module.
                refresh(mModule.name);
                StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_banner_diversion_refresh");
                break;
        }
    }

    private void onclickBanners(int whichClick, View v) {
        List<Banner> banners = mModule.banners;
        // Guards against a tapped slot beyond the current banner list.
        if (whichClick >= banners.size()) {
            TLog.e(TAG, "onclickBanners : position error, position=[%d]", whichClick);
            return;
        }

        Intent intent = IntentUtil.viewLinkInOurWebPage(banners.get(whichClick).diversionUrl, null, false, false, false);
        // Sets a flag on the intent that the opened web page can read.
        intent.putExtra("EXTRA_HARDWARE_ACCELERATED", true);
        v.getContext().startActivity(intent);

        StatRecorder.record("path_nearby_person", "nearby_person_behaviour", "click_banner_diversion");
        StatRecorder.realTimeSend();
    }

    private void refresh(String name) {

        // just() is subscribed on the main thread, so the animator starts on the UI thread.
        // observeOn then moves the network call and the filter to the io scheduler, and the last
        // observeOn brings the result back to the main thread for view work.
        Observable
                .just(name)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String name) {

                        // Turns the icon once, 0 to 360 degrees in 600 ms. No repeat count is set,
                        // so RESTART has no effect and there is a single turn.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mRefreshIcon, "rotation", 0, 360);
                        animator.setDuration(600L);
                        animator.setRepeatMode(ValueAnimator.RESTART);
                        animator.start();

                        return name;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<NearbyModuleRefreshResponse>>() {
                    @Override
                    public Observable<NearbyModuleRefreshResponse> call(String name) {
                        return NetHandler.getInst().refreshNearbyModuleUsers(name, null);
                    }
                })
                .filter(new Func1<NearbyModuleRefreshResponse, Boolean>() {
                    @Override
                    public Boolean call(NearbyModuleRefreshResponse response) {
                        TLog.d(TAG, "refresh : filter response=[%s]", response);
                        // Only resultCode 2000 with a non-empty banner list passes. Anything else
                        // is dropped without an error, so onNext never runs and the adapter keeps
                        // its current content.
                        return response != null
                                && response.resultCode == 2000
                                && response.result != null
                                && response.result.banners != null
                                && response.result.banners.size() > 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NearbyModuleRefreshResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when the network call or an operator throws. The failure is only
                        // logged, and the row keeps its old banners.
                        mRefreshIcon.clearAnimation();
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(NearbyModuleRefreshResponse nearbyModuleRefreshResponse) {
                        mRefreshIcon.clearAnimation();
                        // Hands the new module to the adapter from the last accepted bind.
                        mAdapter.refreshModule(nearbyModuleRefreshResponse.result);
                    }
                });

    }
}
