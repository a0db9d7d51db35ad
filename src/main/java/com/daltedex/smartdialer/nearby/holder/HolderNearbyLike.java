/*
 * Binds one praise row from a LikePerson, with the adapter and the own-list flag passed as
 * bindHolder's two extras. Tapping the praise-back button sends a praise and has the adapter
 * redraw the row. Tapping anywhere else opens the person's profile.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.view.View;
import android.widget.TextView;

import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.smartdialer.nearby.NearbyLikeNewsAdapter;
import com.daltedex.smartdialer.nearby.NearbyManager;
import com.daltedex.smartdialer.retrofit.model.nearby.LikePerson;
import com.tordabex.matrix_sleep.R;

/** One praise: who gave it and when; in my own list I can praise them back once. */
public class HolderNearbyLike extends HolderBase<LikePerson> implements View.OnClickListener {
    private final ContactPhotoView mAvatar;
    private final TextView mNickName;
    private final TextView mTime;
    private final TextView mPraiseBack;
    private LikePerson mPerson;
    private NearbyLikeNewsAdapter mAdapter;

    public HolderNearbyLike(View itemView) {
        super(itemView);
        mAvatar = (ContactPhotoView) itemView.findViewById(R.id.holder_nearby_like_avatar);
        mNickName = (TextView) itemView.findViewById(R.id.holder_nearby_like_nickname);
        mTime = (TextView) itemView.findViewById(R.id.holder_nearby_like_time);
        mPraiseBack = (TextView) itemView.findViewById(R.id.holder_nearby_like_praise_back);
        itemView.setOnClickListener(this);
        mPraiseBack.setOnClickListener(this);
    }

    @Override
    public void bindHolder(LikePerson person, Object adapter, Object isSelf) {
        mPerson = person;
        mAdapter = (NearbyLikeNewsAdapter) adapter;
        mAvatar.setImage(person.avatar);
        mNickName.setText(person.nickName);
        mTime.setText(person.praiseTime);
        mPraiseBack.setVisibility((Boolean) isSelf ? View.VISIBLE : View.GONE);
        // canBePraise 1 enables the button with its praise-back text; any other value disables it
        // and shows the praised text, so each person can be praised back once.
        mPraiseBack.setEnabled(person.canBePraise == 1);
        mPraiseBack.setText(person.canBePraise == 1 ? R.string.nearby_praise_back : R.string.nearby_praised_back);
    }

    @Override
    public void onClick(View v) {
        if (v == mPraiseBack) {
            // The flag is cleared before the adapter update so the redrawn row comes out disabled,
            // which blocks a second tap.
            mPerson.canBePraise = 0;
            NearbyManager.getInst().praise(mPerson.userId);
            mAdapter.update(mPerson);
        } else {
            ProfileUtil.startProfileWithFrom(v.getContext(), mPerson.userId, 8);
        }
    }
}
