/*
 * Base screen for the module. It puts the subclass layout inside a FrameLayout root, so a floating
 * "now playing" button can be laid over it. That button is rebuilt on each resume while the audio
 * service is on and a track is set. It starts downloads through DownloadHelper, or joins one
 * already running for the same URL, and passes each result to the onDownloadSuccess or
 * onDownloadFailed hooks on the UI thread. It also trims Glide's memory caches when the system
 * reports memory pressure.
 */
package com.daltedex.deepsleep.activity;

import android.content.ComponentCallbacks2;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.download.DownloadActionHelper;
import com.daltedex.deepsleep.download.DownloadHelper;
import com.daltedex.deepsleep.ui.CircleProgressbar;
import com.daltedex.deepsleep.ui.SMNavi;
import com.daltedex.deepsleep.utils.AnimUtils;
import com.daltedex.deepsleep.utils.AudioDataProvider;
import com.daltedex.deepsleep.utils.GlideCircleTransform;
import com.daltedex.deepsleep.utils.ScreenUtil;
import com.daltedex.module_deepsleep.R;

public abstract class BaseActivity extends BBaseMainBaseActivity{

    protected boolean downloadVideoSuccess = false;
    protected PlayerListBean.MusicsBean mCurrentBean;

    protected FrameLayout rootView;
    protected CircleProgressbar mCircleProgressbar;
    protected View mFloatingView;
    /**
     * Set in onCreate and onResume and cleared in onDestroy; subclasses check it before acting on
     * a download result that arrives late.
     */
    protected boolean isRunning = false;


    /**
     * Used for downloads this class starts itself. Results are posted to the UI thread because the
     * hooks and the toast touch views; progress updates are ignored.
     */
    private  DownloadHelper.DownloadUpdateListener mDownloadUpdateListener = new DownloadHelper.DownloadUpdateListener() {
        @Override
        public void onSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDownloadSuccess();
                }
            });

        }

        @Override
        public void onFailure(Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDownloadFailed();
                    Toast.makeText(BaseActivity.this, getResources().getString(R.string.download_fail_hint), Toast.LENGTH_SHORT).show();
                }
            });

        }

        @Override
        public void updateProgress(float progress) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        // The root FrameLayout is the content view so the floating button can later be stacked
        // above the inflated layout; the explicit MATCH_PARENT params make that layout fill the
        // root.
        rootView = new FrameLayout(this);
        ViewGroup.LayoutParams rootViewGroupParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(rootView, rootViewGroupParams);
        View contentView = LayoutInflater.from(this).inflate(getLayoutResource(), null);
        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(contentView,contentParams);

    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        // Rebuilt on every resume so it shows the current track's banner.
        if (isFloatingShow()) {
            showFloatingView();
        }
    }

    protected abstract int getLayoutResource();

    protected void showFloatingView() {
        // Removes the previous instance first, so repeated resumes do not stack several floating
        // views.
        if (mFloatingView != null) {
            rootView.removeView(mFloatingView);
        }
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_playview, null);
        ImageView floatingBackgroundImg = (ImageView) mFloatingView.findViewById(R.id.iv_floating_view);
        ImageView floatingBackgroundImgMark = (ImageView) mFloatingView.findViewById(R.id.iv_mark_view);
        ImageView floatingGifImg = (ImageView) mFloatingView.findViewById(R.id.iv_gif_container);
        mCircleProgressbar = (CircleProgressbar) mFloatingView.findViewById(R.id.progress_bar);
        ImageView floatingphotoImg = (ImageView) mFloatingView.findViewById(R.id.iv_floating_anim_icon);

        // getMusicsBean() must not be null here; onResume guarantees that through isFloatingShow,
        // and other callers must check the same.
        Glide.with(this).load(AudioDataProvider.getInstance().getMusicsBean().getBanner_url())
                .transform(new GlideCircleTransform(this)).into(floatingBackgroundImg);

        Glide.with(this).load(R.drawable.floating_white).asGif().into(floatingGifImg);

        AnimUtils.rotate(floatingphotoImg, 2000);

        FrameLayout.LayoutParams floatingParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        floatingParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // The button is 73x58 dp, anchored bottom-right 20 dp from the right and 72 dp from the
        // bottom, converted to pixels for the screen density.
        int width = ScreenUtil.dip2px(this, 73);
        int height = ScreenUtil.dip2px(this, 58);
        int marginRight = ScreenUtil.dip2px(this, 20);
        int marginbottom = ScreenUtil.dip2px(this, 72);
        floatingParams.bottomMargin = marginbottom;
        floatingParams.width = width;
        floatingParams.height = height;
        floatingParams.rightMargin = marginRight;

        mFloatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping opens the play screen for the current track and passes the floating view
                // for the transition.
                SMNavi.goPlayActivityWithAnim(BaseActivity.this, mFloatingView, AudioDataProvider.getInstance().getMusicsBean(), false);
            }
        });

        rootView.addView(mFloatingView, floatingParams);
    }

    protected boolean isFloatingShow() {
        return AudioDataProvider.getInstance().isServiceOn() &&
                AudioDataProvider.getInstance().getMusicsBean() != null;
    }

    /**
     * If DownloadHelper is already fetching this URL, this only registers for that download's
     * outcome instead of starting a second one. Otherwise type 0 saves a video and any other type
     * saves audio; for example, ("u", "Rain", 0) saves to "Rain.mp4".
     */
    protected void doDownloadAction(String url, String fileName, int type) {
        if (DownloadHelper.get().isActionDownloading(url)) {
            DownloadHelper.get().addActionDownloadListener(new DownloadHelper.ActionDownloadListener() {

                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadSuccess();
                        }
                    });

                }

                @Override
                public void onFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadFailed();
                            Toast.makeText(BaseActivity.this, getResources().getString(R.string.download_fail_hint), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });
        } else {
            if (type == 0) {
                //缓存视频
                String videoFilePath = fileName + ".mp4";
                DownloadHelper.get().downloadResourcesByType(url, videoFilePath, mDownloadUpdateListener, type);
            } else {
                //缓存音频
                String audioFilePath = fileName + ".mp3";
                DownloadHelper.get().downloadResourcesByType(url, audioFilePath, mDownloadUpdateListener, type);
            }
        }
    }

    /**
     * No-op hooks run on the UI thread after a download ends; subclasses override them.
     */
    protected void onDownloadSuccess() {

    }

    protected void onDownloadFailed() {

    }

    /**
     * Returns false only when the bean's video needs downloading and is not yet on disk; otherwise
     * returns true.
     */
    protected boolean isVideoDownload(PlayerListBean.MusicsBean bean) {
        boolean needDownload = false;
        if (DownloadActionHelper.isVideoNeedDownload(bean)) {
            if (!DownloadActionHelper.isVideoDownloaded(bean)) {
                needDownload = true;
            }
        }
        return !needDownload;
    }

    /**
     * A null bean or an empty video URL counts as not a video.
     */
    protected boolean isVideo(PlayerListBean.MusicsBean bean) {
        if (bean != null) {
            return !TextUtils.isEmpty(bean.getVideo_url());
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Only this field is cleared; listeners already handed to DownloadHelper are not taken
        // back here.
        mDownloadUpdateListener = null;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI is hidden, the whole Glide memory cache is cleared; trimMemory then runs for
        // every level.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }
        Glide.get(this).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }
}
