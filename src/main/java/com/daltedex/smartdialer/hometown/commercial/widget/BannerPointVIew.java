/*
 * Draws a row of page-indicator dots for a banner inside a horizontal LinearLayout that is
 * inflated from a layout. Either updateData overload clears the row and adds one dot per page, all
 * using the normal dot drawable. setSelection then gives the chosen index the "current" drawable
 * and resets every other dot, so it has to run after updateData to highlight anything.
 */
package com.daltedex.smartdialer.hometown.commercial.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tordabex.matrix_sleep.R;
import com.daltedex.smartdialer.hometown.commercial.CommercialUtil;
import com.daltedex.smartdialer.utils.DimentionUtil;

import java.util.List;

public class BannerPointVIew extends RelativeLayout {
    private LinearLayout mAddLinearLayout;
    /**
     * Default dot size of 6 dp and a 1 dp margin on each side, so each dot takes up 8 dp of row
     * width.
     */
    private int mSize, mMargin;

    public BannerPointVIew(Context context) {
        super(context, null);
        initView();
    }

    public BannerPointVIew(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    public BannerPointVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor, so the child row always exists before any update call.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.banner_point_view_layout, this);
        mAddLinearLayout = (LinearLayout)findViewById(R.id.addLinearLayout);
        mSize = DimentionUtil.dp2px(6);
        mMargin = DimentionUtil.dp2px(1);
    }

    /**
     * Only the list's size matters; its elements are never read.
     */
    public void updateData(List data) {
        // An empty or null list only clears the existing dots.
        mAddLinearLayout.removeAllViews();
        if (CommercialUtil.isEmpty(data)) {
            return;
        }

        ImageView img;
        LinearLayout.LayoutParams layoutParams;

        // 只有一页时不显示指示点
        if (data.size() == 1) {
            return;
        }

        // For example, three pages give three 6 dp dots with 2 dp between neighbours, since the
        // left and right margins add up.
        for (int i = 0, count = data.size(); i < count; ++i) {
            layoutParams = new LinearLayout.LayoutParams(mSize, mSize);
            layoutParams.rightMargin = mMargin;
            layoutParams.leftMargin = mMargin;
            img = new ImageView(getContext());
            img.setLayoutParams(layoutParams);
            img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tl_index_banner_point_bac));
            mAddLinearLayout.addView(img);
        }
    }

    /**
     * Unlike the list overload, this one also draws a dot when count is 1, and a count of zero or
     * less just leaves the row empty.
     */
    public void updateData(int count, int size, int margin) {
        ImageView img;
        LinearLayout.LayoutParams layoutParams;
        mAddLinearLayout.removeAllViews();
        for (int i = 0; i < count; ++i) {
            layoutParams = new LinearLayout.LayoutParams(size, size);
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.rightMargin = margin;
            layoutParams.leftMargin = margin;
            img = new ImageView(getContext());
            img.setLayoutParams(layoutParams);
            img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.tl_index_banner_point_bac));
            mAddLinearLayout.addView(img);
        }
    }

    public void setSelection(int p) {
        // An index at or past the dot count leaves every dot unchanged, while a negative index
        // matches no dot and so resets them all to normal.
        if (p >= mAddLinearLayout.getChildCount())
            return ;
        // For example, with three dots and p = 1, dot 1 gets the "current" drawable and dots 0 and
        // 2 get the normal one.
        for (int i = 0; i < mAddLinearLayout.getChildCount(); ++i) {
            if (i != p) {
                ((ImageView)mAddLinearLayout.getChildAt(i)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.tl_index_banner_point_bac));
            } else {
                ((ImageView)mAddLinearLayout.getChildAt(i)).setImageDrawable(getContext().getResources().getDrawable(R.drawable.tl_index_banner_point_cur));
            }
        }
    }
}
