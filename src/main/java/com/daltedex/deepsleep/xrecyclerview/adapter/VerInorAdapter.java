/*
 * Binds one music entry per row of a horizontal strip. Ad entries have their content block hidden
 * and binding stops there. Other entries get a rounded thumbnail, a placeholder chosen by the
 * current type, and the title. The type comes from the constructor or setType and must be set
 * before rows are bound for the right placeholder to apply. Taps on the row's background image go
 * to the listener from setOnVerInorItemClick, which is read at tap time, so a listener set later
 * still takes effect.
 */
package com.daltedex.deepsleep.xrecyclerview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.utils.AccountHelper;
import com.daltedex.deepsleep.utils.GlideRoundTransform;
import com.daltedex.deepsleep.utils.PlaceHoldPic;
import com.daltedex.module_deepsleep.R;

import java.util.List;

public class VerInorAdapter extends CommonAdapter<PlayerListBean.MusicsBean> {
    private OnVerInorItemClick mOnVerInorItemClick;
    private String type;

    private int upPos;

    public void setUpPos(int pos){
        upPos = pos;
    }

    public void setType(String type){
        this.type = type;
    }

    public VerInorAdapter(Context context, List<PlayerListBean.MusicsBean> datas, int layoutId, String type) {
        super(context, datas, layoutId);
        this.type = type;
    }

    @Override
    public void convert(int position, CommonHolder holder, final PlayerListBean.MusicsBean bean) {
        final boolean currentAccountVip = AccountHelper.isCurrentAccountVip();
        final View contentView = holder.getConvertView();

        // 广告处理
        if (bean.isAd()) {
            // An ad row returns here, so none of the binding below runs for it.
            contentView.findViewById(R.id.ll_content).setVisibility(View.GONE);
            return;
        } else {
            // A non-ad row forces the whole item view visible and wrap-content sized before
            // anything else is bound.
            setViewVisible(holder.itemView,true);
        }

        LinearLayout first_space = (LinearLayout) contentView.findViewById(R.id.first_space);
        // Only position 0 shows the leading spacer. Every other position hides it explicitly,
        // because a recycled view may come from position 0.
        if(position == 0){
            first_space.setVisibility(View.VISIBLE);
        }else {
            first_space.setVisibility(View.GONE);
        }

        // A recycled view last bound to an ad still has this block GONE, so it is shown again
        // here.
        contentView.findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
        TextView textView = (TextView) contentView.findViewById(R.id.music_item_tv_content);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.music_item_bg);

        String thumb_url = bean.getThumb_url();
        // The placeholder is looked up by type in PlaceHoldPic's map, and the images are drawn
        // with a corner radius of 10.
        Glide.with(mContext).load(thumb_url)
                .placeholder(PlaceHoldPic.getMap().get(type))
                .transform(new GlideRoundTransform(mContext, 10))
                .into(imageView);
        textView.setText(bean.getTitle());
        ImageView backgroundView = (ImageView) holder.getConvertView().findViewById(R.id.background);
        // The lambda captures this row's bean, and each rebind replaces the listener, so a tap
        // always reports the entry currently shown.
        View.OnClickListener listener = v -> {
            if (mOnVerInorItemClick != null) {
                mOnVerInorItemClick.onItemClick(bean);
            }
        };
        backgroundView.setOnClickListener(listener);
    }

    /**
     * 设置View是否可见
     */
    public void setViewVisible(View view, boolean visible) {
        // The existing params object is changed in place. The view must therefore already have
        // layout params, or this call fails.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (visible) {
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;

            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;
        }
    }

    public interface OnVerInorItemClick {
        void onItemClick(PlayerListBean.MusicsBean bean);
    }

    public void setOnVerInorItemClick(OnVerInorItemClick click) {
        mOnVerInorItemClick = click;
    }

}
