/*
 * Rebuilds a row of ContactPhotoView children from a URL list on each bind, placing them at fixed
 * left offsets inside a FrameLayout.
 */
package com.daltedex.andes.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.smartdialer.utils.DimentionUtil;

import java.util.List;

/** Avatars overlapping from right to left: the first URL is drawn leftmost and below the others. */
public class PraiseLayout extends FrameLayout {
    private static final int AVATAR_DP = 28;
    private static final int STEP_DP = 18;

    public PraiseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(List<String> avatarUrls) {
        // Old avatars are removed so that rebinding does not stack rows.
        removeAllViews();
        int size = DimentionUtil.dp2px(AVATAR_DP);
        for (int i = 0; i < avatarUrls.size(); i++) {
            ContactPhotoView avatar = new ContactPhotoView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            // Avatars are 28dp wide but 18dp apart, so each overlaps the previous one by 10dp;
            // three avatars span 2×18+28 = 64dp.
            params.leftMargin = DimentionUtil.dp2px(STEP_DP) * i;
            addView(avatar, params);
            avatar.setImage(avatarUrls.get(i));
        }
    }
}
