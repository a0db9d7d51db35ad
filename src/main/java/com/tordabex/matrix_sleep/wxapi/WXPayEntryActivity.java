/*
 * Activity that receives WeChat Pay results through an IWXAPI created by WXAPIFactory, both on
 * creation and on each new intent. For pay responses it turns errCode into a localized message,
 * reports the raw code as a string to the WeixinPay listener, shows a toast and finishes. Other
 * response types are ignored, and the activity stays open on the wxpay_result layout.
 */
package com.tordabex.matrix_sleep.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tordabex.matrix_sleep.R;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.pay.weixinpay.IWeixinPayListener;
import com.daltedex.smartdialer.pay.weixinpay.WeixinPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends TPBaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxpay_result);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // first created the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 5: pay-by-WeChat response
        if (baseResp.getType() == 5) {
            String str = "";
            // Only these six codes map to a message. Any other code leaves str as the empty
            // string, while the listener still receives the code.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    str = getString(R.string.weixinpay_ok);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    str = getString(R.string.weixinpay_err_user_cancel);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    str = getString(R.string.weixinpay_err_comm);
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    str = getString(R.string.weixinpay_err_sent_failed);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    str = getString(R.string.weixinpay_err_auth_denied);
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    str = getString(R.string.weixinpay_err_unsupport);
                    break;
            }
            // The listener runs before the toast and before finish, and gets the numeric code as
            // decimal text, not the localized message.
            IWeixinPayListener listener = WeixinPay.getInstance(this).getListener();
            if (listener != null) {
                listener.onFinished(String.valueOf(baseResp.errCode));
            }
            ToastUtil.showMessage(this, str, Toast.LENGTH_SHORT);
            finish();
        }
    }
}
