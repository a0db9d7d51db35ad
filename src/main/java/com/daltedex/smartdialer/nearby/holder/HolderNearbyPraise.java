/*
 * Binds the row that summarizes received praise. It shows the count text and up to three avatars
 * from the module's user list. A tap anywhere on the container opens NearbyLikeNewActivity and
 * records a statistics event.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.view.View;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.andes.ui.widgets.PraiseLayout;
import com.daltedex.andes.utils.ResUtils;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.nearby.NearbyLikeNewActivity;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.usage.StatRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HolderNearbyPraise extends HolderBase<NearbyModule> implements View.OnClickListener {

    private final PraiseLayout mPraiseLayout;
    private final TextView mText;

    public HolderNearbyPraise(View itemView) {
        super(itemView);
        itemView.findViewById(R.id.holder_nearby_praise_container).setOnClickListener(this);
        mPraiseLayout = (PraiseLayout) itemView.findViewById(R.id.holder_nearby_praise_layout);
        mText = (TextView) itemView.findViewById(R.id.holder_nearby_praise_text);
        ((TextView) itemView.findViewById(R.id.holder_nearby_praise_arrow)).setTypeface(TouchPalTypeface.ICON1_V6);
    }

    @Override
    public void bindHolder(NearbyModule module) {
        super.bindHolder(module);

        TLog.i(TAG, "module = [%s]", module);
        // A null module or a null user list returns early, leaving the text and avatars from the
        // last bind.
        if (module == null || module.userList == null) {
            return;
        }

        mText.setText(ResUtils.getString(R.string.nearby_receive_flower, module.praiseCount));

        List<String> imgUrls = new ArrayList<>();
        // Takes at most the first three avatars in list order. For example, five users A to E give
        // [A, B, C], and one user gives [A].
        for (int i = 0; i < 3; i++) {
            if (i < module.userList.size()) {
                imgUrls.add(module.userList.get(i).avatar);
            } else {
                break;
            }
        }

        // Reversal hands PraiseLayout the avatars last-first, so [A, B, C] becomes [C, B, A].
        Collections.reverse(imgUrls);
        mPraiseLayout.bind(imgUrls);
    }

    @Override
    public void onClick(View v) {
        v.getContext().startActivity(NearbyLikeNewActivity.getStartIntent());
        StatRecorder.record("path_nearby_person", "nearby_person_behaviour", v.getContext().getString(R.string.nearby_click_module_praise));
    }
}
