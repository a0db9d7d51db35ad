/*
 * Shows a small reminder dialog whose look depends on the SM_Common_Theme extra, either the
 * work-time or the sleep-time background, message and button text. The close button only finishes
 * the activity. The play-now button starts the audio service with SLEEP_PLAY for either type and
 * then finishes.
 */
package com.daltedex.deepsleep.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.deepsleep.utils.BgmUtils;
import com.daltedex.dialer.base.activity.BaseAppCompatActivity;
import com.daltedex.module_deepsleep.R;

public class SMCommonDialogActivity extends BaseAppCompatActivity {
    private Context mContext;
    private ImageView mBtnClose;
    private LinearLayout mQuitButton;
    private LinearLayout mSnoozeButton;
    private Window dialogWindow;
    private View dialogView;
    private WindowManager.LayoutParams lp;
    private LinearLayout mRadiusLayout;
    private String mProgramName;
    private String mType;
    /**
     * Values accepted in the SM_Common_Theme extra; init picks its resources by them.
     */
    public static final String SM_SLEEP_DIALOG = "SM_SLEEP_DIALOG";
    public static final String SM_WORK_DIALOG = "SM_WORK_DIALOG";
    /**
     * Intent extra key that holds one of the two values above.
     */
    public static final String SM_Common_Theme = "SM_Common_Theme";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mType must end up non-null, because init calls mType.equals.
        if (getIntent() != null) {
            mType = getIntent().getStringExtra(SM_Common_Theme);
        }
        // Content must be set before init, since init finds its views in this layout.
        setContentView(R.layout.sm_notification_dialog);
        init();
    }
    
    private void init() {
        TextView tvContent = findViewById(R.id.tv_dialog_content);
        LinearLayout dialogBackground = findViewById(R.id.dialog_background);
        ImageView btnClose = findViewById(R.id.btn_close);
        TextView tvPlayNow = findViewById(R.id.tvPlayNow);
        LinearLayout btnPlayNow = findViewById(R.id.btnPlayNow);
        // Any other non-null type leaves the layout's default background and texts.
        if (mType.equals(SM_WORK_DIALOG)) {
            dialogBackground.setBackground(getResources().getDrawable(R.drawable.sm_dialog_bg_work_time));
            tvContent.setText(getResources().getString(R.string.sm_dialog_content_work_time));
            tvPlayNow.setText(getResources().getString(R.string.sm_dialog_btn_text_work_time));
        } else if (mType.equals(SM_SLEEP_DIALOG)) {
            dialogBackground.setBackground(getResources().getDrawable(R.drawable.sm_dialog_bg_sleep));
            tvContent.setText(getResources().getString(R.string.sm_dialog_content_sleep_time));
            tvPlayNow.setText(getResources().getString(R.string.sm_dialog_btn_text_sleep_time));
        }
        // Closes without starting playback.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        btnPlayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends SLEEP_PLAY whichever dialog type is showing, then closes the dialog.
                BgmUtils.startAudioListenService(SMCommonDialogActivity.this, "SLEEP_PLAY");
                finish();
            }
        });
        
    }
}
