/*
 * Dialog fragment that runs two steps of a withdrawal: binding an Alipay account, then submitting
 * a withdrawal to it. newInstance packs the account, amounts and index result into the arguments,
 * onActivityCreated reads them back, and updateAccountInfo derives one of three states that
 * updateUI turns into visible views. In bind state the positive button calls commitToServer, then
 * bindAlipayAccount; a successful bind mutates the shared AccountModel and re-renders into a
 * withdraw state. In withdraw states the button builds a WithdrawParam through createWithdrawParam
 * and either opens identity verification or calls doWithdraw. Every network subscription goes into
 * one CompositeSubscription, and results reach the owner through WithdrawBindCallback until
 * onDestroyView clears both.
 */
package com.daltedex.smartdialer.pay.withdraw.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.andes.integration.glide.imageloader.GlideImageLoader;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.pay.withdraw.AccountLoginManager;
import com.daltedex.smartdialer.pay.withdraw.VerifyUserInfoActivity;
import com.daltedex.smartdialer.pay.withdraw.WithdrawParam;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.NetworkRequestError;
import com.daltedex.smartdialer.retrofit.model.withdraw.AccountModel;
import com.daltedex.smartdialer.retrofit.model.withdraw.BindModel;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawIndexResult;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawRequestResultModel;
import com.daltedex.smartdialer.touchlife.TouchLifePageActivity;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.PackageUtil;
import com.daltedex.smartdialer.utils.photo.CircularPhotoView;
import com.daltedex.smartdialer.voip.c2c.assetinfo.util.PropertyExchangeUtil;
import com.daltedex.smartdialer.voip.c2c.assetinfo.verify.IIDVerifyCallback;
import com.daltedex.smartdialer.voip.c2c.assetinfo.verify.VerifyInfo;
import com.google.gson.Gson;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WithdrawBindDialog extends DialogFragment implements View.OnClickListener, IIDVerifyCallback
{

    private static final String TAG = "WithdrawBindDialog";

    /**
     * Three display states chosen by updateAccountInfo from the account model; mCurrentState also
     * decides what the positive button does in onClick.
     */
    private static final int STATE_BIND = 0;
    private static final int STATE_WITHDRAW_NORMAL = 1;
    private static final int STATE_WITHDRAW_INFO_MISSING = 2;

    /**
     * Withdrawal channel taken from the "type" argument; only TYPE_ALIPAY has bind and
     * change-account actions here, while both types reach doWithdraw with the same param.
     */
    public static final int TYPE_ALIPAY = 0;

    public static final int TYPE_WECHAT = 1;

    private TextView mTitleTv;

    private CircularPhotoView mPhoto;
    private TextView mName;
    private TextView mChangeAccount;
    private TextView mChangeAccountSubTv;
    private TextView mBtn;
    private TextView mNegativeBtn;

    private View mFeeView;
    private View mArriveView;
    private TextView mArriveTv;
    private View mChargeView;
    private TextView mChargeTv;

    private View mClose;

    /**
     * Blocks a second Alipay authorization while one is running; set in bindAlipayAccount and
     * cleared on successful bind, on error and on completion of the stream.
     */
    private boolean mIsBinding = false;

    public int mWithdrawType;
    /**
     * Read from the arguments and later changed in place by bindAlipayAccount after a successful
     * bind, so the instance passed to onAccountBind is the one this dialog updated.
     */
    public AccountModel mAccountModel;
    private WithdrawBindCallback mBindCallback;

    /**
     * Amounts are integers shown through PropertyExchangeUtil.getCashString; only mAmount goes
     * into the withdrawal request, the other two are display-only.
     */
    private int mAmount;
    private int mArriveAmount;
    private int mServiceCharge;
    /**
     * May be null; createWithdrawParam then builds a version 1 request that never needs
     * verification.
     */
    private WithdrawIndexResult mWithdrawIndexResult;

    private int mCurrentState = STATE_BIND;

    /**
     * Holds every network subscription so onDestroyView can cut them off before their callbacks
     * touch destroyed views.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * Starts from the "is_verify_finish" argument, which getBoolean returns as false when the key
     * is absent, and becomes true in verifyFinish; createWithdrawParam only lets a user-info
     * request skip verification once this is true.
     */
    private boolean mIsVerifyFinish;

    /**
     * Puts every value into the arguments Bundle so they survive fragment re-creation; they are
     * read back in onActivityCreated. accountModel must be non-null because its toString is called
     * for the log line.
     */
    public static WithdrawBindDialog newInstance(int type, AccountModel accountModel, int amount, int arriveAmount, int serviceCharge, WithdrawIndexResult result)
    {
        TLog.i(TAG, "newInstance : type=[%d], accountModel=[%s], amount=[%d], result=[%s]", type, accountModel.toString(), amount, result);

        Bundle args = new Bundle();
        WithdrawBindDialog fragment = new WithdrawBindDialog();

        args.putInt("type", type);
        args.putSerializable("account", accountModel);
        args.putInt("amount", amount);
        args.putInt("arrive_amount", arriveAmount);
        args.putInt("service_charge", serviceCharge);

        args.putSerializable("result", result);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Held only until onDestroyView sets it to null; every use checks for null, so a missing
     * callback just drops the result.
     */
    public void setBindCallback(WithdrawBindCallback bindCallback)
    {
        mBindCallback = bindCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The window is adjusted before any content is inflated, since requestFeature must be
        // called before the window's content is set.
        Window window = getDialog().getWindow();
        if (window != null) {
            // make dialog itself transparent
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // remove the dialog title
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Only view lookups and click wiring happen here; the content is filled in after
        // onActivityCreated reads the arguments.
        View view = inflater.inflate(R.layout.frag_withdraw_bind_dialog, container, false);

        mClose = view.findViewById(R.id.close);
        mClose.setOnClickListener(this);

        mTitleTv = view.findViewById(R.id.title);

        mPhoto = view.findViewById(R.id.photo);
        mName = view.findViewById(R.id.name);
        mChangeAccount = view.findViewById(R.id.change_account);
        mChangeAccount.setOnClickListener(this);
        mChangeAccountSubTv = view.findViewById(R.id.change_account_empty_btn);
        mChangeAccountSubTv.setOnClickListener(this);

        mFeeView = view.findViewById(R.id.fee_layout);

        mArriveView = view.findViewById(R.id.arrive_layout);
        mArriveTv = mArriveView.findViewById(R.id.arrive);

        mChargeView = view.findViewById(R.id.charge_layout);
        mChargeTv = mChargeView.findViewById(R.id.charge);
        // The hint inside the charge row opens an explanatory web page; see the charge_hint case
        // in onClick.
        mChargeView.findViewById(R.id.charge_hint).setOnClickListener(this);


        mBtn = view.findViewById(R.id.positive_btn);
        mBtn.setOnClickListener(this);
        mNegativeBtn = view.findViewById(R.id.negative_btn);
        mNegativeBtn.setOnClickListener(this);

        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Reading arguments here guarantees that every view field assigned in onCreateView exists
        // before updateAccountInfo renders.
        Bundle args = getArguments();
        mWithdrawType = args.getInt("type");
        mAccountModel = (AccountModel) args.getSerializable("account");
        mAmount = args.getInt("amount");
        mArriveAmount = args.getInt("arrive_amount");
        mServiceCharge = args.getInt("service_charge");
        mIsVerifyFinish = args.getBoolean("is_verify_finish");

        mWithdrawIndexResult = (WithdrawIndexResult) args.getSerializable("result");

        updateAccountInfo();
    }

    /**
     * Not bound gives STATE_BIND; bound with empty account info gives STATE_WITHDRAW_INFO_MISSING;
     * otherwise STATE_WITHDRAW_NORMAL. It runs again after a successful bind, which moves the
     * dialog from binding to withdrawing without re-creating it.
     */
    private void updateAccountInfo()
    {
        if (!mAccountModel.hasBound()) {
            mCurrentState = STATE_BIND;
        } else {
            if (mAccountModel.isAccountInfoEmpty()) {
                mCurrentState = STATE_WITHDRAW_INFO_MISSING;
            } else {
                mCurrentState = STATE_WITHDRAW_NORMAL;
            }
        }

        updateUI();
    }

    private void updateUI()
    {
        // Bind state asks for consent: agree and disagree buttons, no close icon, no account row
        // and no fee block.
        if (mCurrentState == STATE_BIND) {
            if (mWithdrawType == TYPE_ALIPAY) {
                mTitleTv.setText("睡眠喵需要将您的手机号提供给支付宝，完成提现账号绑定");
                mTitleTv.setGravity(Gravity.LEFT);
            } else {
                mTitleTv.setText("您尚未绑定微信");
                mTitleTv.setGravity(Gravity.CENTER);
            }

            mClose.setVisibility(View.GONE);
            mTitleTv.setTypeface(Typeface.DEFAULT);

            mPhoto.setVisibility(View.GONE);
            mName.setVisibility(View.GONE);
            mChangeAccount.setVisibility(View.GONE);
            mChangeAccountSubTv.setVisibility(View.GONE);
            mBtn.setText("同意");
            mNegativeBtn.setVisibility(View.VISIBLE);
            mNegativeBtn.setText("不同意");

            mFeeView.setVisibility(View.GONE);
        } else if (mCurrentState == STATE_WITHDRAW_NORMAL || mCurrentState == STATE_WITHDRAW_INFO_MISSING) {

            // A fully bound account shows avatar and nickname plus a change-account link, so the
            // fee block needs no extra top margin.
            if (mCurrentState == STATE_WITHDRAW_NORMAL) {
                // set user info visibility
                mPhoto.setVisibility(View.VISIBLE);
                mName.setVisibility(View.VISIBLE);

                // set button visibility
                mChangeAccountSubTv.setVisibility(View.GONE);
                mChangeAccount.setVisibility(View.VISIBLE);

                if (mWithdrawType == TYPE_ALIPAY) {
                    mTitleTv.setText("提现到绑定的支付宝账号");
                } else {
                    mTitleTv.setText("提现到绑定的微信账号");
                }

                mTitleTv.setTypeface(Typeface.DEFAULT_BOLD);

                // Loaded through the application context rather than the fragment; nickName is set
                // as is, even if empty.
                GlideImageLoader.loadFromUrl(TPApplication.getAppContext(), mAccountModel.avatar, mPhoto);
                mName.setText(mAccountModel.nickName);

                mBtn.setText("确认提现");

                // The margin is written explicitly in both withdraw branches because updateUI can
                // run again after a bind and must overwrite the previous state's value; the cast
                // holds only while fee_layout sits in a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFeeView.getLayoutParams();

                layoutParams.topMargin = DimentionUtil.dp2px(0);

                mFeeView.setLayoutParams(layoutParams);

            } else if (mCurrentState == STATE_WITHDRAW_INFO_MISSING) {
                // set user info visibility
                mPhoto.setVisibility(View.GONE);
                mName.setVisibility(View.GONE);

                // set button visibility
                mChangeAccountSubTv.setVisibility(View.VISIBLE);
                mChangeAccount.setVisibility(View.GONE);

                if (mWithdrawType == TYPE_ALIPAY) {
                    mTitleTv.setText("提现到绑定的支付宝账号");
                } else {
                    mTitleTv.setText("提现到绑定的微信账号");
                }

                mBtn.setText("确认提现");

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFeeView.getLayoutParams();

                layoutParams.topMargin = DimentionUtil.dp2px(16);

                mFeeView.setLayoutParams(layoutParams);
            }
            mTitleTv.setGravity(Gravity.CENTER);


            // set fee info visibility
            mFeeView.setVisibility(View.VISIBLE);

            // set fee info
            mArriveTv.setText(PropertyExchangeUtil.getCashString(mArriveAmount) + "元");
            mChargeTv.setText(PropertyExchangeUtil.getCashString(mServiceCharge) + "元");
            // Both amounts are formatted even when the charge row is hidden; a charge of exactly 0
            // hides the row, any other value, negative included, shows it.
            if (mServiceCharge == 0) {
                mChargeView.setVisibility(View.GONE);
            } else {
                mChargeView.setVisibility(View.VISIBLE);
            }

            // Withdraw states replace the disagree button with the close icon.
            mNegativeBtn.setVisibility(View.GONE);
            mClose.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Width leaves 40dp on each side; for example a 1080px-wide screen at density 3 gives
            // 1080 - 120 * 2 = 840px.
            attributes.width = DimentionUtil.getFullWidth() - DimentionUtil.dp2px(40) * 2;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.close:
            // Close and disagree both just dismiss; the state-loss variant avoids an exception if
            // the host state was already saved.
            case R.id.negative_btn: {
                dismissAllowingStateLoss();
            }
            break;

            case R.id.positive_btn: {
                // The Alipay bind first goes through commitToServer, which only starts the
                // authorization after the server answers with result code 2000.
                if (mCurrentState == STATE_BIND) {
                    if (mWithdrawType == TYPE_ALIPAY) {
                        commitToServer();
                    } else if (mWithdrawType == TYPE_WECHAT) {
                        // WeChat binding is not handled here
                    }
                } else if (mCurrentState == STATE_WITHDRAW_NORMAL || mCurrentState == STATE_WITHDRAW_INFO_MISSING) {

                    // Built fresh on every click from the stored index result; the amount is set
                    // afterwards because createWithdrawParam leaves it unset.
                    WithdrawParam param = createWithdrawParam(mWithdrawIndexResult);
                    param.amount = mAmount;

                    // When verification is needed nothing is sent here; the verification activity
                    // gets the param and this dialog as its callback, and verifyFinish later
                    // closes the dialog.
                    if (param.isNeedVerify) {

                        showIDVerify(param, mBindCallback);

                    } else {
                        if (mWithdrawType == TYPE_ALIPAY) {
                            doWithdraw(param);
                        } else if (mWithdrawType == TYPE_WECHAT) {
                            doWithdraw(param);
                        }
                    }
                }
            }
            break;

            case R.id.change_account_empty_btn:
            case R.id.change_account: {
                // Changing account reruns the Alipay authorization directly, without
                // commitToServer; on success the bound account fields are replaced in place.
                if (mWithdrawType == TYPE_ALIPAY) {
                    bindAlipayAccount();
                } else if (mWithdrawType == TYPE_WECHAT) {
                    // WeChat binding is not handled here
                }
            }
            break;
            case R.id.charge_hint: {
                // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                // set, as Android requires outside an activity context; the encoded app name is
                // appended as a query parameter.
                Intent intent = new Intent(TPApplication.getAppContext(), TouchLifePageActivity.class);
                intent.putExtra("EXTRA_URL_STRING", "https://downloads.example/web/internal/activities/earning_strategy/charge_detail_matrix.html" + "?app_name=" + PackageUtil.getEncodeAppName());
                intent.putExtra("EXTRA_SHOW_BACK_ON_MAIN_PAGE", true);
                intent.putExtra("EXTRA_NEED_TOKEN", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TPApplication.getAppContext().startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onDestroyView()
    {
        // clear() unsubscribes pending requests so no result reaches views about to be destroyed,
        // while leaving the CompositeSubscription reusable if the view is created again.
        mCompositeSubscription.clear();
        mBindCallback = null;
        super.onDestroyView();
    }

    private void commitToServer()
    {

        // Runs on the io scheduler and delivers on the main thread; an error, a null response or
        // any result code other than 2000 all show the same retry toast and leave the dialog in
        // bind state.
        Subscription subscription = NetHandler.getInst().alipayCommitToServer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        e.printStackTrace();
                        ToastUtil.showMessageInCenter(TPApplication.getAppContext(), "网络异常请重试");
                    }

                    @Override
                    public void onNext(BaseResponse response)
                    {
                        if (response != null && response.resultCode == 2000) {
                            bindAlipayAccount();
                        } else {
                            ToastUtil.showMessageInCenter(TPApplication.getAppContext(), "网络异常请重试");
                        }
                    }
                });
        // Stored so onDestroyView can cancel the request if the dialog goes away first.
        mCompositeSubscription.add(subscription);
    }

    private void doWithdraw(WithdrawParam param)
    {
        TLog.i(TAG, "doWithdraw : param=[%s]", param);

        // Disabled so a second tap cannot send a duplicate withdrawal; onNext and onError both
        // enable it again.
        mBtn.setEnabled(false);
        // requestWithdraw runs inside map on the io thread, so an exception it throws is delivered
        // to onError instead of escaping.
        Subscription subscription = Observable.just(param)
                .subscribeOn(Schedulers.io()).map(new Func1<WithdrawParam, WithdrawRequestResultModel>()
                {
                    @Override
                    public WithdrawRequestResultModel call(WithdrawParam param)
                    {
                        return AccountLoginManager.requestWithdraw(param);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WithdrawRequestResultModel>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        ToastUtil.showMessageInCenter(getContext(), "提现失败，请检查网络");
                        mBtn.setEnabled(true);

                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(WithdrawRequestResultModel requestResult)
                    {
                        mBtn.setEnabled(true);
                        TLog.i(TAG, "doWithdraw : requestResult=[%s]", requestResult);
                        // Only a result of 1 counts as success: the callback gets
                        // onWithdrawDone(0) and the dialog closes; any other value shows a failure
                        // toast and leaves the dialog open for another try.
                        if (requestResult.getRequestResult() != 1) {
                            ToastUtil.showMessageInCenter(getContext(), "提现失败");
                        } else {
                            if (mBindCallback != null) {
                                mBindCallback.onWithdrawDone(0);
                            }
                            dismissAllowingStateLoss();
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    private void bindAlipayAccount()
    {
        // A repeated tap while authorization runs shows a wait toast and starts nothing.
        if (mIsBinding) {
            ToastUtil.showMessageInCenter(getContext(), "正在绑定提现账号中，请稍候");
            return;
        }

        mIsBinding = true;


        // Subscribes on io and handles the bind result on the main thread; the activity is passed
        // to the authorization call.
        Subscription subscription = AccountLoginManager.authAccountAlipay(getActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BindModel>()
                {
                    @Override
                    public void call(BindModel model)
                    {
                        TLog.i(TAG, "bind model is: " + model);
                        // A bind result of 0 is a failure and only its error message is shown; any
                        // other value marks the model bound (mBindStatus = 1), copies nickname and
                        // avatar, and updateAccountInfo re-renders into a withdraw state.
                        if (model.getBindResult() == 0) {
                            ToastUtil.showMessageInCenter(getContext(), model.getErrorMsg());
                        } else {
                            mAccountModel.mBindStatus = 1;
                            mAccountModel.nickName = model.getNickName();
                            mAccountModel.avatar = model.getAvatar();
                            updateAccountInfo();

                            mIsBinding = false;

                            if (mBindCallback != null) {
                                mBindCallback.onAccountBind(0, mAccountModel);
                            }
                        }
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        mIsBinding = false;

                        TLog.e(TAG, "bind alipay error : " + throwable.getMessage());
                        TLog.printStackTrace(throwable);

                        // A NetworkRequestError carries its own message to show; any other failure
                        // gets a generic hint to check the network.
                        if (throwable instanceof NetworkRequestError) {
                            ToastUtil.showMessageInCenter(getContext(), ((NetworkRequestError) throwable).getErrorMsg());
                        } else {
                            ToastUtil.showMessageInCenter(getContext(), "绑定失败,请检查网络状态后重试");
                        }
                    }
                }, new Action0()
                {
                    @Override
                    public void call()
                    {
                        // the bind flow has completed
                        mIsBinding = false;
                    }
                });

        mCompositeSubscription.add(subscription);
    }

    @Override
    public void verifyFinish()
    {
        TLog.i(TAG, "verifyFinish :");

        // The flag is set before dismissing so that createWithdrawParam, if reached again, may
        // skip verification.
        mIsVerifyFinish = true;

        dismissAllowingStateLoss();
    }

    /**
     * Version is 2 only when result is non-null with newWithdraw, else 1 without verification. In
     * version 2, stored verification data fills id, name and hash if all are present; verification
     * is needed when the server asks for user info and local verification is unfinished or any
     * field is empty. Example: needUserInfo true, mIsVerifyFinish true and a complete stored
     * record give isNeedVerify false; the same with mIsVerifyFinish false gives true.
     */
    private WithdrawParam createWithdrawParam(WithdrawIndexResult result)
    {
        TLog.i(TAG, "isNeedVerify 0 : result=[%s]", result);

        WithdrawParam param = new WithdrawParam();

        param.type = "alipay";
        param.version = result != null && result.newWithdraw ? 2 : 1;

        if (result != null && result.newWithdraw) {
            String userIDVerifyString = PrefUtil.getKeyString("user_id_verify", null);
            if (TextUtils.isEmpty(userIDVerifyString)) {
                TLog.i(TAG, "isNeedVerify 1 : pref has not verify info !");
            } else {
                // Parsed on every click, so verification data saved elsewhere is picked up without
                // re-creating the dialog.
                VerifyInfo verifyInfo = new Gson().fromJson(userIDVerifyString, VerifyInfo.class);
                if (isValidUserInfo(verifyInfo)) {
                    param.userInfoHash = verifyInfo.infoHash;
                    param.userName = verifyInfo.nameEn;
                    param.userId = verifyInfo.idEn;
                }
            }

            if (result.needUserInfo) {
                if (mIsVerifyFinish) {
                    if (TextUtils.isEmpty(param.userId) || TextUtils.isEmpty(param.userName) || TextUtils.isEmpty(param.userInfoHash)) {
                        TLog.i(TAG, "isNeedVerify 4 : param is illegal, param=[%s]", param);
                        param.isNeedVerify = true;
                    } else {
                        TLog.i(TAG, "isNeedVerify 5 : is need not to verify.");
                        param.isNeedVerify = false;
                    }
                } else {
                    param.isNeedVerify = true;
                    TLog.i(TAG, "isNeedVerify 3 : local info verify has not finish, result=[%s]", result);
                }
            } else {
                param.isNeedVerify = false;
                TLog.i(TAG, "isNeedVerify 2 : server not need verify, result=[%s]", result);
            }
        } else {
            param.isNeedVerify = false;
        }

        return param;
    }

    /**
     * All-or-nothing check: a null record or any empty field rejects the whole record, so no
     * partial identity is copied into the param.
     */
    private boolean isValidUserInfo(VerifyInfo verifyInfo)
    {
        boolean isValidUserInfo = verifyInfo != null &&
                !TextUtils.isEmpty(verifyInfo.idEn) &&
                !TextUtils.isEmpty(verifyInfo.nameEn) &&
                !TextUtils.isEmpty(verifyInfo.infoHash);

        TLog.i(TAG, "isValidUserInfo : isValidUserInfo=[%b], verifyInfo=[%s]", isValidUserInfo, verifyInfo);

        return isValidUserInfo;
    }

    private void showIDVerify(WithdrawParam param, WithdrawBindCallback bindCallback)
    {
        TLog.i(TAG, "showIDVerify : param=[%s]", param);
        // This dialog stays open behind the started activity and is passed as its verification
        // callback; verifyFinish closes it.
        startActivity(VerifyUserInfoActivity.getStartIntent(mWithdrawIndexResult, param, this, bindCallback));
    }

    /**
     * Every call made from this dialog passes 0 as the result code; onAccountBind receives the
     * same AccountModel instance the dialog changed.
     */
    public interface WithdrawBindCallback
    {

        void onAccountBind(int resultCode, AccountModel accountModel);

        void onWithdrawDone(int resultCode);
    }
}
