/*
 * Shows a borderless, untouchable popup with a "+1" text above an anchor, colours the text by
 * praise kind, then slides it up while fading it and dismisses the popup when that animation ends.
 */
package com.daltedex.smartdialer.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.smartdialer.utils.DimentionUtil;
import com.tordabex.matrix_sleep.R;

/** A "+1" flower that floats up from the praise button and fades. */
public class PraiseView extends PopupWindow {
    public enum PraiseKind {
        Nearby, Others
    }

    private final TextView mText;

    public PraiseView(Context context) {
        super(context);
        mText = new TextView(context);
        mText.setText("+1");
        mText.setTextSize(16);
        setContentView(mText);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(null);
        setTouchable(false);
    }

    public void show(View anchor, PraiseKind kind) {
        // Nearby praise uses the pink colour from the permission module's resources; Others uses
        // white.
        mText.setTextColor(anchor.getResources().getColor(kind == PraiseKind.Nearby
                ? com.daltedex.permission.R.color.pink_400 : R.color.white));
        // showAsDropDown places the popup below the anchor; a y offset of minus the anchor height
        // minus 20 dp lifts it so its top starts 20 dp above the anchor's top.
        showAsDropDown(anchor, 0, -anchor.getHeight() - DimentionUtil.dp2px(20));
        mText.animate().translationY(-DimentionUtil.dp2px(30)).alpha(0f).setDuration(800)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Checked because the popup may already have been dismissed before the 800
                        // ms animation finishes.
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                });
    }
}
