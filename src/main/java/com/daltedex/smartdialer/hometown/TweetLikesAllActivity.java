/*
 * Lists the users who liked one post. onCreate sets the shared list layout's title, back button
 * and empty view, then requests the likers of the tweet id from the intent. On success each
 * liker's nickname becomes one row. A tap on a row hands that user's id to HometownTweetManager to
 * open the profile, and onDestroy unsubscribes the request.
 */
package com.daltedex.smartdialer.hometown;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.retrofit.HometownService;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetUserBean;
import com.tordabex.matrix_sleep.R;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/** Everyone who liked a post; a tap opens that user's profile. */
public class TweetLikesAllActivity extends TPBaseAppCompatActivity {
    /**
     * Private, so code outside this class launches the page through start.
     */
    private static final String EXTRA_TWEET_ID = "extra_tweet_id";
    private Subscription mSubscription;

    public static void start(Context context, String tweetId) {
        Intent intent = new Intent(context, TweetLikesAllActivity.class);
        intent.putExtra(EXTRA_TWEET_ID, tweetId);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hometown_list);
        ((TextView) findViewById(R.id.hometown_list_title)).setText("赞过的人");
        findViewById(R.id.hometown_list_back).setOnClickListener(v -> finish());
        final ListView list = findViewById(R.id.hometown_list);
        // The empty view covers both a post with no likers and the time before the adapter is set.
        list.setEmptyView(findViewById(R.id.hometown_list_empty));
        // The tweet id is read straight from the intent, and request returns the Subscription that
        // onDestroy cancels.
        mSubscription = HometownService.Holder.request(HometownService.Holder.get().fetchTweetLikes(AccountUtil.getAuthToken(),
                getIntent().getStringExtra(EXTRA_TWEET_ID)), new Action1<List<TweetUserBean>>() {
            @Override
            public void call(final List<TweetUserBean> users) {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(TweetLikesAllActivity.this, android.R.layout.simple_list_item_1);
                for (TweetUserBean user : users) {
                    adapter.add(user.nickName);
                }
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // users is the final list captured by the callback, so position indexes it
                        // in the same order the rows were added.
                        HometownTweetManager.getInst().enterProfile(TweetLikesAllActivity.this, users.get(position).userId);
                    }
                });
            }
        }, "加载失败，请检查网络");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSubscription.unsubscribe();
    }
}
