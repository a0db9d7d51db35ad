/*
 * Drives an outer vertical list with two row layouts, chosen through MultiItemTypeSupport: a title
 * row and a horizontal strip row. A title row's icon passes the model at the next position to
 * OnMoreClick, so each title is expected to sit directly before its strip in the data list. A
 * strip row holds a nested RecyclerView that gets a VerInorAdapter once per view and is refilled
 * on every bind with at most show_nums entries. The sub-item listener is copied into an inner
 * adapter only when that adapter is created, so it should be set before strips are first bound.
 */
package com.daltedex.deepsleep.xrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.ImageView;

import com.daltedex.deepsleep.bean.PlayerListBean;
import com.daltedex.deepsleep.utils.LanguageUtil;
import com.daltedex.deepsleep.xrecyclerview.listener.MultiItemTypeSupport;
import com.daltedex.deepsleep.xrecyclerview.models.OffsetBean;
import com.daltedex.deepsleep.xrecyclerview.models.VerticalModel;
import com.daltedex.module_deepsleep.R;

import java.util.ArrayList;
import java.util.List;

public class VerticalAdapter extends CommonAdapter<VerticalModel> {
    private OnMoreClick mOnMoreClick;
    /**
     * One pool is shared by every inner strip, so item views recycled in one strip can be reused
     * by another.
     */
    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    private VerInorAdapter.OnVerInorItemClick mInorItemClick;

    public VerticalAdapter(Context context, List<VerticalModel> datas, MultiItemTypeSupport<VerticalModel> support) {
        super(context, datas, support);
    }

    @Override
    public void convert(final int position, CommonHolder holder, final VerticalModel bean) {
        // mLayoutId tells which of the two row layouts this holder was inflated from.
        if (holder.mLayoutId == R.layout.layout_vertical_title_view) {
            String verTitle = bean.title;
            holder.setText(R.id.tv_vertical_title, LanguageUtil.getTitleTranslate(verTitle));
            ImageView iv = (ImageView) holder.getConvertView().findViewById(R.id.vertical_right_icon);
            View.OnClickListener clickListener = v -> {
                if (mOnMoreClick != null) {
                    // The position is captured at bind time, and the model one slot below it is
                    // taken to be this title's strip.
                    mOnMoreClick.click((mDatas.get(position + 1)));
                }
            };
            iv.setOnClickListener(clickListener);

        } else if (holder.mLayoutId == R.layout.layout_horizon_list_view) {
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.horizon_recycler_view);
            loadInor(recyclerView, bean, position);
        }
    }

    private void loadInor(final RecyclerView recyclerView, final VerticalModel bean, int position) {
        recyclerView.setTag(bean);
        VerInorAdapter sleepAdapter = (VerInorAdapter) recyclerView.getAdapter();
        // A null adapter means the view is new. A recycled strip keeps its adapter, layout manager
        // and pool and only has its data replaced.
        if (sleepAdapter == null) {
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            // Six items are prefetched when the strip scrolls into view.
            manager.setInitialPrefetchItemCount(6);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            sleepAdapter = new VerInorAdapter(mContext, new ArrayList<>(), R.layout.adapter_music_horizon_item, bean.title);
            if (mInorItemClick != null ) {
                sleepAdapter.setOnVerInorItemClick(mInorItemClick);
            }
            recyclerView.setRecycledViewPool(viewPool);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(manager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(sleepAdapter);
        }
        sleepAdapter.setUpPos(position);
        // A recycled strip may now show another category, with its own placeholder.
        sleepAdapter.setType(bean.title);
        List<PlayerListBean.MusicsBean> datas = bean.datas;
        int datasize = datas.size();
        // Caps the count at show_nums. For example, show_nums 4 with 10 entries shows 4, and
        // show_nums 4 with 2 entries shows 2.
        int itemsize = bean.show_nums < datasize ? bean.show_nums : datasize;
        // subList gives a view backed by bean.datas rather than a separate list.
        sleepAdapter.setDatas(datas.subList(0, itemsize));
        // A full refresh is used because the whole list may now belong to another category.
        sleepAdapter.notifyDataSetChanged();

       // Runs after the new data is in place, so the scroll applies to the items just set.
       OffsetBean.scrollToPositionWithOffset(recyclerView);

    }

    public interface OnMoreClick {
        void click(VerticalModel model);
    }

    public void setOnMoreClick(OnMoreClick click) {
        mOnMoreClick = click;
    }

    /**
     * Only inner adapters created after this call receive the listener.
     */
    public void setSubItemClick(VerInorAdapter.OnVerInorItemClick click) {
        mInorItemClick = click;
    }
}
