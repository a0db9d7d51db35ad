/*
 * Drives the withdrawal home page through the binding dialog with Robolectric against the stub
 * server. The first test agrees to bind and then passes through the real-name page. The second
 * starts bound and verified through bindAndVerify, so it withdraws directly. The third checks that
 * an amount above the balance is refused. Each test signs in first. openDialog opens the home
 * page, presses confirm and finds the dialog by tag in the page fragment's child manager.
 */
package com.daltedex.smartdialer.pay.withdraw.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltedex.smartdialer.pay.withdraw.VerifyUserInfoActivity;
import com.daltedex.smartdialer.pay.withdraw.WithdrawActivity;
import com.daltedex.smartdialer.pay.withdraw.WithdrawParam;
import com.daltedex.smartdialer.pay.withdraw.WithdrawTestBase;
import com.daltedex.smartdialer.touchlife.TouchLifePageActivity;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.server.WithdrawRoutes;

/** J53: binding the Alipay account in the dialog, then withdrawing with or without the real-name page. */
public class WithdrawBindDialogTest extends WithdrawTestBase {
    /**
     * User id from signIn, used to ask the stub server about binding and balance.
     */
    private String mUser;
    private WithdrawActivity mActivity;

    @Before
    public void setUp() {
        mUser = signIn();
    }

    private void openHome() {
        mActivity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        // The home fragment may arrive after setup(), so this polls until page() returns it.
        waitFor(() -> page(mActivity) instanceof WithdrawFragment);
    }

    private WithdrawBindDialog openDialog() {
        openHome();
        // The dialog is added only after idle() lets pending work run, so the lookup by tag must
        // follow it.
        mActivity.findViewById(R.id.withdraw_confirm).performClick();
        idle();
        return (WithdrawBindDialog) page(mActivity).getChildFragmentManager().findFragmentByTag("withdraw_bind");
    }

    private static TextView view(WithdrawBindDialog dialog, int id) {
        return (TextView) dialog.getView().findViewById(id);
    }

    @Test
    public void bindsAlipayThenVerifiesTheRealNameAndWithdraws() {
        WithdrawBindDialog dialog = openDialog();
        assertEquals("睡眠喵需要将您的手机号提供给支付宝，完成提现账号绑定", view(dialog, R.id.title).getText().toString());
        assertEquals("不同意", view(dialog, R.id.negative_btn).getText().toString());

        view(dialog, R.id.positive_btn).performClick();
        // The title changing to the confirm text marks the end of the bind, so the assertions that
        // follow only hold after this wait.
        waitFor(() -> "提现到绑定的支付宝账号".contentEquals(view(dialog, R.id.title).getText()));
        assertTrue(WithdrawRoutes.isBound(mUser));
        assertEquals("喵喵的支付宝", view(dialog, R.id.name).getText().toString());
        // 0.98 arriving plus 0.02 charge make up the default 1 yuan amount.
        assertEquals("0.98元", view(dialog, R.id.arrive).getText().toString());
        assertEquals("0.02元", view(dialog, R.id.charge).getText().toString());
        assertEquals(View.GONE, view(dialog, R.id.negative_btn).getVisibility());
        assertEquals("提现到支付宝：喵喵的支付宝", text(mActivity, R.id.withdraw_account));

        // No real-name info is stored yet, so confirming starts the verify page instead of
        // withdrawing, and passes along the 100-unit amount.
        view(dialog, R.id.positive_btn).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VerifyUserInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(100, ((WithdrawParam) intent.getSerializableExtra("param")).amount);

        // Robolectric records started activities without launching them, so the recorded intent is
        // fed to a new activity by hand.
        VerifyUserInfoActivity verify = Robolectric.buildActivity(VerifyUserInfoActivity.class, intent).setup().get();
        ((EditText) verify.findViewById(R.id.act_verify_user_info_name)).setText("张三");
        ((EditText) verify.findViewById(R.id.act_verify_user_info_id)).setText("11010519491231002X");
        verify.findViewById(R.id.act_verify_user_info_confirm).performClick();
        waitFor(verify::isFinishing);
        waitFor(() -> page(mActivity) instanceof AlipayResultFragment);
        assertFalse(dialog.isAdded());
        assertEquals(View.GONE, mActivity.findViewById(R.id.right).getVisibility());
        // Together with the 2380 of the next test, this fixes the reset balance at 2580; one
        // withdrawal of 100 leaves 2480.
        assertEquals(2480, WithdrawRoutes.balance(mUser));
    }

    @Test
    public void boundAndVerifiedWithdrawsAtOnce() {
        bindAndVerify();
        WithdrawBindDialog dialog = openDialog();
        assertEquals("提现到支付宝：喵喵的支付宝", text(mActivity, R.id.withdraw_account));
        assertEquals("提现到绑定的支付宝账号", view(dialog, R.id.title).getText().toString());
        assertEquals(View.VISIBLE, view(dialog, R.id.close).getVisibility());
        dialog.getView().findViewById(R.id.charge_hint).performClick();
        Intent page = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(TouchLifePageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("EXTRA_URL_STRING").startsWith("https://"));
        // Only the prefix and suffix of the charge-detail URL are checked, so the host may vary.
        assertTrue(page.getStringExtra("EXTRA_URL_STRING").endsWith("charge_detail_matrix.html?app_name=%E7%9D%A1%E7%9C%A0%E9%9F%B3%E4%B9%90"));

        view(dialog, R.id.positive_btn).performClick();
        waitFor(() -> page(mActivity) instanceof AlipayResultFragment);
        // With real-name info already stored, no verify page is started and the withdrawal goes
        // straight to the result page.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertFalse(dialog.isAdded());
        // This withdrawal of 100 follows the one done in bindAndVerify: 2580 − 100 − 100 = 2380.
        assertEquals(2380, WithdrawRoutes.balance(mUser));
    }

    @Test
    public void refusesAnAmountAboveTheBalance() {
        openHome();
        ViewGroup amounts = (ViewGroup) mActivity.findViewById(R.id.withdraw_amounts);
        // Child 2 of the amount row is 30 yuan, which is more than the reset balance of 2580 units
        // (25.80 yuan), so it must be refused.
        assertEquals("30元", ((TextView) amounts.getChildAt(2)).getText().toString());
        amounts.getChildAt(2).performClick();
        mActivity.findViewById(R.id.withdraw_confirm).performClick();
        idle();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }
}
