/*
 * Lists the user's withdrawals. onCreate starts fetchHistory on the IO scheduler and handles the
 * answer on the main thread. A valid response becomes one formatted text row per item in an
 * ArrayAdapter. A failure or an invalid response puts an error text into the list's empty view.
 * The subscription is kept so onDestroy can cancel it.
 */
package com.daltedex.smartdialer.pay.withdraw.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.pay.withdraw.WithdrawService;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawHistoryItem;
import com.daltedex.smartdialer.voip.c2c.assetinfo.util.PropertyExchangeUtil;
import com.tordabex.matrix_sleep.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** 提现记录: the user's withdrawals, newest first. */
public class WithdrawHistoryActivity extends TPBaseActivity {
    private static final String TAG = "WithdrawHistoryActivity";
    /**
     * Held only so onDestroy can unsubscribe, so that a late answer does not touch the views of a
     * finished activity.
     */
    private Subscription mSubscription;

    public static void start(Context context) {
        Intent intent = new Intent(context, WithdrawHistoryActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdraw_history);
        findViewById(R.id.withdraw_history_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ListView list = (ListView) findViewById(R.id.withdraw_history_list);
        final TextView empty = (TextView) findViewById(R.id.withdraw_history_empty);
        // The list shows this view while it has no rows. The same TextView therefore carries the
        // error text, or the empty text after a valid answer with no items.
        list.setEmptyView(empty);
        mSubscription = WithdrawService.Holder.get().fetchHistory(WithdrawService.Holder.token())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<List<WithdrawHistoryItem>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        empty.setText(R.string.withdraw_history_error);
                    }

                    @Override
                    public void onNext(BaseResponse<List<WithdrawHistoryItem>> response) {
                        // Same acceptance rule as AccountLoginManager.execute: a null body, a
                        // resultCode other than 2000 or a null result counts as a failure.
                        if (response == null || response.resultCode != 2000 || response.result == null) {
                            TLog.w(TAG, "fetchHistory : " + response);
                            empty.setText(R.string.withdraw_history_error);
                            return;
                        }
                        // SimpleDateFormat is not thread-safe, so a fresh one is made here on the
                        // main thread. item.time is read as epoch milliseconds through new
                        // Date(long).
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                        List<String> rows = new ArrayList<>();
                        for (WithdrawHistoryItem item : response.result) {
                            rows.add(getString(R.string.withdraw_history_row, PropertyExchangeUtil.getCashString(item.amount),
                                    PropertyExchangeUtil.getCashString(item.arriveAmount), item.status, format.format(new Date(item.time))));
                        }
                        // Replaces any earlier text so that, when the list has no rows, the empty
                        // view shows the no-records text rather than an error.
                        empty.setText(R.string.withdraw_history_empty);
                        list.setAdapter(new ArrayAdapter<>(WithdrawHistoryActivity.this, R.layout.item_withdraw_history, rows));
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
