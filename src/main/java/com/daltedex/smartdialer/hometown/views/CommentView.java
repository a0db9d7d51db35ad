/*
 * Builds its own row in code: a weighted EditText and a send label. setCommentInfo must be called
 * before sending. Its CommentBean decides the target: a null comment id means the post itself;
 * otherwise the comment is a reply, and the hint names the author. A tap on send passes four
 * checks in order: bound, logged in, non-blank text and complete profile. It then hands the post
 * id, comment id, text and source type to HometownTweetManager, clears the input and hides the
 * keyboard.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.hometown.module.CommentBean;

/** The comment input bar of a post: comments on the post, or replies to the comment it is aimed at. */
public class CommentView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "CommentView";
    private final EditText mInput;
    private CommentBean mCommentBean;
    private int mSourceType;

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mInput = new EditText(context);
        mInput.setTextSize(14);
        mInput.setHint("说点什么...");
        // A width of 0 with weight 1 lets the input take all the space the send label leaves.
        addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView send = new TextView(context);
        send.setText("发送");
        send.setTextColor(Color.parseColor("#03A9F4"));
        // The padding is in raw pixels, not dp, so its visible size varies with screen density.
        send.setPadding(24, 16, 24, 16);
        send.setOnClickListener(this);
        addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCommentInfo(CommentBean commentBean, int sourceType) {
        mCommentBean = commentBean;
        mSourceType = sourceType;
        // The hint is reset on each call, so rebinding from a reply back to the post restores the
        // default hint.
        mInput.setHint(commentBean.mCommentId == null ? "说点什么..." : "回复 " + commentBean.mCommentName + "：");
    }

    public void doShowKeyboard() {
        // showSoftInput acts on the focused view, so focus is requested first.
        mInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInput, 0);
    }

    public void doHideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input's window token; when the view is not attached the token is null and
        // nothing is hidden.
        imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        mInput.clearFocus();
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until setCommentInfo has been called.
        if (mCommentBean == null) {
            return;
        }
        if (!AccountUtil.isLogged()) {
            AccountUtil.login(TPApplication.getAppContext(), TAG);
            return;
        }
        // The trimmed text is what gets sent, so whitespace-only input counts as empty.
        String text = mInput.getText().toString().trim();
        if (text.isEmpty()) {
            ToastUtil.showMessage(getContext(), "不能发送空白评论！");
            return;
        }
        // The profile check comes after the text check, so a blank comment is reported as blank
        // first.
        if (HometownTweetManager.getInst().needCompleteProfile()) {
            HometownTweetManager.getInst().showDialog(getContext(), "完善资料后才能评论");
            return;
        }
        // The input is cleared right after the hand-off, whatever the later result of the send.
        HometownTweetManager.getInst().publishTweetComment(getContext(), mCommentBean.mTweetId, mCommentBean.mCommentId, text, mSourceType);
        mInput.setText("");
        doHideKeyboard();
    }
}
