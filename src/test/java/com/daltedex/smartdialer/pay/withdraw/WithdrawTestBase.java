/*
 * Gives the withdrawal tests their shared steps. Before each test it resets the stub server's
 * wallets. signIn logs in and blocks until the account reports logged in, then returns the stored
 * user id. bindAndVerify uses blocking app calls to leave the user bound, verified and 100 units
 * poorer. page and text look up the current page fragment and a text view's content. The tests
 * shown call signIn first, before the other helpers.
 */
package com.daltedex.smartdialer.pay.withdraw;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.voip.c2c.assetinfo.verify.VerifyInfo;
import com.google.gson.Gson;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stub.server.WithdrawRoutes;

/** Shared steps of the withdrawal tests: a fresh wallet on the server for each test. */
public abstract class WithdrawTestBase extends AppTest {
    @Before
    public void resetWallets() {
        WithdrawRoutes.reset();
    }

    protected static String signIn() {
        AccountUtil.login(RuntimeEnvironment.getApplication(), "test");
        // Polls until isLogged returns true so that the user id read next is already stored; if
        // the key is missing an empty string comes back.
        waitFor(AccountUtil::isLogged);
        return PrefEssentialUtil.getKeyString("account_user_id", "");
    }

    /** Earlier, through the app's own calls: the Alipay account bound, and a withdrawal of 1 yuan with real-name info kept on the device. */
    protected static void bindAndVerify() {
        // toBlocking().first() makes each RxJava call finish before the next step starts, so the
        // withdrawal below never runs ahead of the binding.
        NetHandler.getInst().alipayCommitToServer().toBlocking().first();
        AccountLoginManager.authAccountAlipay(null).toBlocking().first();
        VerifyInfo info = new VerifyInfo();
        info.infoHash = "5f1d7a84db00d2fce00b31a7fc73224f";
        info.idEn = "aWQ=";
        info.nameEn = "bmFtZQ==";
        // Stores the same info that the request below sends, so the copy on the device and the
        // request agree on hash, id and name.
        PrefUtil.setKey("user_id_verify", new Gson().toJson(info));
        WithdrawParam param = new WithdrawParam();
        param.type = "alipay";
        param.version = 2;
        // 100 units is the 1 yuan named in the doc comment above.
        param.amount = 100;
        param.userInfoHash = info.infoHash;
        param.userId = info.idEn;
        param.userName = info.nameEn;
        // Any request result other than 1 fails the test at once, so no test runs on top of a
        // refused withdrawal.
        if (AccountLoginManager.requestWithdraw(param).getRequestResult() != 1) {
            throw new AssertionError("earlier withdrawal refused");
        }
    }

    protected static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
