/*
 * Shows the withdraw home from a WithdrawIndexResult in the arguments: the balance, one selectable
 * row per offered amount, and the account. Confirming checks the amount against the balance, works
 * out the service charge and opens WithdrawBindDialog. The dialog reports back through
 * WithdrawBindCallback: after a bind the shown account is updated, and once the withdrawal is done
 * a WithdrawContentChangeEvent of type 1 is posted.
 */
package com.daltedex.smartdialer.pay.withdraw.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.dialer.base.stat.StatRecorder;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.pay.withdraw.delegate.WithdrawContentChangeEvent;
import com.daltedex.smartdialer.retrofit.model.withdraw.AccountModel;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawIndexResult;
import com.daltedex.smartdialer.tools.RxBus;
import com.daltedex.smartdialer.voip.c2c.assetinfo.util.PropertyExchangeUtil;
import com.tordabex.matrix_sleep.R;

/** The withdraw home: the balance, a choice of amounts and the Alipay account; confirming opens WithdrawBindDialog. */
public class WithdrawFragment extends BaseFragment implements WithdrawBindDialog.WithdrawBindCallback {
    private WithdrawIndexResult mResult;
    /**
     * Starts as the result's account, or an empty AccountModel when there is none, and is replaced
     * by onAccountBind.
     */
    private AccountModel mAccount;
    /**
     * The selected amount; it stays 0 when no amounts are offered, which makes withdraw return at
     * once.
     */
    private int mAmount;
    private TextView mAccountTv;
    private LinearLayout mAmounts;

    public static WithdrawFragment newInstance(WithdrawIndexResult result) {
        WithdrawFragment fragment = new WithdrawFragment();
        Bundle args = new Bundle();
        args.putSerializable("result", result);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_withdraw, container, false);
        mResult = (WithdrawIndexResult) getArguments().getSerializable("result");
        mAccount = mResult.account != null ? mResult.account : new AccountModel();
        ((TextView) view.findViewById(R.id.withdraw_balance)).setText(PropertyExchangeUtil.getCashString(mResult.balance));
        mAccountTv = (TextView) view.findViewById(R.id.withdraw_account);
        mAmounts = (LinearLayout) view.findViewById(R.id.withdraw_amounts);
        int[] amounts = mResult.amounts != null ? mResult.amounts : new int[0];
        for (final int amount : amounts) {
            TextView item = (TextView) inflater.inflate(R.layout.item_withdraw_amount, mAmounts, false);
            item.setText(PropertyExchangeUtil.getCashString(amount) + "元");
            // The amount is kept on the row's tag so selectAmount can find the matching row among
            // the children.
            item.setTag(amount);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAmount(amount);
                }
            });
            mAmounts.addView(item);
        }
        // The first offered amount is preselected so confirm works without a tap.
        if (amounts.length > 0) {
            selectAmount(amounts[0]);
        }
        view.findViewById(R.id.withdraw_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdraw();
            }
        });
        updateAccount();
        StatRecorder.record("path_withdraw", "page_show", "index_page");
        return view;
    }

    private void selectAmount(int amount) {
        mAmount = amount;
        for (int i = 0; i < mAmounts.getChildCount(); i++) {
            View item = mAmounts.getChildAt(i);
            // The tag is a boxed Integer, so it is compared with equals on a boxed value. Rows
            // whose tag equals the amount are selected and all others cleared.
            item.setSelected(Integer.valueOf(amount).equals(item.getTag()));
        }
    }

    private void updateAccount() {
        // A null nickname shows as empty text in the bound message.
        mAccountTv.setText(mAccount.hasBound() ? getString(R.string.withdraw_account_bound, mAccount.nickName == null ? "" : mAccount.nickName)
                : getString(R.string.withdraw_account_unbound));
    }

    private void withdraw() {
        if (mAmount <= 0) {
            return;
        }
        if (mAmount > mResult.balance) {
            ToastUtil.showMessageInCenter(getContext(), getString(R.string.withdraw_balance_low));
            return;
        }
        // Integer arithmetic truncates the charge. Amount 1000 at rate 3 gives 30, and the dialog
        // gets 970. Amount 150 at rate 1 gives 1.5, cut to 1, leaving 149.
        int charge = mAmount * mResult.serviceChargeRate / 100;
        WithdrawBindDialog dialog = WithdrawBindDialog.newInstance(WithdrawBindDialog.TYPE_ALIPAY, mAccount, mAmount, mAmount - charge, charge, mResult);
        dialog.setBindCallback(this);
        dialog.show(getChildFragmentManager(), "withdraw_bind");
    }

    @Override
    public void onAccountBind(int resultCode, AccountModel accountModel) {
        mAccount = accountModel;
        // The callback can arrive after the view is gone; the account is stored either way, but
        // the text is only updated while the view exists.
        if (getView() != null) {
            updateAccount();
        }
    }

    @Override
    public void onWithdrawDone(int resultCode) {
        // Type 1 tells RxBus listeners that the withdrawal went through.
        RxBus.getIns().post(new WithdrawContentChangeEvent(1));
    }
}
