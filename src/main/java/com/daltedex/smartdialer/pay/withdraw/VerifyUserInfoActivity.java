/*
 * Collects a real name and an ID number, checks their format locally, then hashes them, encrypts
 * them with an RSA public key and sends a withdrawal request. getStartIntent puts the two
 * callbacks in static fields and packs the index result and WithdrawParam into the intent.
 * onCreate reads these back and attaches text watchers that enable confirm only while both fields
 * have text. Confirm runs check, which on the io thread fills mParam, saves a VerifyInfo JSON
 * under "user_id_verify" and posts the request; on success both callbacks fire and the activity
 * finishes. onDestroy clears the callbacks and cancels any pending request.
 */
package com.daltedex.smartdialer.pay.withdraw;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.pay.withdraw.view.WithdrawBindDialog;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawIndexResult;
import com.daltedex.smartdialer.retrofit.model.withdraw.WithdrawRequestResultModel;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.voip.c2c.assetinfo.verify.IIDVerifyCallback;
import com.daltedex.smartdialer.voip.c2c.assetinfo.verify.VerifyInfo;
import com.daltedex.smartdialer.yellowpage.data.cipher.MD5Util;
import com.google.gson.Gson;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * "实名制"界面
 */
public class VerifyUserInfoActivity extends TPBaseAppCompatActivity implements View.OnClickListener {

    /**
     * 要传入的数据
     */
    private WithdrawParam mParam;
    /**
     * Base64 text of an X.509-encoded public key; check decodes it once per submission, and
     * encryptByPublicKey builds an RSA key from those bytes for both the ID and the name.
     */
    private static final String PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3hMxrxrvcb2xc551v5P70rM87yk0" +
                    "MTqiWqoZ/gW6PlCtOzIJjdiDopKBQkHxWdAwc8rTnk7lmZTcftyLmaWQU6+RV0W54GTSr9K4" +
                    "7Wo8GqrNmwbTOhYkJi5htyoYVPioMfYbkHEBXLcSxYDqX0YHky6xSA2cCHFvi3cFEYK2VPxC" +
                    "+3WoIKx/mZZlYc5/nvsJoNBvsrzg1Hq+hiI9KS/ul/V19J7CfoRB+tgVFcFORY3e24NjL5S3" +
                    "1mvNTHk9/Sxefw+J6NeHLJKvhU0x3j6363TvQku6nQtsf/bPzH0s3+2i8LrU6TXHzVnNjhrW" +
                    "EceR/Zvk8TCfY+ML7p8yhRCY5wIDAQAB";

    /**Java标准加密算法*/
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Bound in onCreate; mName and mId are read by confirmIsEnable on every edit and by check on
     * submit.
     */
    private EditText mName;
    private EditText mId;
    /**
     * Enabled only while both inputs have non-blank text, and kept disabled while a request is
     * pending.
     */
    private TextView mConfirm;
    private TextView mError;

    /**用于取消 RxJava 订阅者*/
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**实名制结果回调*/
    private static IIDVerifyCallback mIIDVerifyCallback;
    /**
     * Static so getStartIntent can hand the callbacks over before the activity exists; a second
     * call replaces them, and onDestroy sets both to null.
     */
    private static WithdrawBindDialog.WithdrawBindCallback mWithdrawBindCallback;

    /**
     * Character codes compared against the last character of an 18-character ID, indexed by the
     * weighted digit sum modulo 11.
     */
    private static final int[] PARITYBITS = {49, 48, 88, 57, 56, 55, 54, 53, 52, 51, 50};
    /**
     * One weight per position for the first 17 characters of an 18-character ID; isLegalId
     * multiplies each digit by the weight at the same index.
     */
    private static final int[] FACTORS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Must be called before the activity starts, because the callbacks travel through static
     * fields rather than the intent; only the two serializable objects go in as extras.
     */
    public static Intent getStartIntent(WithdrawIndexResult result, WithdrawParam withdrawParam, IIDVerifyCallback callback, WithdrawBindDialog.WithdrawBindCallback bindDialogCallback) {
        Intent intent = new Intent(TPApplication.getAppContext(), VerifyUserInfoActivity.class);
        mIIDVerifyCallback = callback;
        mWithdrawBindCallback = bindDialogCallback;
        intent.putExtra("result", result);
        intent.putExtra("param", withdrawParam);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_verify_user_info);

        findViewById(R.id.act_verify_user_info_close).setOnClickListener(this);

        TextView phone = (TextView) this.findViewById(R.id.act_verify_user_info_phone);
        mName = (EditText) this.findViewById(R.id.act_verify_user_info_name);
        mId = (EditText) this.findViewById(R.id.act_verify_user_info_id);
        mConfirm = (TextView) this.findViewById(R.id.act_verify_user_info_confirm);
        mConfirm.setOnClickListener(this);
        TextView hint = (TextView) this.findViewById(R.id.act_verify_user_info_hint);
        mError = (TextView) this.findViewById(R.id.act_verify_user_info_error);

