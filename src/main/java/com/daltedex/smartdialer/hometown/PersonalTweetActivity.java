/*
 * Lists a user's posts. onCreate takes the user id from the intent, or falls back to the host
 * user, and fills the shared list layout's title, back button and empty view. It then requests the
 * posts through HometownService.Holder.request. On success each post becomes one text row showing
 * its content, like count and comment count, and a tap on a row opens that post's detail page;
 * onDestroy unsubscribes the request.
 */
package com.daltedex.smartdialer.hometown;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.retrofit.HometownService;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.tordabex.matrix_sleep.R;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/** A user's posts (the host's own without a user id); a tap opens a post's detail. */
public class PersonalTweetActivity extends TPBaseAppCompatActivity {
    public static final String EXTRA_USER_ID = "extra_user_id";
    private Subscription mSubscription;

    public static void start(Context context, String userId) {
        context.startActivity(new Intent(context, PersonalTweetActivity.class).putExtra(EXTRA_USER_ID, userId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hometown_list);
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        // A missing extra means the host's own posts, and calling start with a null userId leads
        // to this case.
        if (userId == null) {
            userId = ContactManager.getInst().getHostUserId();
        }
        ((TextView) findViewById(R.id.hometown_list_title)).setText("动态");
        findViewById(R.id.hometown_list_back).setOnClickListener(v -> finish());
        final ListView list = findViewById(R.id.hometown_list);
        // The empty view shows while the list has no adapter or an empty one, so it covers the
        // wait, a failed request and a user with no posts.
        list.setEmptyView(findViewById(R.id.hometown_list_empty));
        mSubscription = HometownService.Holder.request(HometownService.Holder.get().fetchTweets(AccountUtil.getAuthToken(), userId),
                new Action1<List<TweetModel>>() {
                    @Override
                    public void call(final List<TweetModel> tweets) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(PersonalTweetActivity.this, android.R.layout.simple_list_item_1);
                        for (TweetModel tweet : tweets) {
                            // For example, content "hi" with 3 likes and 1 comment becomes "hi", a
                            // line break, then "♥ 3   💬 1".
                            adapter.add(tweet.tweet.content + "\n♥ " + tweet.tweet.likesCount + "   💬 " + tweet.tweet.commentCount);
                        }
                        list.setAdapter(adapter);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Rows were added in list order, so the row position indexes the
                                // captured tweets directly; the source type passed is 0.
                                HometownTweetDetailActivity.start(PersonalTweetActivity.this, tweets.get(position).tweet.id, 0);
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
