/*
 * Opens a chat screen for the user id in the intent, filling its header from the cached user meta
 * info and from a per-user source pref that ChatUtil writes.
 */
package com.daltedex.smartdialer.voiceavtor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.tordabex.matrix_sleep.R;

/**
 * Stand-in for the host app's chat screen, which is not part of this project: it only shows whom
 * the chat is with.
 */
public class ChatPanelActivity extends TPBaseAppCompatActivity {
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_FROM = "from";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_panel);
        // May be null when the extra is missing; it is then used as it is for the lookup, the pref
        // key and the nickname.
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        findViewById(R.id.chat_panel_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without cached info the header falls back to the raw user id and no avatar.
        UserMetaInfo info = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(userId);
        ((TextView) findViewById(R.id.chat_panel_nickname)).setText(info == null ? userId : info.userNickname);
        ((ContactPhotoView) findViewById(R.id.chat_panel_avatar)).setImage(info == null ? null : info.userAvatarPath);
        // Shows the source label only when the saved source is 5, the value saveUserSource stores
        // for nearby people; a user with nothing saved reads the default 0, which hides it.
        findViewById(R.id.chat_panel_source).setVisibility(
                PrefUtil.getKeyInt("chat_user_source_" + userId, 0) == 5 ? View.VISIBLE : View.GONE);
    }
}