        // Reads the extras by the same keys getStartIntent used; a null result leaves the phone
        // and hint views as the layout sets them.
        WithdrawIndexResult result = (WithdrawIndexResult) getIntent().getSerializableExtra("result");
        mParam = (WithdrawParam) getIntent().getSerializableExtra("param");
        if (result != null) {
            if (!TextUtils.isEmpty(result.phone)) {
                phone.setText(result.phone);
            } else {
                // When the server result has no phone, falls back to the locally saved account
                // number, with "+86" removed by getNormalNumber.
                String number = PrefEssentialUtil.getKeyString("touchpal_phonenumber_account", "");
                if (!TextUtils.isEmpty(number)) {
                    phone.setText(getNormalNumber(number));
                }
            }
            hint.setText(result.confirmNote);
        }

        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    mName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                } else {
                    mName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                switchErrorHint(false); // 当真实姓名或者身份证号码的输入框内容发生变化时，就会将错误检验提示先隐藏掉
                // Recomputed on every edit, so clearing either field disables confirm at once.
                mConfirm.setEnabled(confirmIsEnable());
            }
        });
        mId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    mId.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                } else {
                    mId.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                switchErrorHint(false); // 当真实姓名或者身份证号码的输入框内容发生变化时，就会将错误检验提示先隐藏掉
                mConfirm.setEnabled(confirmIsEnable());
            }
        });

        StatRecorder.record("path_withdraw", "key_withdraw_verify", "user_verify_show");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the statics stops a later launch from seeing this screen's callbacks, and
        // clearing the composite unsubscribes a pending request so onNext never runs against a
        // destroyed activity.
        mIIDVerifyCallback = null;
        mWithdrawBindCallback = null;
        mCompositeSubscription.clear();
    }

    private void switchErrorHint(boolean show) {
        mError.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Checks only that the fields are non-blank after trimming; format is checked later in check,
     * so confirm can be enabled for input that check then rejects with the error line.
     */
    private boolean confirmIsEnable() {
        return !TextUtils.isEmpty(mName.getText().toString().trim())
                && !TextUtils.isEmpty(mId.getText().toString().trim());
    }

    /**
     * 校验姓名和身份证号码, 合法时加密并发起提现请求
     */
    private void check() {
        final String name = mName.getText().toString().trim();
        final String id = mId.getText().toString().trim();
        // 判断真实姓名和身份证号码的合法性, 确保都合法的情况下, 才会去发起提现请求
        if (!isLegalName(name) || !isLegalId(id)) {
            // The single error line does not say which of the two fields failed.
            switchErrorHint(true);
            return;
        }
        TLog.i(TAG, "check 1 : mParam=[%s]", mParam);
        // Confirm stays off while the request is out, so one tap sends one withdrawal.
        mConfirm.setEnabled(false);

        // The stream emits mParam itself, so the first map changes the activity's own field before
        // the second map sends it; both maps run on the io thread and the result is handled on the
        // main thread.
        Subscription subscription = Observable.just(mParam)
                .subscribeOn(Schedulers.io())
                .map(new Func1<WithdrawParam, WithdrawParam>() {
                    @Override
                    public WithdrawParam call(WithdrawParam withdrawParam) {
                        VerifyInfo info = new VerifyInfo();
                        // An exception here is only printed; the steps after the catch still run,
                        // saving info and returning the param with whatever fields were already
                        // set.
                        try {
                            // 对"真实姓名"+"身份证号码"生成 MD5 摘要值
                            info.infoHash = MD5Util.getMD5(String.format("%s%s", name, id));
                            // 将 PUBLIC_KEY 进行 BASE64 解码
                            byte[] publicKey = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
                            // 使用公钥加密身份证
                            info.idEn = encryptByPublicKey(id.getBytes(), publicKey);
                            // 使用公钥加密姓名
                            info.nameEn = encryptByPublicKey(name.getBytes(), publicKey);

                            // Copies the hash and both ciphertexts into the param that the next
                            // map passes to requestWithdraw.
                            withdrawParam.userInfoHash = info.infoHash;
                            withdrawParam.userId = info.idEn;
                            withdrawParam.userName = info.nameEn;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // WithdrawActivity.fetchData later reads this JSON back to send its
                        // infoHash with the index request.
                        PrefUtil.setKey("user_id_verify", new Gson().toJson(info));
                        TLog.i(TAG, "check 2 : mParam=[%s]", mParam);
                        TLog.i(TAG, "check 3: gson=[%s]", new Gson().toJson(info));
                        return withdrawParam;
                    }
                })
                .map(new Func1<WithdrawParam, WithdrawRequestResultModel>() {
                    @Override
                    public WithdrawRequestResultModel call(WithdrawParam withdrawParam) {
                        // Runs synchronously on the io thread; RxJava routes any exception thrown
                        // here to onError.
                        return AccountLoginManager.requestWithdraw(withdrawParam);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WithdrawRequestResultModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showMessageInCenter(VerifyUserInfoActivity.this, "提现失败，请检查网络");
                        // Uses the same blank-field rule as the text watchers, so the user can
                        // retry without editing.
                        mConfirm.setEnabled(confirmIsEnable());
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(WithdrawRequestResultModel resultModel) {
                        // Only a request result of 1 counts as success; any other value shows a
                        // failure toast and leaves the screen open.
                        if (resultModel.getRequestResult() != 1) {
                            ToastUtil.showMessageInCenter(VerifyUserInfoActivity.this, "提现失败");
                            mConfirm.setEnabled(confirmIsEnable());
                        } else {
                            // Each callback is called only if still set, bind callback first with
                            // 0, then the verify callback, before the activity finishes.
                            if(mWithdrawBindCallback != null){
                                mWithdrawBindCallback.onWithdrawDone(0);
                            }

                            if (mIIDVerifyCallback != null){
                                mIIDVerifyCallback.verifyFinish();
                            }

                            StatRecorder.record("path_withdraw", "key_withdraw_verify", "user_verify_done");
                            finish();
                        }
                    }
                });

        mCompositeSubscription.add(subscription);
    }

    /**
     * 使用 PUBLIC_KEY 生成密文
     * @param rawTxt 姓名或身份证
     * @param keyBytes 公钥
     * @return Base64 编码的密文
     * @throws Exception
     */
    private String encryptByPublicKey(byte[] rawTxt, byte[] keyBytes) throws Exception {
        // 使用 X509EncodedKeySpec 创建公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        // 生成 RSA 密匙
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // Rebuilt on every call, so name and ID encryption each parse the key bytes again.
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // Input is the string's bytes in the platform default charset, UTF-8 on Android;
        // Base64.DEFAULT output includes line breaks.
        return Base64.encodeToString(cipher.doFinal(rawTxt), Base64.DEFAULT);
    }

    @Override
    public void onClick(View v) {
        // The close and confirm views are the only ones registered with this listener.
        switch (v.getId()) {
            case R.id.act_verify_user_info_close:
                finish();
                break;
            case R.id.act_verify_user_info_confirm:
                check();
                break;
        }
    }

    /**
     * 实名制--验证姓名: 只能由汉字组成, 或者是用一个间隔点(·或•)隔开的两段汉字
     * @param strName
     * @return true--验证成功; false--验证失败
     */
    private boolean isLegalName(String strName){
        // Examples: "张三" passes, "张·三" passes, "张·三·四" and "张 三" fail, and any Latin letter fails.
        TLog.i(TAG, "isLegalName");
        if (TextUtils.isEmpty(strName)) {
            return false;
        }

        // 当名字中包含"·•"时
        if (strName.contains("·") || strName.contains("•")) {
            // Once a dot is present, the name must be two non-empty runs of characters in the
            // range 4E00 to 9FA5 around exactly one dot; a leading, trailing or second dot fails.
            if (strName.matches("^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$")) {
                return true;
            } else {
                return false;
            }
        }

        // 正则表达式匹配任意汉字
        if (strName.matches("^[\\u4e00-\\u9fa5]+$")) {
            return true;
        }

        return false;
    }

    /**
     * 实名制--验证中国大陆身份编码是否合法
     * @param value 身份编码
     * @return is valid ? true--合法，false--不合法
     */
    private boolean isLegalId(String value) {
        TLog.i(TAG, "isLegalId");
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        // Upper-casing lets a trailing lowercase x pass the pattern and match the check character.
        value = value.toUpperCase();
        // Accepts 15 digits, or 17 digits followed by a digit or X; 15-digit values return true
        // without any checksum.
        if (!value.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)")) {
            return false;
        }

        if (value.length() == 15) {
            return true;
        }

        if (value.length() != 18) {
            return false;
        }

        final char[] charArray = value.toUpperCase().toCharArray();
        // Sums digit times weight for indexes 0 to 16 only, so a final X never enters the sum; for
        // example a sum of 134 gives 134 % 11 = 2, so the last character must equal the code
        // PARITYBITS[2].
        int sum = 0;
        for (int i = 0; i < charArray.length - 1; i++) {
            if (i < charArray.length - 1) {
                sum += (charArray[i] - '0') * FACTORS[i];
            }
        }

        // The char is promoted to int, so the comparison is by character code.
        return charArray[charArray.length - 1] == PARITYBITS[sum % 11];
    }

    /**
     * 将号码中的+86移除
     * @param number
     * @return
     */
    private String getNormalNumber(String number) {
        // Removes every occurrence of "+86", not only a leading one; null is returned unchanged.
        if (number != null && number.contains("+86")) {
            return number.replace("+86", "");
        }
        return number;
    }
}
