/*
 * Shows a centred row of fixed-width tab titles with one indicator bar along the bottom that
 * slides under the selected tab. setTabs rebuilds the titles, tags each with its index and selects
 * tab 0 without animation. Clicking a title first calls setCurrentTab with animation and then the
 * registered listener. setCurrentTab highlights the chosen title in bold and moves the indicator
 * to an x position computed from screen width, tab count and tab width. setTabColor is a separate
 * styling that makes every title and the indicator white.
 */
package com.daltedex.smartdialer.touchlife.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.andes.utils.ResUtils;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.ScreenSizeUtil;
import com.daltedex.walkietalkie.R;

public class DiscoverTabsView extends RelativeLayout {

    /**
     * These colours are read once, when the class is initialized, and kept in static fields for
     * all instances.
     */
    private static final int SELECTED_COLOR = SkinManager.getInst().getColor(R.color.navigation_classify_highlight_textcolor);
    private static final int UN_SELECTED_COLOR = SkinManager.getInst().getColor(R.color.navigation_classify_mormal_textcolor);
    private static final int INDICATOR_COLOR = SkinManager.getInst().getColor(R.color.navigation_classify_highlight_textcolor);

    /**
     * A field initializer runs after the superclass constructor, so getContext() already returns
     * the constructor's context here.
     */
    private LinearLayout mTabsContainer = new LinearLayout(getContext());
    private View mIndicator;

    /**
     * Pixel width of every tab. setTabs uses it for the tab layout and setCurrentTab uses it for
     * indicator positions, so both must use the same value.
     */
    private int mTabItemWidth;
    private OnTabsItemClickListener listener;

    public DiscoverTabsView(Context context) {
        this(context, null);
    }

    public DiscoverTabsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverTabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setGravity(Gravity.CENTER);

        // The row wraps its content and is centred in this layout. The indicator arithmetic in
        // setCurrentTab relies on the row sitting centred on the screen.
        LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        llp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(mTabsContainer, llp);

        mIndicator = new View(getContext());
        mIndicator.setBackgroundColor(INDICATOR_COLOR);
        mIndicator.setBackground(getResources().getDrawable(com.tordabex.matrix_sleep.R.drawable.shape_tab_bar_indicator));

        // The indicator's size and bottom margin come from dimensions, and its left edge is set
        // only by setCurrentTab.
        LayoutParams indicatorLp = new LayoutParams(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.discover_tab_indicator_width), DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.discover_tab_indicator_height));
        indicatorLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        indicatorLp.bottomMargin = DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.discover_tab_indicator_margin_bottom);
        addView(mIndicator, indicatorLp);
        mTabItemWidth = DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.discover_tab_title_width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * getChildAt returns null for an out-of-range position, so this returns null in that case and
     * also when the child is not a TextView.
     */
    public View getTab(int position) {
        View tabView = mTabsContainer.getChildAt(position);
        if (tabView instanceof TextView) {
            return tabView;
        }
        return null;
    }

    /**
     * A null array only clears the row. An empty array leaves no children, and the
     * setCurrentTab(0, false) call at the end then returns early because 0 is not below a count of
     * 0.
     */
    public void setTabs(String... tabItemArray) {
        mTabsContainer.removeAllViews();

        if (tabItemArray == null) {
            return;
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mTabItemWidth, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        for (int i = 0; i < tabItemArray.length; i++) {
            TabTitleView resultTabTitleView = new TabTitleView(getContext());
            // The click handler casts this tag back to Integer to learn its position, so the tag
            // must stay the tab index.
            resultTabTitleView.setTag(i);
            resultTabTitleView.mTitleView.setText(tabItemArray[i]);
            resultTabTitleView.mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            resultTabTitleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (Integer) view.getTag();
                    setCurrentTab(position, true);
                    if (listener != null) {
                        listener.onClick(view, position);
                    }
                }
            });


            mTabsContainer.addView(resultTabTitleView, lp);
        }

        // Selecting the first tab with a zero-length animation places the indicator under tab 0 at
        // once.
        setCurrentTab(0, false);
    }

    public int getTabItemWidth() {
        return mTabItemWidth;
    }

    /**
     * A position outside 0..count-1 is ignored, and nothing is restyled or moved.
     */
    public void setCurrentTab(int position, boolean needAnim) {
        int count = mTabsContainer.getChildCount();

        if (position < 0 || position >= count) {
            return;
        }

        for (int i = 0; i < count; i++) {
            // Each tab child is expected to contain a TextView with this id, which carries the
            // title.
            TextView titleView = (TextView) mTabsContainer.getChildAt(i).findViewById(qiu.niorgai.R.id.title);
            if (i == position) {
                titleView.setTextColor(SELECTED_COLOR);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                titleView.setTextColor(UN_SELECTED_COLOR);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

        int width = mTabItemWidth;
        int indicatorWidth = DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.discover_tab_indicator_width);
        int screenWidthDevide2 = ScreenSizeUtil.getScreenSize().widthPixels / 2;
        // pad is the screen x where the centred tab row starts. Example: screen 1080 px gives 540;
        // 4 tabs of 200 px give 540 - 400 = 140. With 3 tabs, 1.5 * 200 = 300 gives a pad of 240.
        int pad = (screenWidthDevide2 - (int) (count / 2f * width));
        // Centres the indicator within the chosen tab. Example: pad 140, tab width 200, indicator
        // 40, position 1 gives 140 + 200 + 80 = 420.
        int l = pad + position * width + (width - indicatorWidth) / 2;
        // The animator drives the indicator's "x" property to the target. A zero duration makes it
        // jump there when no animation is wanted.
        ObjectAnimator oa = ObjectAnimator.ofFloat(mIndicator, "x",
                l);
        if (needAnim) {
            oa.setDuration(200).start();
        } else {
            oa.setDuration(0).start();
        }

        if (mIndicator != null) {
            mIndicator.setBackgroundColor(INDICATOR_COLOR);
            mIndicator.setBackground(getResources().getDrawable(com.tordabex.matrix_sleep.R.drawable.shape_tab_bar_indicator));
        }
    }

    /**
     * Makes every title white, whether selected or not, so only the bold weight marks the chosen
     * tab. It also switches the indicator to the white drawable.
     */
    @Deprecated
    public void setTabColor(int position) {
        int count = mTabsContainer.getChildCount();
        if (position < 0 || position >= count) {
            return;
        }

        for (int i = 0; i < count; i++) {
            TextView titleView = (TextView) mTabsContainer.getChildAt(i).findViewById(qiu.niorgai.R.id.title);
            if (i == position) {
                titleView.setTextColor(ResUtils.getColor(com.tordabex.matrix_sleep.R.color.white));
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                titleView.setTextColor(ResUtils.getColor(com.tordabex.matrix_sleep.R.color.white));
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

        if (mIndicator != null) {
            mIndicator.setBackgroundColor(ResUtils.getColor(com.tordabex.matrix_sleep.R.color.white));
            mIndicator.setBackground(getResources().getDrawable(com.tordabex.matrix_sleep.R.drawable.shape_tab_bar_indicator_white));
        }
    }

    /**
     * The listener is called after the tab has already been selected inside this view.
     */
    public void setOnTabsItemClickListener(OnTabsItemClickListener l) {
        this.listener = l;
    }

    public interface OnTabsItemClickListener {
        void onClick(View view, int position);
    }
}
