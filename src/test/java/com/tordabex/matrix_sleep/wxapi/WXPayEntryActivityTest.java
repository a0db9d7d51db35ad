/*
 * Checks how the pay entry activity reacts to WeChat's answer: each test writes a response into
 * intent extras, creates the activity under Robolectric, then checks the toast, whether the
 * activity is finishing and which codes reached the pay listener. The Before method points that
 * listener at the shared list and the After method clears it again.
 */
package com.tordabex.matrix_sleep.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.daltedex.smartdialer.pay.weixinpay.IWeixinPayListener;
import com.daltedex.smartdialer.pay.weixinpay.WeixinPay;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tordabex.matrix_sleep.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class WXPayEntryActivityTest extends AppTest {
    private final List<String> mCodes = new ArrayList<>();

    @Before
    public void listen() {
        // no screen of the app starts a pay, so the pending pay's listener is set directly
        ReflectionHelpers.setField(WeixinPay.getInstance(RuntimeEnvironment.getApplication()), "mListener",
                (IWeixinPayListener) mCodes::add);
    }

    @After
    public void stopListening() {
        // Undoes listen, so a later test that sets no listener of its own finds no leftover list
        // from this one.
        ReflectionHelpers.setField(WeixinPay.getInstance(RuntimeEnvironment.getApplication()), "mListener", null);
    }

    private WXPayEntryActivity answer(BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the command type (5 for a pay answer, 2 for a share answer) and the
        // error code under the BaseResp keys, which are the extras WeChat would leave on the
        // intent.
        resp.toBundle(extras);
        // Only create() is run, so isFinishing in the tests shows what onCreate alone did with the
        // response.
        return Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras)).create().get();
    }

    private static BaseResp pay(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void paidToastsAndTellsTheListener() {
        WXPayEntryActivity activity = answer(pay(BaseResp.ErrCode.ERR_OK));
        // ERR_OK is 0, so a single call to the listener with 0 prints as "[0]".
        assertEquals("[0]", mCodes.toString());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachErrorHasItsText() {
        answer(pay(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        answer(pay(BaseResp.ErrCode.ERR_UNSUPPORT));
        assertEquals("当前微信版本不支持支付", ShadowToast.getTextOfLatestToast());
        // Both activities ran in this one test, so the list keeps both codes in call order: -2 for
        // ERR_USER_CANCEL, then -5 for ERR_UNSUPPORT.
        assertEquals("[-2, -5]", mCodes.toString());
    }

    @Test
    public void otherResponsesLeaveTheScreenOpen() {
        // A share answer has command type 2 rather than 5, so it is not a pay answer: no toast, no
        // listener call, and the activity is not finished.
        WXPayEntryActivity activity = answer(new SendMessageToWX.Resp());
        assertFalse(activity.isFinishing());
        assertTrue(mCodes.isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
