/*
 * Adds a fixed startup order on top of BaseActivity: a translucent status bar, parseIntent before
 * the root view exists, then a fade-in, views and animation. If checkResourceDone says the
 * resources are ready, the background bitmap loads at once; otherwise the video is downloaded
 * first. Either download outcome leads to the background load if the screen is still running. The
 * load result goes to onLoad.
 */
package com.daltedex.deepsleep.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.utils.AnimUtils;
import com.daltedex.deepsleep.utils.StatusBarUtils;

public abstract class BaseAnimActivity extends BaseActivity{

    protected PlayerListBean.MusicsBean mLocalBean;

    protected abstract void parseIntent();

    protected abstract void initView();

    protected abstract void initAnimation();

    protected abstract boolean checkResourceDone();

    protected boolean loadSuccess;
    protected String mBackgroundUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate sets the content view; API 21+ uses the no-shadow variant, 19
        // to 20 the plain one, and older versions leave the status bar alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarTranslucentNoShadow(getWindow());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setStatusBarTranslucent(this);
        }
        // Runs before super.onCreate, so rootView does not exist yet; it must only read the intent
        // and set fields such as mLocalBean and mBackgroundUrl.
        parseIntent();
        super.onCreate(savedInstanceState);
        // parseIntent finishes the screen when the intent has nothing to show.
        if (isFinishing()) return;
        AnimUtils.alphaIn(rootView, 1000);
        initView();
        initAnimation();
        if (checkResourceDone()) {
            initOnlineRes();
        } else {
            // mLocalBean must have been set by parseIntent; the video is saved under its title,
            // e.g. "Rain" becomes "Rain.mp4".
            doDownloadAction(mLocalBean.getVideo_url(), mLocalBean.getTitle(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void initOnlineRes() {
        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                if (!isFinishing()) {
                    // Releases the target's request once the bitmap arrives; both callbacks skip
                    // onLoad when the screen is finishing.
                    com.bumptech.glide.Glide.clear(this);
                    onLoad(true, resource);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable
                    errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if (!isFinishing()) {
                    onLoad(false, null);
                }
            }
        };
        // skipMemoryCache(true) keeps the bitmap out of Glide's memory cache and always fetches it
        // past that cache.
        com.bumptech.glide.Glide.with(this)
                .load(mBackgroundUrl)
                .asBitmap()
                .skipMemoryCache(true)
                .into(target);
    }

    protected void onLoad(boolean success, Bitmap bitmap) {
        // Records the result; subclasses override this to use the bitmap, which is null on
        // failure.
        loadSuccess = success;
    }

    @Override
    protected void onDownloadSuccess() {
        super.onDownloadSuccess();
        // The background still loads after a failure below, so the screen appears either way;
        // downloadVideoSuccess records which case happened.
        downloadVideoSuccess = true;
        if (isRunning) {
            initOnlineRes();
        }

    }

    @Override
    protected void onDownloadFailed() {
        super.onDownloadFailed();
        downloadVideoSuccess = false;
        if (isRunning) {
            initOnlineRes();
        }
    }
}
