package com.daltedex.smartdialer.voiceavtor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.retrofit.NearbyService;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.ChatMessage;
import com.tordabex.matrix_sleep.R;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** The chat with one user: who it is, our messages from the server, and a box to send more. */
public class ChatPanelActivity extends TPBaseAppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_FROM = "from";

    private String mUserId;
    private LinearLayout mMessages;
    private EditText mEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_panel);
        mUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        mMessages = (LinearLayout) findViewById(R.id.chat_panel_messages);
        mEdit = (EditText) findViewById(R.id.chat_panel_edit);
        findViewById(R.id.chat_panel_back).setOnClickListener(this);
        findViewById(R.id.chat_panel_send).setOnClickListener(this);
        UserMetaInfo info = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(mUserId);
        ((TextView) findViewById(R.id.chat_panel_nickname)).setText(info == null ? mUserId : info.userNickname);
        ((ContactPhotoView) findViewById(R.id.chat_panel_avatar)).setImage(info == null ? null : info.userAvatarPath);
        findViewById(R.id.chat_panel_source).setVisibility(
                PrefUtil.getKeyInt("chat_user_source_" + mUserId, 0) == 5 ? View.VISIBLE : View.GONE);
        NearbyService.Holder.get().fetchChat(NearbyService.Holder.token(), mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResponse<List<ChatMessage>>>() {
                    @Override
                    public void call(BaseResponse<List<ChatMessage>> response) {
                        if (response.resultCode == 2000 && response.result != null) {
                            for (ChatMessage message : response.result) {
                                addMessage(message.text, message.fromMe);
                            }
                        }
                    }
                }, mOnError);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_panel_back) {
            finish();
            return;
        }
        final String text = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        NearbyService.Holder.get().sendChat(NearbyService.Holder.token(), mUserId, text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResponse<Object>>() {
                    @Override
                    public void call(BaseResponse<Object> response) {
                        if (response.resultCode == 2000) {
                            addMessage(text, true);
                            mEdit.setText("");
                        }
                    }
                }, mOnError);
    }

    private void addMessage(String text, boolean fromMe) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setGravity(fromMe ? Gravity.END : Gravity.START);
        mMessages.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private final Action1<Throwable> mOnError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            TLog.e("ChatPanelActivity", "chat failed: " + throwable);
        }
    };
}
