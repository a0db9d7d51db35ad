/*
 * Shows a draggable floating panel above other apps that carries one step of the dual SIM adapter
 * instructions. The constructor builds one set of window params, and each shown panel reuses them.
 * Because dragging writes into the same params, a panel shown later opens where the last one was
 * left.
 */
package com.daltedex.smartdialer.telephony.plugin;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.model.ModelManager;

public class DualSimCardAdapterGuide {
    private View mRootView = null;
    private WindowManager mWM = null;
    private WindowManager.LayoutParams mParams = null;

    public DualSimCardAdapterGuide() {
        mWM = (WindowManager) ModelManager.getContext().getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        mParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        mParams.x = 0;
        int screenHeight = ModelManager.getContext().getResources().getDisplayMetrics().heightPixels;
        // Uses the stored offset if present, else a third of the screen height: 640 px down on a
        // 1920-pixel screen.
        mParams.y = PrefUtil.getKeyInt("oncalllocdisplay_toast_offset_y_v2", screenHeight / 3);
        mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mParams.format = PixelFormat.RGBA_8888;
    }

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        // Finger position inside the panel at ACTION_DOWN, so the panel keeps that spot under the
        // finger while dragging.
        private float mPreY = 0f;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPreY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    float y = event.getRawY() - 37; // fixed vertical offset
                    // Example: rawY 500 with mPreY 20 puts the panel top at 500 - 37 - 20 = 443.
                    // Errors such as a detached view are ignored.
                    mParams.y = (int) (y - mPreY);
                    mWM.updateViewLayout(v, mParams);
                } catch (NullPointerException ignored) {
                } catch (IllegalArgumentException ignored) {
                }
                break;
            default:
                break;
            }
            return true;
        }
    };

    /**
     * Removes any panel already shown, so at most one stays on screen; steps 1 and 2 set their
     * summary, and other values keep the layout's text.
     */
    public void showGuideView(int step) {
        if (mRootView != null) {
            try {
                mWM.removeView(mRootView);
            } catch (RuntimeException ignore) {

            }
        }
        mRootView = View.inflate(ModelManager.getContext(), R.layout.scr_dualsimcardadapter_guide, null);
        TextView guide = (TextView) mRootView.findViewById(com.daltedex.permission.R.id.main);
        if (step == 1) {
            guide.setText(R.string.dualsim_adapter_step1_summary);
        } else if (step == 2) {
            guide.setText(R.string.dualsim_adapter_step2_summary);
        }

        int dip10 = (int) (10 * ModelManager.getContext().getResources().getDisplayMetrics().density);
        mRootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeGuideView();
            }
        });
        mRootView.setPadding(dip10, dip10, dip10, dip10);
        mRootView.setOnTouchListener(mTouchListener);
        mWM.addView(mRootView, mParams);
    }

    public void nextGuideView() {
        // Step -1 sets no summary, so the hang-up text written next is the only one.
        showGuideView(-1);
        TextView guide = (TextView) mRootView.findViewById(com.daltedex.permission.R.id.main);
        guide.setText(R.string.dualsim_adapter_step3_hangup);
    }

    public void closeGuideView() {
        if (mRootView != null) {
            try {
                mWM.removeView(mRootView);
            } catch (RuntimeException ignore) {
            }
            // Clearing the reference keeps the next showGuideView from removing it again.
            mRootView = null;
        }
    }
}
