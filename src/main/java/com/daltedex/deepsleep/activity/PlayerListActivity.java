/*
 * Shows one playlist from the launching intent as a scrolling list, with a background image and
 * animated entry and exit. parseIntent reads the VerticalModel and sets mBackgroundUrl from a
 * randomly picked entry. onLoad later receives a bitmap from the base class and fades it in.
 * initView fills the header texts and builds the adapter from that model, so it needs mModel to be
 * set already. buildData turns the non-ad entries into rows, mixes in material rows for non-VIP
 * accounts and ends with a footer. Both the back button and the back key go through animAndFinish,
 * and the EventBus events handled between onCreate and onDestroy drive the base class's floating
 * view and progress bar.
 */
package com.daltedex.deepsleep.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.multitypeadapter.adapter.MultiTypeAdapter;
import com.daltedex.deepsleep.multitypeadapter.model.FooterItem;
import com.daltedex.deepsleep.multitypeadapter.model.MaterialItem;
import com.daltedex.deepsleep.multitypeadapter.model.PlayerItem;
import com.daltedex.deepsleep.multitypeadapter.model.Visitable;
import com.daltedex.deepsleep.ui.SMImageview;
import com.daltedex.deepsleep.ui.SMNavi;
import com.daltedex.deepsleep.utils.AccountHelper;
import com.daltedex.deepsleep.utils.AnimUtils;
import com.daltedex.deepsleep.utils.FloatingEvent;
import com.daltedex.deepsleep.utils.LanguageUtil;
import com.daltedex.deepsleep.utils.PlayerEvent;
import com.daltedex.deepsleep.xrecyclerview.models.VerticalModel;
import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.module_deepsleep.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerListActivity extends BaseAnimActivity{
    /**
     * Playlist read in parseIntent; initView and buildData both read its title and datas.
     */
    private VerticalModel mModel;
    private RecyclerView mRecyclerView;
    private ImageView mBtnBack;
    private TextView mTitle;
    private TextView mDescription;
    private MultiTypeAdapter mMultiTypeAdapter;
    private SMImageview mBackgroundView;
    private ImageView mDefaultBg;
    /**
     * True while the exit fade is running, so repeated back presses do not start it again.
     */
    private boolean isOutAnim = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the two onEvent methods receive events only
        // between them.
        EventBus.getDefault().register(this);
    }

    private void initAdapter() {
        // The rows are built once here; the later notifyDataSetChanged calls only replay layout
        // animations over the same items.
        mMultiTypeAdapter = new MultiTypeAdapter(this, buildData());
        mRecyclerView.setAdapter(mMultiTypeAdapter);
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.player_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mBtnBack = findViewById(R.id.play_list_toolbar_back);
        mBackgroundView = findViewById(R.id.play_list_background);
        mDefaultBg = findViewById(R.id.default_background);
        mBtnBack.setOnClickListener(v -> animAndFinish());
        mTitle = findViewById(R.id.play_list_text);
        // Title and description are both looked up by the model's title, not by the randomly
        // picked entry.
        mTitle.setText(LanguageUtil.getTitleTranslate(mModel.title));
        mDescription = findViewById(R.id.description);
        mDescription.setText(LanguageUtil.getDescriptionByTitle(mModel.title));
        initAdapter();
    }

    @Override
    protected void parseIntent() {
        mModel = (VerticalModel) getIntent().getSerializableExtra("PLAY_LIST_ITEM");
        // nextInt throws if datas is empty. The pick can land on an ad entry, unlike the rows
        // built in buildData.
        mLocalBean = mModel.datas.get(new Random().nextInt(mModel.datas.size()));
        mBackgroundUrl = mLocalBean.getBanner_url();

    }

    @Override
    protected void onLoad(boolean isSuccess, Bitmap bitmap) {
        super.onLoad(isSuccess, bitmap);

        // On success the bitmap is shown over the default background and faded in over 2000 ms;
        // the listener callbacks do nothing.
        if (loadSuccess) {
            mBackgroundView.setImageBitmap(bitmap);
            mBackgroundView.setVisibility(View.VISIBLE);
            AnimUtils.alphaIn(mBackgroundView, 2000, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    protected void initAnimation() {

        AnimUtils.alphaIn(mDefaultBg, 1000);
        // Posted so it runs after layout, when the position and width are known. The start offset
        // -curX - width puts the button's right edge at the screen's left edge. At curX 40 and
        // width 96 it starts at -136, so its right edge sits at 40 - 136 + 96 = 0, and it then
        // slides to its place over 1000 ms.
        mBtnBack.post(() -> {
            int[] location = new int[2];
            mBtnBack.getLocationOnScreen(location);
            int curX = location[0];
            TranslateAnimation translateAnimation = new TranslateAnimation(-curX - mBtnBack.getWidth(),
                    0, 0, 0);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(1000);
            mBtnBack.startAnimation(translateAnimation);
            mBtnBack.setVisibility(View.VISIBLE);
        });

        mDescription.setVisibility(View.VISIBLE);
        AnimUtils.alphaIn(mDescription, 1000);

        // Same slide-in as the back button, but over 800 ms.
        mTitle.post(() -> {
            int[] location = new int[2];
            mTitle.getLocationOnScreen(location);
            int curX = location[0];
            TranslateAnimation translateAnimation = new TranslateAnimation(-curX - mTitle.getWidth(),
                    0, 0, 0);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(800);
            mTitle.startAnimation(translateAnimation);
            mTitle.setVisibility(View.VISIBLE);
        });

        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setLayoutAnimation(AnimUtils.getScrollFromBottomController());
        // Rebinds the rows so that the layout animation scheduled next plays as they are laid out
        // again.
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRecyclerView.scheduleLayoutAnimation();

        // The gradient fade at the top of the list is added only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            doRecyclerViewAlpha();
        }
    }

    // Fades out the top edge of the list with a gradient mask
    private void doRecyclerViewAlpha() {
        // One paint, xfermode and gradient are shared by every draw pass of the decoration.
        final Paint paint = new Paint();
        final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);

        // Runs from transparent at y 0 to opaque black at y 100; CLAMP keeps it black below 100.
        final LinearGradient linearGradient = new LinearGradient(
                0, 0, 0, 100,
                new int[]{Color.TRANSPARENT, Color.BLACK}, null,
                Shader.TileMode.CLAMP);
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            // Save id taken in onDraw, so that onDrawOver restores the same layer.
            int layerId;

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // onDraw runs before the rows are drawn, so they all land in this offscreen layer
                // and can be masked as one image.
                layerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), null,
                        Canvas.ALL_SAVE_FLAG);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                paint.setXfermode(xfermode);
                paint.setShader(linearGradient);
                // DST_IN scales the drawn rows by the gradient's alpha over the top 200 px: hidden
                // at y 0, about half visible at y 50, unchanged from y 100 on.
                c.drawRect(0, 0, parent.getRight(), 200, paint);
                // Cleared after the draw, which is why it is set again at the start of each pass.
                paint.setXfermode(null);
                // Restoring composites the masked layer back onto the canvas.
                c.restoreToCount(layerId);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        };
        mRecyclerView.addItemDecoration(decoration);
    }

    @Override
    protected boolean checkResourceDone() {
        return true;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.layout_activity_player_list;
    }

    /**
     * Entries flagged as ads are skipped; each other entry becomes a PlayerItem with its fields
     * copied over.
     */
    public List<Visitable> buildData() {
        List<Visitable> recyclerViewItems = new ArrayList<>();
        PlayerItem playerItem;
        for (PlayerListBean.MusicsBean bean : mModel.datas){
            if (bean.isAd()) continue;
            playerItem = new PlayerItem();
            playerItem.setTitle(bean.getTitle());
            playerItem.setTab_name(bean.getTab_name());
            playerItem.setBanner_url(bean.getBanner_url());
            playerItem.setThumb_url(bean.getThumb_url());
            playerItem.setDescrip(bean.getDescrip());
            playerItem.setVideo_url(bean.getVideo_url());
            playerItem.setMusic_url(bean.getMusic_url());
            playerItem.setProduct_id(bean.getProduct_id());
            recyclerViewItems.add(playerItem);
        }

        // Non-VIP users get material items mixed into the list
        if (!AccountHelper.isCurrentAccountVip() ) {
            // The bound reads the growing size, and each insert shifts the later rows. With 25
            // player rows, items go in at 12 (size 26) and at 22 (size 27), and then 32 ends the
            // loop. The insert at index 2 below moves them to 13 and 23.
            for(int i = 12; i < recyclerViewItems.size(); i+=10){
                recyclerViewItems.add(i, new MaterialItem());
            }
            // With fewer than two non-ad items it goes after the last of them.
            recyclerViewItems.add(Math.min(2, recyclerViewItems.size()), new MaterialItem());
        }
        // The footer is always last, for any account and even when no rows were built.
        recyclerViewItems.add(new FooterItem());
        return recyclerViewItems;
    }

    private void animAndFinish() {
        // isOutAnim is set only once the fade starts, and it is cleared just before finishing.
        if (!isOutAnim) {
            AnimUtils.alphaOut(findViewById(R.id.root_view), 1000, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isOutAnim = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isOutAnim = false;
                    finish();
                    // Zero resources turn off the default window transition, so the fade is the
                    // only exit effect.
                    overridePendingTransition(0,0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The rows replay with the top controller while the root view fades.
            mRecyclerView.setLayoutAnimation(AnimUtils.getScrollFromTopController());
            mRecyclerView.getAdapter().notifyDataSetChanged();
            mRecyclerView.scheduleLayoutAnimation();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is skipped for back, so closing is left to animAndFinish after the fade.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            animAndFinish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onItemClick(View v, PlayerItem playerItem) {
        // Logs the tapped title, then hands the tapped view and item to SMNavi to open playback.
        StatRecorder.record("path_matrix_sleep", "key_song_click", playerItem.getTitle());
        SMNavi.goPlayActivityWithAnim(this, v, playerItem, true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerEvent event) {
        if (event.isCountTick() && isFloatingShow() && mCircleProgressbar != null) {
            // Progress in percent. With a duration of 60000 and 30000 left, pastTime is 31000 and
            // progress is about 51.7. The division is done in double, so a zero duration gives a
            // non-finite value instead of an exception.
            long pastTime = event.getDuration() - event.getCountDownLeftTime() + 1000;
            float progress = (float) (pastTime * 100.0 / event.getDuration());
            mCircleProgressbar.setProgressWithAnimation(progress);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FloatingEvent event) {
        // The floating view is shown only when the event asks for it and isFloatingShow also
        // allows it.
        if (event.isShowFloating() && isFloatingShow()) {
            showFloatingView();
        }
    }
}
