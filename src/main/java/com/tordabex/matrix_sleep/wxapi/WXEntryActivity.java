/*
 * Entry activity that receives WeChat SDK callbacks: it passes the intent to WXApiHelpler and
 * finishes immediately, with no screen of its own. onResp sends a share result to three places:
 * WXShareManager's page listener, WXShareCallbackManager (matched by transaction), and a toast
 * plus an "action_weixin_share" broadcast. Results whose transaction contains "share_contact" are
 * left to other handlers. When opened from a sync-notification click, the activity also decides
 * whether to cancel that notification.
 */
package com.tordabex.matrix_sleep.wxapi;

import android.accounts.Account;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tordabex.matrix_sleep.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.wechat.WXApiHelpler;
import com.daltedex.smartdialer.wechat.WXUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends TPBaseActivity implements IWXAPIEventHandler {

	private WXApiHelpler wxApiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The notification is kept when the account, the adapter or the authority is missing, or
		// when a sync is still active. It is cancelled only when a sync is confirmed not to be
		// running.
		if( getIntent().getBooleanExtra("weixin_syncing_notification_click", false) ) {
			Account wxAccount = WXUtil.getWXAccount();
			SyncAdapterType wxSyncAdapter = WXUtil.getWXSyncAdapter();
			if( wxAccount == null || wxSyncAdapter == null || TextUtils.isEmpty(wxSyncAdapter.authority) || ContentResolver.isSyncActive(wxAccount, wxSyncAdapter.authority) ) {
				TLog.d("WXSyncNotify", "weixin is syncing, should not cancle notification");
			} else {
				TLog.d("WXSyncNotify", "weixin is not syncing, cancel notification");
                NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(717);
			}
		}



		// The helper is created here and reused by onNewIntent. finish() follows handleIntent, so
		// results are delivered through onResp before the activity closes.
		wxApiHelper = new WXApiHelpler(this);
		wxApiHelper.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		wxApiHelper.handleIntent(intent, this);
	}


	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		TLog.d("WXEntryActivity", "onResp arg0=[%s]", resp);
		if( resp == null ) {
			return;
		}
		TLog.d("WXEntryActivity", "onResp arg0.transaction=[%s]", resp.transaction);

		// Any transaction that contains the substring, at any position, is skipped before
		// listeners, toasts and broadcasts run.
		if(!TextUtils.isEmpty(resp.transaction) && resp.transaction.contains("share_contact")) {
			// 联系人分享的回调不在此处处理
			return;
		}
		Intent intent = new Intent();
		TLog.d("WXEntryActivity", "onResp arg0.errCode=[%s]", resp.errCode);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The page listener and the tag callback are notified even when the transaction is
			// empty. Only the toast and the broadcast need a transaction, so an empty one returns
			// here and also skips the final log line.
			if( WXShareManager.getInstance().getListener() != null ) {
				WXShareManager.getInstance().getListener().onResult(true);
			}
			WXShareCallbackManager.getInstance().notifyShareSucceed(resp.transaction);
			if (TextUtils.isEmpty(resp.transaction)) {
				return;
			}
			// 广播通知分享结果
			ToastUtil.showMessage(this, R.string.share_weixin_success, Toast.LENGTH_SHORT);
			intent.setAction("action_weixin_share");
			intent.putExtra("extra_weixin_share_success", true);
			intent.putExtra("extra_weixin_share_tag", resp.transaction);
			this.sendBroadcast(intent);
			break;
		// Every non-OK code lands here, including a user cancel. Unlike success, the toast and
		// broadcast are sent even when the transaction is empty, and the tag extra then carries
		// that value.
		default:
			WXShareCallbackManager.getInstance().notifyShareFail(resp.transaction, resp.errCode, resp.errStr);
			if( WXShareManager.getInstance().getListener() != null ) {
				WXShareManager.getInstance().getListener().onResult(false);
			}
			// 广播通知分享结果
			intent.setAction("action_weixin_share");
			intent.putExtra("extra_weixin_share_success", false);
			intent.putExtra("extra_weixin_share_tag", resp.transaction);
			ToastUtil.showMessage(this, R.string.share_weixin_fail, Toast.LENGTH_SHORT);
			this.sendBroadcast(intent);
			break;
		}
		TLog.d("WXEntryActivity", "WEIXIN response %s", String.valueOf(resp.errCode));
	}

}
