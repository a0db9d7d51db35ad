/*
 * Opens a list screen and requests the wallet assets with the user's auth token. When the reply
 * arrives, it shows the cash in the title and one row per reward record. The subscription from
 * that request is kept so onDestroy can cancel it.
 */
package com.daltedex.smartdialer.voip.c2c.assetinfo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.retrofit.HometownService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tordabex.matrix_sleep.R;

import rx.Subscription;
import rx.functions.Action1;

/** The user's wallet: the cash balance and the rewards that made it. */
public class AssetCenter extends TPBaseAppCompatActivity {
    public static final String EXTRA_TAB = "extra_tab";
    private Subscription mSubscription;

    public static void start(Context context, String tab) {
        Intent intent = new Intent(context, AssetCenter.class).putExtra(EXTRA_TAB, tab);
        // Starting an activity from a context that is not an activity needs a new task, so the
        // flag is added only then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hometown_list);
        final TextView title = findViewById(R.id.hometown_list_title);
        title.setText("我的钱包");
        findViewById(R.id.hometown_list_back).setOnClickListener(v -> finish());
        final ListView list = findViewById(R.id.hometown_list);
        // The last argument is a failure text handed to the request helper along with the success
        // callback.
        mSubscription = HometownService.Holder.request(HometownService.Holder.get().fetchAssets(AccountUtil.getAuthToken()),
                new Action1<JsonObject>() {
                    @Override
                    public void call(JsonObject assets) {
                        // Expects a cash key and a records array whose objects each carry title
                        // and reward; a missing key makes get return null and the next call throw.
                        // A record titled A with reward 5 shows as "A   +5".
                        title.setText("现金 ¥" + assets.get("cash").getAsString());
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(AssetCenter.this, android.R.layout.simple_list_item_1);
                        for (JsonElement record : assets.getAsJsonArray("records")) {
                            adapter.add(record.getAsJsonObject().get("title").getAsString() + "   +"
                                    + record.getAsJsonObject().get("reward").getAsString());
                        }
                        list.setAdapter(adapter);
                    }
                }, "加载失败，请检查网络");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending request so its callback no longer reaches this activity's views.
        mSubscription.unsubscribe();
    }
}
