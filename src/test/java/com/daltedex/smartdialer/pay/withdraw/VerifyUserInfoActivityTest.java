/*
 * Tests the real-name verification page opened for a withdrawal. setUp signs in and starts the
 * activity with an index result that needs user info and a withdrawal param of amount 1000 needing
 * verification. Each callback is recorded in mCalls in order. The tests check when confirm is
 * enabled and when the error shows. They also check what a valid entry stores under user_id_verify
 * (an MD5 of name plus id, and two encrypted fields) and that a withdrawal sent after
 * bindAndVerify reports done and finishes.
 */
package com.daltedex.smartdialer.pay.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.pay.withdraw.view.WithdrawBindDialog;
import com.daltedex.smartdialer.retrofit.model.withdraw.AccountModel;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawIndexResult;
import com.daltedex.smartdialer.voip.c2c.assetinfo.verify.VerifyInfo;
import com.google.gson.Gson;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import stub.server.WithdrawRoutes;

/** J54: the real-name page's rules, the info it keeps, and the withdrawal it sends. */
public class VerifyUserInfoActivityTest extends WithdrawTestBase {
    /**
     * Callback log in firing order, so tests assert both which callbacks ran and in what sequence.
     */
    private final List<String> mCalls = new ArrayList<>();
    private VerifyUserInfoActivity mActivity;
    private String mUser;

    @Before
    public void setUp() {
        mUser = signIn();
        WithdrawIndexResult result = new WithdrawIndexResult();
        result.confirmNote = "需实名";
        result.newWithdraw = true;
        result.needUserInfo = true;
        // Amount 1000 is the sum the last test sees leave the balance.
        WithdrawParam param = new WithdrawParam();
        param.type = "alipay";
        param.version = 2;
        param.amount = 1000;
        param.isNeedVerify = true;
        mActivity = Robolectric.buildActivity(VerifyUserInfoActivity.class, VerifyUserInfoActivity.getStartIntent(result, param,
                () -> mCalls.add("verifyFinish"), new WithdrawBindDialog.WithdrawBindCallback() {
                    @Override
                    public void onAccountBind(int resultCode, AccountModel accountModel) {
                        mCalls.add("bind");
                    }

                    @Override
                    public void onWithdrawDone(int resultCode) {
                        mCalls.add("done " + resultCode);
                    }
                })).setup().get();
    }

    /**
     * Fills both fields; the page reacts to the text change, as the confirm button's state shows.
     */
    private void enter(String name, String id) {
        ((EditText) mActivity.findViewById(R.id.act_verify_user_info_name)).setText(name);
        ((EditText) mActivity.findViewById(R.id.act_verify_user_info_id)).setText(id);
    }

    private boolean errorShown() {
        return mActivity.findViewById(R.id.act_verify_user_info_error).getVisibility() == View.VISIBLE;
    }

    @Test
    public void confirmNeedsBothAndBadNamesOrIdsShowTheError() {
        assertEquals("13800138000", text(mActivity, R.id.act_verify_user_info_phone));
        assertEquals("需实名", text(mActivity, R.id.act_verify_user_info_hint));
        View confirm = mActivity.findViewById(R.id.act_verify_user_info_confirm);
        // Confirm stays disabled until both fields have text.
        assertFalse(confirm.isEnabled());
        enter("张三", "");
        assertFalse(confirm.isEnabled());
        // Each pair breaks one rule: a Latin name, a digit in the name, two middle dots, a leading
        // dot, a 17- or 16-character id, an id differing from the accepted one only in its last
        // character, and an X inside the id.
        String[][] bad = {{"Tom", "11010519491231002X"}, {"张三1", "11010519491231002X"}, {"张·三·丰", "11010519491231002X"},
                {"·张三", "11010519491231002X"}, {"张三", "11010519491231002"}, {"张三", "1101051949123100"},
                {"张三", "110105194912310021"}, {"张三", "11010519491231X02X"}};
        for (String[] input : bad) {
            enter(input[0], input[1]);
            assertTrue(confirm.isEnabled());
            // Editing clears the previous pair's error; the error appears only on confirm, not
            // while typing.
            assertFalse(errorShown());
            confirm.performClick();
            assertTrue(input[0] + " " + input[1], errorShown());
        }
        // Lets pending work run before checking that no bad entry was stored.
        idle();
        assertFalse(PrefUtil.containsKey("user_id_verify"));
    }

    @Test
    public void validInfoIsHashedEncryptedAndKeptAndARefusalToasts() throws Exception {
        // Accepted forms include a middle dot inside the name, a lowercase x ending an
        // 18-character id, and a 15-digit id.
        for (String[] input : new String[][]{{"阿依古丽·买买提", "11010519491231002x"}, {"张三", "110105491231002"}}) {
            ShadowToast.reset();
            enter(input[0], input[1]);
            mActivity.findViewById(R.id.act_verify_user_info_confirm).performClick();
            assertFalse(errorShown());
            // Confirm is disabled while the request is out and enabled again after the failure
            // toast.
            assertFalse(mActivity.findViewById(R.id.act_verify_user_info_confirm).isEnabled());
            waitFor(() -> "提现失败".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(mActivity.findViewById(R.id.act_verify_user_info_confirm).isEnabled());
            VerifyInfo info = new Gson().fromJson(PrefUtil.getKeyString("user_id_verify", null), VerifyInfo.class);
            // MD5 over name then id in UTF-8, as 32 lowercase hex digits; %032x restores leading
            // zeros that BigInteger's value drops.
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest((input[0] + input[1]).getBytes(StandardCharsets.UTF_8))));
            assertEquals(md5, info.infoHash);
            // Both encrypted fields decode from Base64 to 256 bytes each.
            assertEquals(256, Base64.decode(info.idEn, Base64.DEFAULT).length);
            assertEquals(256, Base64.decode(info.nameEn, Base64.DEFAULT).length);
        }
        // A failed withdrawal neither finishes the page nor calls back.
        assertFalse(mActivity.isFinishing());
        assertTrue(mCalls.isEmpty());
    }

    @Test
    public void aSentWithdrawalReportsBackAndFinishes() {
        bindAndVerify();
        // Starts this confirmation from no stored verification.
        PrefUtil.deleteKey("user_id_verify");
        enter("张三", "440304199001011233");
        mActivity.findViewById(R.id.act_verify_user_info_confirm).performClick();
        waitFor(mActivity::isFinishing);
        // Done with code 0 comes before verify-finish.
        assertEquals(List.of("done 0", "verifyFinish"), mCalls);
        // 1480 equals the home's 25.8 in hundredths (2580), less the 1-unit withdrawal
        // bindAndVerify leaves in the history (100) and this one's 1000.
        assertEquals(1480, WithdrawRoutes.balance(mUser));
    }
}
