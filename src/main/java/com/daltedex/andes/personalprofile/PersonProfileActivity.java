/*
 * Looks up the id passed as EXTRA_USER_ID in UserMetaInfoManager's preference cache and fills the
 * nickname, id and avatar views from it, with Glide loading the avatar.
 */
package com.daltedex.andes.personalprofile;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.smartdialer.TPBaseActivity;
import com.tordabex.matrix_sleep.R;

/** A user's profile: avatar, nickname and id, as the chat backend gave them. */
public class PersonProfileActivity extends TPBaseActivity {
    /**
     * ProfileUtil puts the user id under this key.
     */
    public static final String EXTRA_USER_ID = "extra_user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_person_profile);
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        UserMetaInfo info = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(userId);
        TextView nickname = (TextView) findViewById(R.id.profile_nickname);
        // Missing info and an empty nickname both fall back to the placeholder string.
        if (info != null && !TextUtils.isEmpty(info.userNickname)) {
            nickname.setText(info.userNickname);
        } else {
            nickname.setText(R.string.person_profile_setting_no_nickname);
        }
        ((TextView) findViewById(R.id.profile_user_id)).setText("ID: " + userId);
        // Without an avatar path, the avatar view keeps whatever the layout gives it.
        if (info != null && !TextUtils.isEmpty(info.userAvatarPath)) {
            Glide.with(this).load(info.userAvatarPath).into((ImageView) findViewById(R.id.profile_avatar));
        }
    }
}
