/*
 * Customises the main settings page. runCustomConfig builds a logout button that is shown only
 * while logged in, and it hides the permission cell or wires it up depending on whether the
 * permission guide supports export. Changing the character size restarts the activity and sets a
 * static flag; the next back press turns that flag into a clear-top restart of the startup screen
 * with a recreate extra. Logging out goes through a confirmation dialog. Confirming registers an
 * account listener whose logout callback triggers the activity's back action, and onBackPressed
 * unregisters that listener.
 */
package com.daltedex.smartdialer.settingspage;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.account.IAccountListener;
import com.daltedex.dialer.base.pref.PrefEssentialUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.permission.PermissionGuideGenerator;
import com.daltedex.permission.accessibilitypermission.AccessibilityPermissionProcessHaiLaiDianActivity;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.widget.TDialog;

import java.util.HashMap;

public class SettingsMainConfig implements ICustomConfig {

    private static final String TAG = "SettingsMainConfig";

    private static final String KEY_PERMISSION = "permission";

    private Activity mActivity;
    private SettingsCommonPage mPage;
    private TDialog mLogoutDialog;
    /**
     * Static so it outlives the finish-and-restart of the activity in onSettingsChange, until
     * onBackPressed consumes it.
     */
    private static boolean sNeedRecreate = false;
    private View mLoginView;

    private IAccountListener mLoginListener;

    @Override
    public void runCustomConfig(SettingsCommonPage page, Activity activity) {
        mPage = page;
        mActivity = activity;

        // Must run before initInfoAboutLoginLogout, which reads the mLoginView that this call
        // assigns.
        initLogoutButton();
        initInfoAboutLoginLogout();

        // Without export support, the permission cell is hidden rather than left with no click
        // action.
        if (!PermissionGuideGenerator.generateGuideStratagy(activity).supportGuideExport()) {
            mPage.findCellByKey(KEY_PERMISSION).setVisibility(View.GONE);
        } else {
            mPage.findCellByKey(KEY_PERMISSION).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccessibilityPermissionProcessHaiLaiDianActivity.start(mActivity, true);
                }
            });
        }
    }


    @Override
    public void onSettingsChange(String key) {
        if (key.equals("character_size")) {
            // Recomputes the size ratio before restarting, so the restarted activity reads the new
            // ratio. The same intent is reused to reopen this page.
            DimentionUtil.calcuateRatio();
            mActivity.finish();
            mActivity.startActivity(mActivity.getIntent());
            sNeedRecreate = true;
        }
    }

    @Override
    public void onClickChange(String key, Object data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onBackPressed() {
        // Each back press drops the logout listener. When a character-size change is pending, the
        // flag is cleared before the startup screen is restarted, so that restart happens only
        // once. The method always returns false.
        AccountUtil.unregisterListener(mLoginListener);
        if (sNeedRecreate) {
            sNeedRecreate = false;
            Intent intent = IntentUtil.getStartupIntentClearTop(mActivity);
            intent.putExtra("recreate", true);
            mActivity.startActivity(intent);
        }
        return false;
    }

    @Override
    public void onResume() {
        // Logout row visibility is refreshed on each resume, because the login state can change
        // while the page is not in front.
        mLoginView.setVisibility(LoginUtil.isLogged() ? View.VISIBLE : View.GONE);
    }

    private void initInfoAboutLoginLogout() {
        mLoginView.setVisibility(LoginUtil.isLogged() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean getShouldInterceptStateChange(String key) {
        return false;
    }

    @Override
    public int getPageResourceId() {
        return R.xml.settings_main_page;
    }

    private void initLogoutButton() {
        // Builds a centered, fixed-size text button inside a RelativeLayout with equal top and
        // bottom margins. The wrapper layout, not the text view, becomes mLoginView, so a
        // visibility change hides the whole row, margins included.
        RelativeLayout layout = new RelativeLayout(mPage.getContext());

        TextView textView = new TextView(mPage.getContext());
        textView.setText(TPApplication.getAppContext()
                .getText(R.string.setting_logout));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_4_5));
        textView.setTextColor(SkinManager.getInst().getColor(R.color.white));
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundDrawable(SkinManager.getInst().getDrawable(R.drawable.share_logout_btn_bg));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DimentionUtil.getDimen(R.dimen.logout_btn_width),
                DimentionUtil.getDimen(R.dimen.logout_btn_height));

        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.topMargin = DimentionUtil.getDimen(R.dimen.logout_btn_margin);
        params.bottomMargin = DimentionUtil.getDimen(R.dimen.logout_btn_margin);
        layout.addView(textView, params);

        mPage.addExtraView(layout);

        mLoginView = layout;

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }

        });
    }

    private void showLogoutDialog() {
        // A second tap while the dialog is open does nothing, so only one logout dialog exists at
        // a time.
        if (mLogoutDialog != null && mLogoutDialog.isShowing()) {
            return;
        }

        mLogoutDialog = new TDialog(mActivity, 2);
        mLogoutDialog.setContentView(R.layout.dlg_personal_center_logout);
        mLogoutDialog.setTitle(R.string.dlg_standard_title);
        // One listener serves both buttons and branches on the view id. Both branches dismiss the
        // dialog, record a path_personal_center event with confirm 0 or 1, and clear
        // mLogoutDialog, so the next tap builds a fresh dialog.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, Object> extra = new HashMap<String, Object>();
                int id = v.getId();
                if (id == com.daltedex.feedsnews.R.id.negativeBtn) {
                    mLogoutDialog.dismiss();
                    extra.put("center_click_logout_confirm", 0);
                    StatRecorder.record("path_personal_center", extra);
                    mLogoutDialog = null;
                } else if (id == com.daltedex.feedsnews.R.id.positiveBtn) {
                    PrefEssentialUtil.setKey("log_out_manually", true);
                    // Only dial style 1 is reset to 0; any other value, including -1 when the key
                    // is unset, is left unchanged.
                    int dialStyle = PrefUtil.getKeyInt("dial_style", -1);
                    if (dialStyle == 1) {
                        PrefUtil.setKey("dial_style", 0);
                    }
                    mLogoutDialog.dismiss();
                    // Falls back to an empty string when no account number is stored.
                    String num = PrefEssentialUtil.getKeyString("touchpal_phonenumber_account", "");
                    extra.put("center_click_logout_confirm", 1);
                    extra.put("center_logout_number", num);
                    StatRecorder.record("path_personal_center", extra);
                    logout();
                    mLogoutDialog = null;
                }
            }
        };
        mLogoutDialog.setOnNegativeBtnClickListener(listener);
        mLogoutDialog.setOnPositiveBtnClickListener(listener);
        mLogoutDialog.show();
    }

    private void logout() {
        // The listener is registered before logout is requested, so it is already in place to
        // receive the logout-success callback.
        initAccountListener();
        AccountUtil.logout(mActivity, false);
    }

    private void initAccountListener() {
        // This guard stops repeated logouts from registering a second listener.
        if (mLoginListener != null) {
            return;
        }

        mLoginListener = new IAccountListener() {
            @Override
            public void onLoginSuccess(String token) {
            }

            @Override
            public void onLogoutSuccess(boolean forManual) {
                TLog.i("NEW_LOGIN " + TAG, "isKickOff: %s", forManual);
                mActivity.onBackPressed();//返回键
            }
        };
        AccountUtil.registerListener(mLoginListener);
    }

}
