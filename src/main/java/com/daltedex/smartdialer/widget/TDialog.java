/*
 * Builds dialogs on one fixed frame layout: the constructor inflates the frame, finds the title,
 * container and two buttons, shows buttons by style and gives both a dismissing listener. The
 * overridden setContentView calls then replace only what is inside the container, so callers set
 * their body the usual way while the frame stays; getDefaultDialog fills that body with a message
 * layout.
 */
package com.daltedex.smartdialer.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;

/**
 * The app's dialog: a title, a content container and, by style, no button (0), one button
 * (positive, 1) or two buttons (negative and positive, 2). A button with no listener dismisses.
 */
public class TDialog extends Dialog {
    private final TextView mTitle;
    private final ViewGroup mContainer;
    private final TextView mPositiveBtn;
    private final TextView mNegativeBtn;

    public TDialog(Context context, int style) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Calls the superclass directly because the overridden setContentView inflates into
        // mContainer, which is still null here; this frame must be set first so the findViewById
        // calls below can find their views.
        super.setContentView(R.layout.dlg_standard);
        mTitle = (TextView) findViewById(R.id.dlg_title);
        mContainer = (ViewGroup) findViewById(R.id.dlg_container);
        mPositiveBtn = (TextView) findViewById(R.id.positiveBtn);
        mNegativeBtn = (TextView) findViewById(R.id.negativeBtn);
        // Any style below 1 hides both buttons and the button bar; any style above 2 acts as 2.
        mPositiveBtn.setVisibility(style >= 1 ? View.VISIBLE : View.GONE);
        mNegativeBtn.setVisibility(style >= 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.dlg_buttons).setVisibility(style >= 1 ? View.VISIBLE : View.GONE);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        // Setting a button's own listener later replaces this one, so that listener must call
        // dismiss itself if the dialog should close.
        mPositiveBtn.setOnClickListener(dismiss);
        mNegativeBtn.setOnClickListener(dismiss);
    }

    /** A dialog of the given style with a title and a message (in the TextView msg of its container). */
    public static TDialog getDefaultDialog(Context context, int style, String title, String message) {
        TDialog dialog = new TDialog(context, style);
        // Goes through the overridden setContentView, so the message layout lands inside the
        // container and msg is looked up there.
        dialog.setContentView(R.layout.dlg_standard_message);
        dialog.mTitle.setText(title);
        ((TextView) dialog.mContainer.findViewById(R.id.msg)).setText(message);
        return dialog;
    }

    public static TDialog getDefaultDialog(Context context, int style, int titleId, int messageId) {
        return getDefaultDialog(context, style, context.getString(titleId), context.getString(messageId));
    }

    /** Puts the layout into the container. */
    @Override
    public void setContentView(int layoutId) {
        // Only one body at a time: earlier container content is removed before the new layout is
        // inflated with attachToRoot true.
        mContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, mContainer, true);
    }

    @Override
    public void setContentView(View view) {
        mContainer.removeAllViews();
        mContainer.addView(view);
    }

    @Override
    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }

    public void setTitleVisible(boolean visible) {
        mTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getContainer() {
        return mContainer;
    }

    public void setPositiveBtnText(int textId) {
        mPositiveBtn.setText(textId);
    }

    public void setPositiveBtnText(CharSequence text) {
        mPositiveBtn.setText(text);
    }

    public void setNegativeBtnText(int textId) {
        mNegativeBtn.setText(textId);
    }

    public void setNegativeBtnText(CharSequence text) {
        mNegativeBtn.setText(text);
    }

    public void setPositiveBtnBackground(int drawableId) {
        mPositiveBtn.setBackgroundResource(drawableId);
    }

    public void setOnPositiveBtnClickListener(View.OnClickListener listener) {
        mPositiveBtn.setOnClickListener(listener);
    }

    public void setOnNegativeBtnClickListener(View.OnClickListener listener) {
        mNegativeBtn.setOnClickListener(listener);
    }
}
