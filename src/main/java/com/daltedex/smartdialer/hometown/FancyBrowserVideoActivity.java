/*
 * Shows one post's video on a full screen. start packs the post and its source type into an
 * intent. onCreate builds a place view on a black window and hands it the post, a new player view,
 * a read-status presenter and the source type. The activity keeps the player so it can pause it in
 * onPause and release it in onDestroy.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.hometown.presenter.VideoReadStatusPresenter;
import com.daltedex.smartdialer.hometown.views.FancyBrowserPlaceView;
import com.daltedex.smartdialer.hometown.views.FancyBrowserPlayerView;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;

/** A post's video on the whole screen: its card with the player, the counts and the comment input. */
public class FancyBrowserVideoActivity extends TPBaseAppCompatActivity {
    public static final String EXTRA_TWEET = "extra_tweet";
    public static final String EXTRA_SOURCE_TYPE = "extra_source_type";
    private FancyBrowserPlayerView mPlayerView;

    public static void start(Context context, TweetModel tweetModel, int sourceType) {
        Intent intent = new Intent(context, FancyBrowserVideoActivity.class);
        intent.putExtra(EXTRA_TWEET, tweetModel);
        intent.putExtra(EXTRA_SOURCE_TYPE, sourceType);
        // A non-activity context such as the application has no task to join, so it needs
        // FLAG_ACTIVITY_NEW_TASK to start this activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TweetModel tweetModel = (TweetModel) getIntent().getSerializableExtra(EXTRA_TWEET);
        // Without a post there is nothing to show, and mPlayerView stays null, which is why
        // onPause and onDestroy check it.
        if (tweetModel == null) {
            finish();
            return;
        }
        FancyBrowserPlaceView placeView = new FancyBrowserPlaceView(this);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        setContentView(placeView);
        mPlayerView = new FancyBrowserPlayerView(this);
        placeView.bindPlace(tweetModel);
        placeView.bindPlayer(tweetModel, mPlayerView, new VideoReadStatusPresenter(), getIntent().getIntExtra(EXTRA_SOURCE_TYPE, 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerView != null) {
            mPlayerView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayerView != null) {
            mPlayerView.release();
        }
    }
}
