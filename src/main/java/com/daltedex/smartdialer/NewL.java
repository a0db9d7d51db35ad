/*
 * Builds several view trees in code instead of inflating resources: each public static factory
 * takes a Context, creates every view, gives it layout params of its parent's type, an id and skin
 * colors or drawables, and returns the root. Sizes in dp become pixels by multiplying by the
 * display density and truncating. After a view's children are attached, the private helper runs
 * that view's onFinishInflate hook, so leaves come before their containers and the root comes
 * last, the post-order a layout inflater follows. The factories share no state except the cached
 * reflective Method, and callers may invoke them in any order.
 */
package com.daltedex.smartdialer;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.R;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.daltedex.andes.tools.uitools.ProfilePhotoView;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.hometown.views.VideoTaskView;
import com.daltedex.smartdialer.touchlife.view.DiscoverTabsView;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.photo.CircularPhotoView;
import com.daltedex.smartdialer.v6.MessageBadgeView;
import com.daltedex.smartdialer.v6.TPDTabButton;
import com.daltedex.smartdialer.websearch.WebSearchViewPager;
import com.daltedex.smartdialer.widget.CustomCheckedTextView;
import com.daltedex.smartdialer.widget.ListCheckItem;
import com.daltedex.smartdialer.widget.RefreshButton;

import java.lang.reflect.Method;

/**
 * Holds only static factories. Each call creates fresh views, so two calls never share a view, and
 * each returned root can be added to only one parent.
 */
public class NewL {
    /**
     * Set by the helper on first use and reused afterwards. If getDeclaredMethod throws, the field
     * stays null and the lookup is tried again on the next call.
     */
    private static Method sOnFinishInflate;

    // Calls the protected View#onFinishInflate reflectively, as XML inflation would.
    private static void onFinishInflate(View view) {
        // Any failure is caught and printed, whether it happens in the lookup or inside the hook,
        // which reaches here wrapped in an InvocationTargetException. The view then stays in its
        // tree without the hook having run, and the calling factory carries on building.
        try {
            if (sOnFinishInflate == null) {
                // getDeclaredMethod on View.class finds View's own declaration, so the lookup
                // works for every view type passed in, including custom subclasses.
                sOnFinishInflate = View.class.getDeclaredMethod("onFinishInflate");
                // Lifts the protected access check. The flag stays set on the cached Method, so
                // later calls skip this step.
                sOnFinishInflate.setAccessible(true);
            }
            // Method.invoke dispatches virtually, so an override in a subclass is the one that
            // runs, for example one in a custom container or list row created below.
            sOnFinishInflate.invoke(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a full-size RelativeLayout with a top bar, a hint box, a bottom-right container of
     * images and one more bottom-right image. Every child that shows content starts GONE itself or
     * sits inside a GONE parent. The tree therefore shows nothing until a caller finds parts by
     * their ids and changes their visibility.
     */
    public static View getActivityFindNewsList2(Context context) {
        // Every drawable and color in this tree is fetched through this one instance.
        final SkinManager sm = SkinManager.getInst();

        // Pixels per dp. Each (int)(n * density) below truncates toward zero: 44dp at density
        // 2.625 is 115.5, stored as 115px.
        float density = context.getResources().getDisplayMetrics().density;

        RelativeLayout relativelayout1 = new RelativeLayout(context);
        // The root only carries generic margin params; the parent it is later added to adapts them.
        relativelayout1.setLayoutParams(new ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT));
        relativelayout1.setId(R.id.container);

        RelativeLayout relativelayout2 = new RelativeLayout(context);
        // The bar spans the root's width at a fixed 44dp height, which is 132px at density 3, and
        // is pinned to the root's top.
        RelativeLayout.LayoutParams relative_para = new RelativeLayout.LayoutParams(MATCH_PARENT, (int) (44 * density));
        // Anchor rules such as RIGHT_OF take a sibling view id instead of RelativeLayout.TRUE.
        relative_para.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        relativelayout2.setLayoutParams(relative_para);
        relativelayout2.setId(com.tordabex.matrix_sleep.R.id.reward_bar);
        // Starts GONE, so the 44dp bar takes no space until shown.
        relativelayout2.setVisibility(View.GONE);
        relativelayout2.setGravity(Gravity.CENTER_VERTICAL);

        relativelayout1.addView(relativelayout2);

        ImageView imageView = new ImageView(context);
        // A 24dp square icon, 72px at density 3, centered vertically in the 44dp bar.
        RelativeLayout.LayoutParams relative_para2 = new RelativeLayout.LayoutParams((int) (24 * density), (int) (24 * density));
        // ALIGN_PARENT_LEFT makes the 16dp left margin count from the bar's left edge.
        relative_para2.setMargins((int) (16 * density), 0, 0, 0);
        relative_para2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        relative_para2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        imageView.setLayoutParams(relative_para2);
        imageView.setId(com.tordabex.matrix_sleep.R.id.news_reward_icon);
        imageView.setImageDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.icon_lockscreen_guide_redpacket));

        relativelayout2.addView(imageView);

        // Each leaf gets its hook right after it joins its parent. A container's hook waits until
        // all of its children are in.
        onFinishInflate(imageView);

        TextView textView = new TextView(context);
        // The text fills the bar's height, so its CENTER_VERTICAL gravity centers the line within
        // the 44dp. It runs from 8dp right of the icon to the bar's right edge, passing beneath
        // the close view, which is added later and so is drawn over it.
        RelativeLayout.LayoutParams relative_para3 = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        relative_para3.setMargins((int) (8 * density), 0, 0, 0);
        // RIGHT_OF is resolved by id among this bar's children, so the icon must keep
        // news_reward_icon as its id for the rule to apply.
        relative_para3.addRule(RelativeLayout.RIGHT_OF, com.tordabex.matrix_sleep.R.id.news_reward_icon);
        textView.setLayoutParams(relative_para3);
        textView.setId(com.tordabex.matrix_sleep.R.id.news_reward_text);
        textView.setTextColor(sm.getColor(com.daltedex.feedsnews.R.color.orange_red_300));
        // The unit is pixels, because the size is already in pixels. For example, 14dp at
        // density 3 gives 42px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (14 * density));
        textView.setGravity(Gravity.CENTER_VERTICAL);

        relativelayout2.addView(textView);

        onFinishInflate(textView);

        TextView textView2 = new TextView(context);
        // The close view is a 44dp square at the bar's right edge. Centered vertically in a bar of
        // the same height, it covers the bar's full height.
        RelativeLayout.LayoutParams relative_para4 = new RelativeLayout.LayoutParams((int) (44 * density), (int) (44 * density));
        relative_para4.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        relative_para4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        textView2.setLayoutParams(relative_para4);
        textView2.setId(com.tordabex.matrix_sleep.R.id.news_redpacket_close);
        textView2.setTextColor(sm.getColor(com.daltedex.feedsnews.R.color.orange_red_300));
        // The dimension value is applied as pixels, as with the other text sizes here that come
        // from resources.
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.basic_text_size_24));
        textView2.setGravity(Gravity.CENTER);

        relativelayout2.addView(textView2);

        onFinishInflate(textView2);

        // The bar's hook runs only after its icon, text and close view are attached, so an
        // override that looks them up by id would find them.
        onFinishInflate(relativelayout2);

        RelativeLayout relativelayout = new RelativeLayout(context);
        // A 100dp square box, 300px at density 3.
        RelativeLayout.LayoutParams relative_para5 = new RelativeLayout.LayoutParams((int) (100 * density), (int) (100 * density));
        // ABOVE names the red-packet container, which is added further down. RelativeLayout
        // resolves these rules when it measures, so add order does not matter as long as both
        // views share this parent. The box's bottom edge then rests on the container's top edge,
        // and both are right-aligned.
        relative_para5.addRule(RelativeLayout.ABOVE, com.tordabex.matrix_sleep.R.id.red_packet_container);
        relative_para5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        relativelayout.setLayoutParams(relative_para5);
        relativelayout.setId(com.tordabex.matrix_sleep.R.id.rLay_lock_screen_hint);
        // Hidden together with everything added inside it.
        relativelayout.setVisibility(View.GONE);

        relativelayout1.addView(relativelayout);

        ImageView imageView2 = new ImageView(context);
        // A 90dp image inside the 100dp box, 270px in a 300px box at density 3.
        RelativeLayout.LayoutParams relative_para6 = new RelativeLayout.LayoutParams((int) (90 * density), (int) (90 * density));
        relative_para6.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        relative_para6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        relative_para6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        imageView2.setLayoutParams(relative_para6);
        imageView2.setId(com.tordabex.matrix_sleep.R.id.btn_lock_screen_hint);
        imageView2.setImageDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.lock_screen_hint_button));

        relativelayout.addView(imageView2);

        onFinishInflate(imageView2);

        LinearLayout linearlayout = new LinearLayout(context);
        // The row has no alignment rules, so it is placed from the box's top-left corner, and its
        // 38dp top margin moves it down from there.
        RelativeLayout.LayoutParams relative_para7 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relative_para7.setMargins(0, (int) (38 * density), (int) (26 * density), 0);
        linearlayout.setLayoutParams(relative_para7);
        // A horizontal LinearLayout aligns its children on their text baselines by default, so the
        // small symbol sits on the same baseline as the larger number instead of at the top.
        linearlayout.setOrientation(LinearLayout.HORIZONTAL);

        relativelayout.addView(linearlayout);

        TextView textView3 = new TextView(context);
        textView3.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        textView3.setId(com.tordabex.matrix_sleep.R.id.txt_dlg_lockscreen_hint_percent);
        textView3.setTextColor(0xFFF92400);
        textView3.setText("90");
        // At density 2 the number is 48px tall and the symbol below is 20px.
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * density));

        linearlayout.addView(textView3);

        onFinishInflate(textView3);

        TextView textView4 = new TextView(context);
        textView4.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        textView4.setId(com.tordabex.matrix_sleep.R.id.txt_dlg_lockscreen_hint_symbol);
        textView4.setTextColor(0xFFFC541D);
        textView4.setText("%");
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (10 * density));

        linearlayout.addView(textView4);

        onFinishInflate(textView4);

        onFinishInflate(linearlayout);

        // The hint box's hook runs after its image and the whole number row, including the row's
        // own hook.
        onFinishInflate(relativelayout);

        RelativeLayout relativelayout3 = new RelativeLayout(context);
        // Width comes from a dimension resource. Height wraps the children that are not GONE.
        // ALIGN_PARENT_BOTTOM with the 104dp bottom margin lifts the container's bottom edge 104dp
        // above the root's bottom.
        RelativeLayout.LayoutParams relative_para8 = new RelativeLayout.LayoutParams(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.feeds_red_packet_animation_width), WRAP_CONTENT);
        relative_para8.setMargins(0, 0, 0, (int) (104 * density));
        relative_para8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        relative_para8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        relativelayout3.setLayoutParams(relative_para8);
        relativelayout3.setId(com.tordabex.matrix_sleep.R.id.red_packet_container);
        // The 8dp right padding narrows the area in which children center, so horizontally
        // centered children sit 4dp left of the container's middle.
        relativelayout3.setPadding(0, 0, (int) (8 * density), 0);

        relativelayout1.addView(relativelayout3);

        RelativeLayout relativelayout4 = new RelativeLayout(context);
        RelativeLayout.LayoutParams relative_para9 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // Centered horizontally. With no vertical rule it sits at the container's top.
        relative_para9.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        relativelayout4.setLayoutParams(relative_para9);
        relativelayout4.setId(com.tordabex.matrix_sleep.R.id.red_packet_countdown_container);
        // Starts GONE with its background and countdown text.
        relativelayout4.setVisibility(View.GONE);

        relativelayout3.addView(relativelayout4);

        ImageView imageView3 = new ImageView(context);
        // A fixed 64dp by 22dp background, 192px by 66px at density 3.
        RelativeLayout.LayoutParams relative_para10 = new RelativeLayout.LayoutParams((int) (64 * density), (int) (22 * density));
        relative_para10.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        imageView3.setLayoutParams(relative_para10);
        imageView3.setId(com.tordabex.matrix_sleep.R.id.red_packet_rectangle_2);
        imageView3.setImageDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.redpacket_countdown_background));
        // CENTER_INSIDE keeps the drawable's aspect ratio and scales it down only when it is
        // larger than the box, never up.
        imageView3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        relativelayout4.addView(imageView3);

        onFinishInflate(imageView3);

        TextView textView5 = new TextView(context);
        RelativeLayout.LayoutParams relative_para11 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // ALIGN_RIGHT and ALIGN_TOP put the text's right and top edges on the background's, and
        // the margins then move it inward. At density 3 it sits 9px below the background's top and
        // 24px left of its right edge.
        relative_para11.setMargins(0, (int) (3 * density), (int) (8 * density), 0);
        relative_para11.addRule(RelativeLayout.ALIGN_RIGHT, com.tordabex.matrix_sleep.R.id.red_packet_rectangle_2);
        relative_para11.addRule(RelativeLayout.ALIGN_TOP, com.tordabex.matrix_sleep.R.id.red_packet_rectangle_2);
        textView5.setLayoutParams(relative_para11);
        textView5.setId(com.tordabex.matrix_sleep.R.id.red_packet_countdown);
        textView5.setTextColor(sm.getColor(com.daltedex.walkietalkie.R.color.red_500));
        textView5.setText("59:59");
        textView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (12 * density));
        // The text's width wraps its content, so this gravity only matters if the view is wider
        // than its text.
        textView5.setGravity(Gravity.CENTER_HORIZONTAL);
        // Bold, built on the current typeface.
        textView5.setTypeface(Typeface.create(textView5.getTypeface(), Typeface.BOLD));

        relativelayout4.addView(textView5);

        onFinishInflate(textView5);

        onFinishInflate(relativelayout4);

        ImageView imageView4 = new ImageView(context);
        // Width and height come from dimension resources shared by three of the images here.
        RelativeLayout.LayoutParams relative_para12 = new RelativeLayout.LayoutParams(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.feeds_red_packet_width), DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.feeds_red_packet_height));
        relative_para12.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // While the countdown container is GONE, RelativeLayout follows BELOW through it to that
        // container's own BELOW rule. Since it has none, the rule is dropped and this image sits
        // at the container's top. Once the countdown shows, the image moves below it.
        relative_para12.addRule(RelativeLayout.BELOW, com.tordabex.matrix_sleep.R.id.red_packet_countdown_container);
        imageView4.setLayoutParams(relative_para12);
        imageView4.setId(com.tordabex.matrix_sleep.R.id.red_packet);
        // Starts GONE, so while all three children are hidden the container wraps to no content.
        imageView4.setVisibility(View.GONE);
        imageView4.setImageDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.feeds_red_packet));
        imageView4.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        relativelayout3.addView(imageView4);

        onFinishInflate(imageView4);

        ImageView imageView5 = new ImageView(context);
        RelativeLayout.LayoutParams relative_para13 = new RelativeLayout.LayoutParams(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.feeds_red_packet_width), DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.feeds_red_packet_height));
        // Same size as the previous image, but centered in the container instead of placed under
        // the countdown.
        relative_para13.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        imageView5.setLayoutParams(relative_para13);
        imageView5.setId(com.tordabex.matrix_sleep.R.id.lockscreen_guide_red_packet);
        // A clickable view consumes touches even before a listener is set, so taps on it do not
        // reach views behind it.
        imageView5.setClickable(true);
        imageView5.setVisibility(View.GONE);
        imageView5.setImageDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.feeds_red_packet));
        imageView5.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        relativelayout3.addView(imageView5);

        onFinishInflate(imageView5);

        // The container's hook runs after its three children. The root's hook still waits for the
        // last root child below.
        onFinishInflate(relativelayout3);

        ImageView imageView6 = new ImageView(context);
        RelativeLayout.LayoutParams relative_para14 = new RelativeLayout.LayoutParams(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.feeds_red_packet_width), DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.feeds_red_packet_height));
        // Bottom-right image, 10dp in from the right edge and 94dp up from the bottom; at density
        // 2 these are 20px and 188px.
        relative_para14.setMargins(0, 0, (int) (10 * density), (int) (94 * density));
        relative_para14.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        relative_para14.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        imageView6.setLayoutParams(relative_para14);
        imageView6.setId(com.tordabex.matrix_sleep.R.id.gold_egg);
        imageView6.setClickable(true);
        imageView6.setVisibility(View.GONE);
        imageView6.setImageDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.gold_egg));
        // CENTER_CROP scales the drawable until it covers the whole box and crops what spills
        // over, unlike the CENTER_INSIDE images above, which fit inside.
        imageView6.setScaleType(ImageView.ScaleType.CENTER_CROP);

        relativelayout1.addView(imageView6);

        onFinishInflate(imageView6);

        // The root's hook is the last call, after every descendant has had its own.
        onFinishInflate(relativelayout1);

        return relativelayout1;
    }

    /**
     * Builds a tab button: two images centered horizontally at its top and a small count label
     * pinned to the first image's lower-left corner. The children carry RelativeLayout params, so
     * their rules apply only if the button lays its children out as a RelativeLayout.
     */
    public static View getBtnTabBar(Context context) {
        final SkinManager sm = SkinManager.getInst();

        float density = context.getResources().getDisplayMetrics().density;

        TPDTabButton tPDTabButton = new TPDTabButton(context);
        // Generic margin params only. The parent this button is added to adapts or replaces them.
        tPDTabButton.setLayoutParams(new ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT));

        ImageView imageView = new ImageView(context);
        // No vertical rule is set, so both images sit at the top over one another. The second,
        // added later, is drawn above the first whenever both have content.
        RelativeLayout.LayoutParams relative_para = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relative_para.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        imageView.setLayoutParams(relative_para);
        imageView.setId(com.tordabex.matrix_sleep.R.id.tpd_tab_btn_image);

        tPDTabButton.addView(imageView);

        onFinishInflate(imageView);

        ImageView imageView2 = new ImageView(context);
        RelativeLayout.LayoutParams relative_para2 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        relative_para2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        imageView2.setLayoutParams(relative_para2);
        imageView2.setId(com.tordabex.matrix_sleep.R.id.tpd_tab_btn_image_when_has_push);

        tPDTabButton.addView(imageView2);

        onFinishInflate(imageView2);

        TextView textView = new TextView(context);
        // Height comes from a dimension and width wraps the text, so a longer count widens the
        // label to the right of the image's left edge.
        RelativeLayout.LayoutParams relative_para3 = new RelativeLayout.LayoutParams(WRAP_CONTENT, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.tabbar_redhot_count_height));
        // ALIGN_LEFT and ALIGN_BOTTOM put the label's left and bottom edges on the image's. The
        // left margin then moves it right and the bottom margin lifts it, so the label sits over
        // the image's lower part by those two amounts.
        relative_para3.setMargins(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.tabbar_red_hint_margin_left), 0, 0, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.tabbar_redhot_margin_bottom));
        relative_para3.addRule(RelativeLayout.ALIGN_LEFT, com.tordabex.matrix_sleep.R.id.tpd_tab_btn_image);
        relative_para3.addRule(RelativeLayout.ALIGN_BOTTOM, com.tordabex.matrix_sleep.R.id.tpd_tab_btn_image);
        textView.setLayoutParams(relative_para3);
        textView.setId(com.tordabex.matrix_sleep.R.id.tpd_tab_btn_red_dot);
        // Hidden, but still measured and placed.
        textView.setVisibility(View.INVISIBLE);
        textView.setTextColor(sm.getColor(com.tordabex.matrix_sleep.R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_8));
        textView.setGravity(Gravity.CENTER);

        tPDTabButton.addView(textView);

        // The label's hook runs once it is attached, before the button's own hook.
        onFinishInflate(textView);

        // Runs after the two images and the label exist, so an override that finds them by id sees
        // all three.
        onFinishInflate(tPDTabButton);

        return tPDTabButton;
    }

    /**
     * Builds a bar: a title text spanning the bar, and over it a row of controls. At first only
     * the back icon, a flexible spacer, the settings text and a side box with its text are shown.
     * The remaining controls start GONE for a caller to show by id.
     */
    public static View getCompFuncbarWebsearch(Context context) {
        final SkinManager sm = SkinManager.getInst();

        float density = context.getResources().getDisplayMetrics().density;

        RelativeLayout relativelayout1 = new RelativeLayout(context);
        // The root's height comes from funcbar_height. Its top padding takes part of that height
        // from the area its children lay out in.
        relativelayout1.setLayoutParams(new ViewGroup.MarginLayoutParams(MATCH_PARENT, DimentionUtil.getDimen(com.daltedex.feedsnews.R.dimen.funcbar_height)));
        relativelayout1.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.funcbar_bg));
        relativelayout1.setPadding(0, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.funcbar_top_padding), 0, 0);

        TextView textView = new TextView(context);
        // The title fills the bar, and its CENTER gravity centers the single line both ways within
        // it.
        textView.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        textView.setId(qiu.niorgai.R.id.text);
        // The 105dp side paddings keep the title clear of the buttons at both ends. At density 3
        // that is 315px per side, so on a 1080px bar the text gets 450px and is cut with an
        // ellipsis beyond that.
        textView.setPadding((int) (105 * density), 0, (int) (105 * density), 0);
        textView.setTextColor(sm.getColor(com.daltedex.feedsnews.R.color.funcbar_textcolor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.funcbar_title_textsize));
        // Single line with END ellipsizing, so a long title ends in an ellipsis instead of
        // wrapping into a second line.
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);

        relativelayout1.addView(textView);

        onFinishInflate(textView);

        LinearLayout linearlayout = new LinearLayout(context);
        // The row is added after the title, so it is drawn over it, and the row's children get
        // touches first where they accept them.
        linearlayout.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, DimentionUtil.getDimen(com.daltedex.feedsnews.R.dimen.funcbar_height)));
        linearlayout.setOrientation(LinearLayout.HORIZONTAL);
        // CENTER_VERTICAL here centers children that are shorter than the row. Most children below
        // use MATCH_PARENT height.
        linearlayout.setGravity(Gravity.CENTER_VERTICAL);

        relativelayout1.addView(linearlayout);

        // Only this image gets the themed wrapper. With no AttributeSet and no default style, its
        // styled attributes are read from the wrapper's theme, so items in
        // funcbar_normal_icon_style that match ImageView's own attributes can take effect.
        ImageView imageView = new ImageView(new ContextThemeWrapper(context, com.tordabex.matrix_sleep.R.style.funcbar_normal_icon_style), null, 0);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.daltedex.walkietalkie.R.dimen.funcbar_backbtn_width), MATCH_PARENT));
        imageView.setId(com.daltedex.walkietalkie.R.id.funcbar_back);
        imageView.setImageResource(com.daltedex.feedsnews.R.drawable.navigation_goto_icon);
        // Equal padding on every side insets the icon within its fixed width and full height.
        imageView.setPadding(DimentionUtil.dp2px(7), DimentionUtil.dp2px(7), DimentionUtil.dp2px(7), DimentionUtil.dp2px(7));

        linearlayout.addView(imageView);

        onFinishInflate(imageView);

        TextView textView2 = new TextView(context);
        LinearLayout.LayoutParams linearLay_para = new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.daltedex.walkietalkie.R.dimen.funcbar_backbtn_width), MATCH_PARENT);
        linearLay_para.gravity = Gravity.CENTER;
        textView2.setLayoutParams(linearLay_para);
        textView2.setId(com.daltedex.walkietalkie.R.id.funcbar_back_close);
        textView2.setVisibility(View.GONE);
        // A color state list lets the text color follow the view's state, such as pressed, instead
        // of staying one fixed color.
        textView2.setTextColor(sm.getColorStateList(com.tordabex.matrix_sleep.R.color.funcbar_button_color));
        textView2.setText(com.tordabex.matrix_sleep.R.string.tl_back_close_text);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.tl_text_size_16));
        textView2.setGravity(Gravity.CENTER);

        linearlayout.addView(textView2);

        onFinishInflate(textView2);

        Space space = new Space(context);
        // Width 0 with weight 1: the spacer takes whatever width the fixed-size buttons leave,
        // pushing every later child to the right end of the row.
        LinearLayout.LayoutParams linearlayout_para = new LinearLayout.LayoutParams(0, MATCH_PARENT);
        linearlayout_para.weight = 1;
        space.setLayoutParams(linearlayout_para);

        linearlayout.addView(space);

        onFinishInflate(space);

        // Shares the leftover width with the spacer. If 400px remain after the fixed children and
        // this view's right margin, each gets 200px. While this view is GONE, the spacer gets all
        // 400px.
        TextView textView3 = new TextView(context);
        LinearLayout.LayoutParams linearlayout_para2 = new LinearLayout.LayoutParams(0, MATCH_PARENT);
        // Margins of weighted children are counted as used space before the leftover is split, so
        // this right margin reduces the width both weighted views share.
        linearlayout_para2.setMargins(0, 0, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.tl_index_city_margin_right), 0);
        linearlayout_para2.weight = 1;
        textView3.setLayoutParams(linearlayout_para2);
        textView3.setId(com.tordabex.matrix_sleep.R.id.tl_index_city_choose);
        // The icon is drawn left of the text at its own intrinsic size.
        textView3.setCompoundDrawablesWithIntrinsicBounds(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.funcbar_index_city), null, null, null);
        textView3.setVisibility(View.GONE);
        textView3.setTextColor(sm.getColor(com.daltedex.feedsnews.R.color.funcbar_textcolor));
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.funcbar_title_textsize));
        textView3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        linearlayout.addView(textView3);

        onFinishInflate(textView3);

        TextView textView4 = new TextView(context);
        LinearLayout.LayoutParams linearlayout_para3 = new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.daltedex.walkietalkie.R.dimen.funcbar_backbtn_width), MATCH_PARENT);
        linearlayout_para3.gravity = Gravity.CENTER;
        textView4.setLayoutParams(linearlayout_para3);
        textView4.setId(com.tordabex.matrix_sleep.R.id.websearch_fontsize_btn);
        textView4.setVisibility(View.GONE);
        textView4.setTextColor(sm.getColorStateList(com.tordabex.matrix_sleep.R.color.funcbar_button_color));
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.funcbar_icon_text_size));
        textView4.setGravity(Gravity.CENTER);

        linearlayout.addView(textView4);

        onFinishInflate(textView4);

        TextView textView5 = new TextView(context);
        LinearLayout.LayoutParams linearlayout_para4 = new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.daltedex.walkietalkie.R.dimen.funcbar_backbtn_width), MATCH_PARENT);
        linearlayout_para4.gravity = Gravity.CENTER;
        textView5.setLayoutParams(linearlayout_para4);
        textView5.setId(com.tordabex.matrix_sleep.R.id.websearch_share_btn);
        textView5.setVisibility(View.GONE);
        textView5.setTextColor(sm.getColorStateList(com.tordabex.matrix_sleep.R.color.funcbar_button_color));
        textView5.setText(com.tordabex.matrix_sleep.R.string.share_icon);
        textView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.funcbar_icon_text_size));
        textView5.setGravity(Gravity.CENTER);

        linearlayout.addView(textView5);

        onFinishInflate(textView5);

        TextView textView6 = new TextView(context);
        LinearLayout.LayoutParams linearlayout_para5 = new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.daltedex.walkietalkie.R.dimen.funcbar_backbtn_width), MATCH_PARENT);
        linearlayout_para5.gravity = Gravity.CENTER;
        textView6.setLayoutParams(linearlayout_para5);
        textView6.setId(com.tordabex.matrix_sleep.R.id.websearch_shortcut_btn);
        textView6.setVisibility(View.GONE);
        textView6.setTextColor(sm.getColorStateList(com.tordabex.matrix_sleep.R.color.funcbar_button_color));
        textView6.setText(com.tordabex.matrix_sleep.R.string.shortcut_icon4);
        textView6.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.funcbar_icon_text_size));
        textView6.setGravity(Gravity.CENTER);

        linearlayout.addView(textView6);

        onFinishInflate(textView6);

        TextView textView7 = new TextView(context);
        textView7.setLayoutParams(new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.daltedex.walkietalkie.R.dimen.funcbar_backbtn_width), MATCH_PARENT));
        textView7.setId(com.tordabex.matrix_sleep.R.id.setting);
        textView7.setTextColor(sm.getColorStateList(com.tordabex.matrix_sleep.R.color.funcbar_button_color));
        textView7.setText(com.tordabex.matrix_sleep.R.string.setting_icon);
        textView7.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.funcbar_icon_text_size));
        textView7.setGravity(Gravity.CENTER);

        linearlayout.addView(textView7);

        onFinishInflate(textView7);

        RelativeLayout relativelayout2 = new RelativeLayout(context);
        // Fixed-width box with equal side padding. Its clickable flag below makes it take taps on
        // the text inside, because plain TextViews are not clickable.
        relativelayout2.setLayoutParams(new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.personal_center_funcbar_width), MATCH_PARENT));
        relativelayout2.setId(com.tordabex.matrix_sleep.R.id.fuwuhao_icon_layout);
        relativelayout2.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.funbar_sidebtn_right_none_bg));
        relativelayout2.setPadding(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.personal_center_funcbar_padding), 0, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.personal_center_funcbar_padding), 0);
        relativelayout2.setClickable(true);

        linearlayout.addView(relativelayout2);

        TextView textView8 = new TextView(context);

        RelativeLayout.LayoutParams relative_para = new RelativeLayout.LayoutParams(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.personal_center_funcbar_avatar_size), DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.personal_center_funcbar_avatar_size));
        relative_para.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        textView8.setLayoutParams(relative_para);

        textView8.setId(com.tordabex.matrix_sleep.R.id.fuwuhao);
        // Not focusable, so keyboard and D-pad focus skip the text and rest on the clickable box.
        textView8.setFocusable(false);
        textView8.setTextColor(sm.getColorStateList(com.tordabex.matrix_sleep.R.color.funcbar_sidetextbtn_textcolor));
        textView8.setText(com.tordabex.matrix_sleep.R.string.fuwuhao_icon4);
        textView8.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_2));

        textView8.setGravity(Gravity.CENTER);

        relativelayout2.addView(textView8);

        onFinishInflate(textView8);

        TextView textView9 = new TextView(context);
        // A 15dp square mark, 30px at density 2. It sits at the box's right edge inside its
        // padding, 5dp further in (10px at density 2), with its top aligned to the text's top.
        int mark_width = (int) (15 * density);
        RelativeLayout.LayoutParams markLp = new RelativeLayout.LayoutParams(mark_width, mark_width);
        markLp.setMargins(0, 0, (int) (5 * density), 0);
        markLp.addRule(RelativeLayout.ALIGN_TOP, com.tordabex.matrix_sleep.R.id.fuwuhao);
        markLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        textView9.setLayoutParams(markLp);

        textView9.setId(com.tordabex.matrix_sleep.R.id.fuwuhao_point);
        textView9.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.plugin_shape_buttom_stroke));
        textView9.setFocusable(false);
        // Starts GONE until a caller shows it.
        textView9.setVisibility(View.GONE);
        textView9.setTextColor(sm.getColor(com.tordabex.matrix_sleep.R.color.white));
        textView9.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (8 * density));
        textView9.setGravity(Gravity.CENTER);

        relativelayout2.addView(textView9);

        onFinishInflate(textView9);

        // The side box's hook runs after its text and mark are attached.
        onFinishInflate(relativelayout2);

        RefreshButton refreshButton = new RefreshButton(context);
        // The refresh control has the same fixed width as the back and text buttons.
        LinearLayout.LayoutParams linearlayout_para6 = new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.daltedex.walkietalkie.R.dimen.funcbar_backbtn_width), MATCH_PARENT);
        // In this horizontal row only the vertical part applies.
        linearlayout_para6.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        refreshButton.setLayoutParams(linearlayout_para6);

        refreshButton.setId(com.tordabex.matrix_sleep.R.id.refresh);
        // Starts GONE, so the settings text and side box end the row until it is shown.
        refreshButton.setVisibility(View.GONE);

        linearlayout.addView(refreshButton);

        // The custom refresh view's hook runs once it is attached. If it overrides the hook, that
        // override runs now, before the row and root hooks.
        onFinishInflate(refreshButton);

        onFinishInflate(linearlayout);

        // The root's hook comes last, after the row's, matching the leaf-first order used
        // throughout.
        onFinishInflate(relativelayout1);
        return relativelayout1;
    }

    /**
     * Returns a vertical LinearLayout holding one empty vertical LinearLayout with the id
     * item_container. Both wrap their height, so the block has no height while empty and grows as
     * a caller adds rows to the inner layout.
     */
    public static View getEditPersonItemContainer(Context context) {
        SkinManager.getInst();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout linearlayout1 = new LinearLayout(context);
        linearlayout1.setLayoutParams(new ViewGroup.MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT));
        linearlayout1.setOrientation(LinearLayout.VERTICAL);

        // The inner layout takes the id, so callers look it up and add rows there, not to the
        // returned root.
        LinearLayout linearlayout2 = new LinearLayout(context);
        linearlayout2.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        linearlayout2.setId(com.tordabex.matrix_sleep.R.id.item_container);
        linearlayout2.setOrientation(LinearLayout.VERTICAL);

        linearlayout1.addView(linearlayout2);

        onFinishInflate(linearlayout2);

        // The outer hook runs after the inner one.
        onFinishInflate(linearlayout1);

        return linearlayout1;
    }

    /**
     * Builds a bar with an avatar view at the left, a tabs view filling the whole bar, a thin
     * full-width strip along the top holding a small image, and a badge view at the right.
     * Children are drawn in the order they are added, so the tabs view lies above the avatar and
     * the badge lies above both.
     */
    public static View getFragmentLiveHometownNavigation(Context context) {
        final SkinManager sm = SkinManager.getInst();

        float density = context.getResources().getDisplayMetrics().density;
        RelativeLayout relativelayout1 = new RelativeLayout(context);
        // Height comes from funcbar_height. Every child below positions itself within it.
        relativelayout1.setLayoutParams(new ViewGroup.MarginLayoutParams(MATCH_PARENT, DimentionUtil.getDimen(com.daltedex.feedsnews.R.dimen.funcbar_height)));
        relativelayout1.setId(com.tordabex.matrix_sleep.R.id.navigation_bar);
        relativelayout1.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.funcbar_bg));

        ProfilePhotoView profilePhotoView = new ProfilePhotoView(context);

        // Square avatar: its width and height read the same dimension.
        RelativeLayout.LayoutParams relative_para = new RelativeLayout.LayoutParams(DimentionUtil.getDimen(com.daltedex.feedsnews.R.dimen.dimen_36), DimentionUtil.getDimen(com.daltedex.feedsnews.R.dimen.dimen_36));
        // Placed at the left edge with a margin from a dimension, and centered vertically by the
        // rule below.
        relative_para.setMargins(DimentionUtil.getDimen(com.daltedex.feedsnews.R.dimen.dimen_16), 0, 0, 0);
        relative_para.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        profilePhotoView.setLayoutParams(relative_para);
        profilePhotoView.setId(com.tordabex.matrix_sleep.R.id.frag_tpd_hometown_avatar);

        relativelayout1.addView(profilePhotoView);

        onFinishInflate(profilePhotoView);

        DiscoverTabsView discoverTabsView = new DiscoverTabsView(context);
        // MATCH_PARENT on both axes makes the tabs view cover the whole bar. CENTER_IN_PARENT
        // changes nothing at full size.
        RelativeLayout.LayoutParams relative_para2 = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        relative_para2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        discoverTabsView.setLayoutParams(relative_para2);
        discoverTabsView.setId(com.tordabex.matrix_sleep.R.id.host_custom_indicator);

        relativelayout1.addView(discoverTabsView);

        onFinishInflate(discoverTabsView);

        FrameLayout frameLayout1 = new FrameLayout(context);
        // A full-width strip pinned to the bar's top, with its height from a dimension.
        RelativeLayout.LayoutParams relative_para3 = new RelativeLayout.LayoutParams(MATCH_PARENT, DimentionUtil.getDimen(com.daltedex.walkietalkie.R.dimen.bibi_dimen_24));
        relative_para3.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        frameLayout1.setLayoutParams(relative_para3);

        relativelayout1.addView(frameLayout1);

        ImageView imageView = new ImageView(context);
        // The image's FrameLayout params set no gravity, so FrameLayout places it at the strip's
        // top-left corner.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.bibi_dimen_18), DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.bibi_dimen_16)));
        imageView.setId(com.tordabex.matrix_sleep.R.id.img_video_hot);
        imageView.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.function_bar_new_tag));
        imageView.setVisibility(View.VISIBLE);

        frameLayout1.addView(imageView);

        onFinishInflate(imageView);

        onFinishInflate(frameLayout1);

        MessageBadgeView messageBadgeView = new MessageBadgeView(context);
        // The badge is 44dp wide at full bar height, 8dp in from the right edge: at density 3 it
        // is 132px wide and 24px in.
        RelativeLayout.LayoutParams relative_para4 = new RelativeLayout.LayoutParams((int) (44 * density), MATCH_PARENT);
        relative_para4.setMargins(0, 0, (int) (8 * density), 0);
        relative_para4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        messageBadgeView.setLayoutParams(relative_para4);

        messageBadgeView.setId(com.tordabex.matrix_sleep.R.id.fragment_live_hometown_navigation_badge);

        relativelayout1.addView(messageBadgeView);

        // Each custom view's hook runs right after it is attached, in add order: avatar, tabs,
        // strip, badge.
        onFinishInflate(messageBadgeView);

        // The bar's hook runs last.
        onFinishInflate(relativelayout1);
        return relativelayout1;
    }

    /**
     * Builds a custom container whose children carry FrameLayout params with gravity RIGHT, so all
     * of them stack at its top-right. Of the 60dp squares, only the countdown box starts visible.
     * Both images, the second box and the hint row start GONE.
     */
    public static View getLayoutTaskCenterVideoView(Context context) {
        SkinManager sm = SkinManager.getInst();
        float density = context.getResources().getDisplayMetrics().density;
        // Generic root params. The children's FrameLayout params apply only if this view lays out
        // children as a FrameLayout.
        VideoTaskView videoTaskView = new VideoTaskView(context);
        videoTaskView.setLayoutParams(new ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT));

        ImageView imageView1 = new ImageView(context);
        // Both 60dp images and both 60dp boxes use gravity RIGHT with no vertical part, so all
        // four share the same square at the top-right corner. Callers choose which one shows by
        // changing visibility.
        FrameLayout.LayoutParams linearlayout_para = new FrameLayout.LayoutParams((int) (60 * density), (int) (60 * density));
        linearlayout_para.gravity = Gravity.RIGHT;
        imageView1.setLayoutParams(linearlayout_para);
        imageView1.setId(com.tordabex.matrix_sleep.R.id.iv_redPackage);
        imageView1.setVisibility(View.GONE);
        imageView1.setImageDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.video_task_redpacket));
        videoTaskView.addView(imageView1);

        onFinishInflate(imageView1);

        ImageView imageView2 = new ImageView(context);
        FrameLayout.LayoutParams framelayout_para = new FrameLayout.LayoutParams((int) (60 * density), (int) (60 * density));
        framelayout_para.gravity = Gravity.RIGHT;
        imageView2.setLayoutParams(framelayout_para);
        imageView2.setId(com.tordabex.matrix_sleep.R.id.iv_box_redPackage);
        imageView2.setVisibility(View.GONE);
        imageView2.setImageDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.treasure_box_open_pop_icon));
        videoTaskView.addView(imageView2);

        onFinishInflate(imageView2);

        LinearLayout linearlayout1 = new LinearLayout(context);
        // The hint row is 38dp tall and wraps its width.
        FrameLayout.LayoutParams linearlayout_para2 = new FrameLayout.LayoutParams(WRAP_CONTENT, (int) (38 * density));
        // The row ends 55dp from the right edge while the 60dp squares start 60dp from it, so the
        // row reaches 5dp into their column. At density 2 the row ends 110px from the edge and the
        // squares start at 120px.
        linearlayout_para2.setMargins(0, (int) (10 * density), (int) (55 * density), 0);
        linearlayout_para2.gravity = Gravity.RIGHT;
        linearlayout1.setLayoutParams(linearlayout_para2);
        linearlayout1.setId(com.tordabex.matrix_sleep.R.id.task_center_video_view_hint);
        linearlayout1.setVisibility(View.GONE);
        linearlayout1.setOrientation(LinearLayout.HORIZONTAL);

        videoTaskView.addView(linearlayout1);

        TextView textView1 = new TextView(context);
        // A 30dp-tall text with 8dp side padding and vertically centered text, leaving 8dp of the
        // 38dp row below it.
        textView1.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, (int) (30 * density)));
        textView1.setId(com.tordabex.matrix_sleep.R.id.task_center_video_view_hint_txt);
        textView1.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.shape_bg_task_center_video_view_hint));
        textView1.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
        textView1.setTextColor(sm.getColor(com.tordabex.matrix_sleep.R.color.white));
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (14 * density));
        textView1.setGravity(Gravity.CENTER_VERTICAL);

        linearlayout1.addView(textView1);

        onFinishInflate(textView1);

        ImageView imageView3 = new ImageView(context);
        // The triangle wraps its drawable and follows the text with an 8dp right margin. In this
        // horizontal row, only the vertical part of its gravity would apply.
        LinearLayout.LayoutParams linearlayout1_para = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearlayout1_para.setMargins(0, 0, (int) (8 * density), 0);
        linearlayout1_para.gravity = Gravity.RIGHT;
        imageView3.setLayoutParams(linearlayout1_para);
        imageView3.setImageDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.popup_triangle));

        linearlayout1.addView(imageView3);

        onFinishInflate(imageView3);

        onFinishInflate(linearlayout1);

        RelativeLayout relativelayout1 = new RelativeLayout(context);
        FrameLayout.LayoutParams framelayout_para2 = new FrameLayout.LayoutParams((int) (60 * density), (int) (60 * density));
        framelayout_para2.gravity = Gravity.RIGHT;
        relativelayout1.setLayoutParams(framelayout_para2);
        relativelayout1.setId(com.tordabex.matrix_sleep.R.id.lv_redPackage_countdown);

        videoTaskView.addView(relativelayout1);

        ImageView imageView4 = new ImageView(context);
        // The background wraps its drawable but cannot exceed the 60dp box. With ImageView's
        // default FIT_CENTER scale type, a larger drawable is scaled down to fit.
        imageView4.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));

        imageView4.setImageDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.video_task_view_bg));

        relativelayout1.addView(imageView4);

        onFinishInflate(imageView4);

        TextView textView2 = new TextView(context);
        // Full width of the 60dp box with a wrapped height.
        RelativeLayout.LayoutParams relative_para = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // The text spans the box width and is centered vertically; its gravity centers it
        // horizontally.
        relative_para.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        textView2.setLayoutParams(relative_para);
        textView2.setId(com.tordabex.matrix_sleep.R.id.tv_count_down);
        textView2.setTextColor(sm.getColor(com.daltedex.feedsnews.R.color.deep_orange_500));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (13 * density));
        textView2.setGravity(Gravity.CENTER_HORIZONTAL);

        relativelayout1.addView(textView2);

        onFinishInflate(textView2);

        // The countdown box's hook runs after its background and text.
        onFinishInflate(relativelayout1);

        RelativeLayout relativelayout2 = new RelativeLayout(context);
        FrameLayout.LayoutParams framelayout2_para = new FrameLayout.LayoutParams((int) (60 * density), (int) (60 * density));
        framelayout2_para.gravity = Gravity.RIGHT;
        relativelayout2.setLayoutParams(framelayout2_para);
        relativelayout2.setId(com.tordabex.matrix_sleep.R.id.lv_redPackage_box_countdown);
        // The treasure-box countdown starts GONE, while the box above starts visible.
        relativelayout2.setVisibility(View.GONE);

        videoTaskView.addView(relativelayout2);

        ImageView imageView5 = new ImageView(context);
        imageView5.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        imageView5.setImageDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.treasure_box_pop_icon));

        relativelayout2.addView(imageView5);

        onFinishInflate(imageView5);

        TextView textView3 = new TextView(context);
        // A new params object is assigned to the reused variable. Editing the old object here
        // would move the countdown text above, since a view keeps the object passed to it.
        relative_para = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

        // ALIGN_PARENT_BOTTOM with a small bottom margin from a dimension keeps the text just
        // above the box's bottom edge.
        relative_para.setMargins(0, 0, 0, DimentionUtil.getDimen(com.daltedex.feedsnews.R.dimen.dimen_3));
        relative_para.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        textView3.setLayoutParams(relative_para);

        textView3.setId(com.tordabex.matrix_sleep.R.id.tv_box_count_down);
        textView3.setTextColor(sm.getColor(com.tordabex.matrix_sleep.R.color.white));
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (13 * density));
        textView3.setGravity(Gravity.CENTER_HORIZONTAL);
        textView3.setTypeface(Typeface.create(textView3.getTypeface(), Typeface.BOLD));

        relativelayout2.addView(textView3);

        onFinishInflate(textView3);

        onFinishInflate(relativelayout2);

        // The container's hook runs after all six direct children and their subtrees.
        onFinishInflate(videoTaskView);

        return videoTaskView;
    }

    /**
     * Builds a contact list row: a header text, a main line with photo, two text lines, a GONE tag
     * and a frame holding a time text and a check view, then an indicator image and a divider. The
     * root gets AbsListView params, the type list views give their rows. Children use
     * RelativeLayout params, which apply if the row lays out as a RelativeLayout.
     */
    public static View getListitemContact(Context context) {
        final SkinManager sm = SkinManager.getInst();

        float density = context.getResources().getDisplayMetrics().density;
        ListCheckItem listCheckItem = new ListCheckItem(context);
        listCheckItem.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        listCheckItem.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.color.listview_bg));

        // The vertical container holds header and main line. The indicator and divider below are
        // positioned against its id.
        LinearLayout container = new LinearLayout(context);
        RelativeLayout.LayoutParams relative_para = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        relative_para.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        container.setLayoutParams(relative_para);
        container.setId(com.tordabex.matrix_sleep.R.id.listitem_root);
        container.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.color.listview_bg));
        container.setOrientation(LinearLayout.VERTICAL);

        listCheckItem.addView(container);

        // The header height comes from a dimension.
        TextView header = new TextView(context);
        header.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.listitem_header_height)));
        // The cast holds because the line above set LinearLayout params. The margins edit that
        // same object, and setting it again makes the view lay out anew.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
        // The header is inset by margins, so its background stops short of the row's edges. The
        // main line below uses padding instead, so its background spans the full width while its
        // content keeps the same insets.
        lp.setMargins(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.contact_list_padding), 0, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.contact_list_more_padding), 0);
        header.setLayoutParams(lp);
        header.setId(com.tordabex.matrix_sleep.R.id.listitem_header);
        header.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.contact_pinhead_bg));
        header.setPadding(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.listitem_header_textpaddingleft), 0, 0, 0);
        header.setTextColor(sm.getColor(com.tordabex.matrix_sleep.R.color.listitem_header_textColor));
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.listitem_header_textsize));
        header.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        header.setTypeface(Typeface.create(header.getTypeface(), Typeface.BOLD));

        container.addView(header);

        onFinishInflate(header);

        LinearLayout main = new LinearLayout(context);
        main.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.listitem_height)));
        main.setId(com.tordabex.matrix_sleep.R.id.listitem_main);
        main.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.listitem_bg));
        // Padding equals the header's margins, so header text and main content share left and
        // right edges.
        main.setPadding(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.contact_list_padding), 0, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.contact_list_more_padding), 0);
        main.setOrientation(LinearLayout.HORIZONTAL);

        container.addView(main);

        FrameLayout frameLayout1 = new FrameLayout(context);
        // A fixed-size photo frame, centered vertically in the main line.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.listitem_badge_contact_width), DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.listitem_badge_contact_height));
        lp2.gravity = Gravity.CENTER_VERTICAL;

        frameLayout1.setLayoutParams(lp2);
        frameLayout1.setId(com.tordabex.matrix_sleep.R.id.photobadge_framelayout);

        main.addView(frameLayout1);

        CircularPhotoView imageView = new CircularPhotoView(context);
        // Photo and text both fill the frame. The text is added later, so it is drawn over the
        // photo, centered both ways.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        imageView.setId(qiu.niorgai.R.id.image);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        frameLayout1.addView(imageView);

        onFinishInflate(imageView);

        TextView textView1 = new TextView(context);
        textView1.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        textView1.setId(qiu.niorgai.R.id.text);
        textView1.setTextColor(sm.getColor(com.tordabex.matrix_sleep.R.color.white));
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_4));

        textView1.setGravity(Gravity.CENTER);

        frameLayout1.addView(textView1);

        onFinishInflate(textView1);

        onFinishInflate(frameLayout1);

        LinearLayout linearlayout1 = new LinearLayout(context);
        // Width 0 with weight 1: the two text lines take whatever width the photo frame, tag and
        // check frame leave. With a 1080px line and 400px used by the others plus padding, the
        // column gets 680px.
        LinearLayout.LayoutParams linearlayout_para = new LinearLayout.LayoutParams(0, MATCH_PARENT);
        linearlayout_para.weight = 1;

        linearlayout1.setLayoutParams(linearlayout_para);

        // Left padding separates the text from the photo. Right padding comes from the
        // fastscroller_width dimension.
        linearlayout1.setPadding(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.listitem_main_marginleft), 0, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.fastscroller_width), 0);
        linearlayout1.setOrientation(LinearLayout.VERTICAL);
        linearlayout1.setGravity(Gravity.CENTER_VERTICAL);

        main.addView(linearlayout1);

        CheckedTextView checkedTextView1 = new CheckedTextView(context);
        checkedTextView1.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        checkedTextView1.setId(com.daltedex.permission.R.id.main);
        checkedTextView1.setTextColor(sm.getColorStateList(com.tordabex.matrix_sleep.R.color.listitem_contact_main_textcolor));
        checkedTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.listitem_main_textsize));

        // The main line stays on one line and ends in an ellipsis when too long.
        checkedTextView1.setSingleLine(true);
        checkedTextView1.setEllipsize(TextUtils.TruncateAt.END);

        linearlayout1.addView(checkedTextView1);

        onFinishInflate(checkedTextView1);

        CheckedTextView checkedTextView2 = new CheckedTextView(context);
        checkedTextView2.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        checkedTextView2.setId(com.daltedex.walkietalkie.R.id.alt);
        checkedTextView2.setTextColor(sm.getColorStateList(com.tordabex.matrix_sleep.R.color.listitem_contact_alt_textcolor));
        checkedTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.listitem_alt_textsize));

        checkedTextView2.setSingleLine(true);
        // MARQUEE scrolls only while the view is selected or focused. Otherwise the single line is
        // cut at the edge.
        checkedTextView2.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        linearlayout1.addView(checkedTextView2);

        onFinishInflate(checkedTextView2);

        onFinishInflate(linearlayout1);

        TextView textView2 = new TextView(context);
        LinearLayout.LayoutParams linearlayout_para2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearlayout_para2.gravity = Gravity.CENTER_VERTICAL;

        textView2.setLayoutParams(linearlayout_para2);

        textView2.setId(com.tordabex.matrix_sleep.R.id.corner_icon);
        textView2.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.list_item_voip_mark));
        textView2.setPadding((int) (5 * density), (int) (1 * density), (int) (5 * density), (int) (1 * density));
        // The tag starts GONE, so it takes no width from the text column until shown.
        textView2.setVisibility(View.GONE);
        textView2.setTextColor(sm.getColor(com.daltedex.feedsnews.R.color.highlight_color));
        textView2.setText(com.tordabex.matrix_sleep.R.string.contact_filter_voip_title);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_7));
        textView2.setGravity(Gravity.CENTER_VERTICAL);

        main.addView(textView2);

        onFinishInflate(textView2);

        // The frame wraps its visible content and is centered vertically in the main line.
        FrameLayout frameLayout2 = new FrameLayout(context);
        LinearLayout.LayoutParams linearlayout_para3 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearlayout_para3.gravity = Gravity.CENTER_VERTICAL;

        frameLayout2.setLayoutParams(linearlayout_para3);

        main.addView(frameLayout2);

        TextView textView3 = new TextView(context);
        FrameLayout.LayoutParams framelayout_para = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        framelayout_para.gravity = Gravity.CENTER_VERTICAL;

        textView3.setLayoutParams(framelayout_para);

        textView3.setId(qiu.niorgai.R.id.time);
        // The time text starts GONE, so at first the check view alone sets the frame's size.
        textView3.setVisibility(View.GONE);
        textView3.setTextColor(sm.getColor(com.tordabex.matrix_sleep.R.color.listitem_alt_textcolor));
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.listitem_time_textsize));

        textView3.setSingleLine(true);

        frameLayout2.addView(textView3);

        onFinishInflate(textView3);

        CustomCheckedTextView customCheckedTextView = new CustomCheckedTextView(context);
        // The check view is as tall as the main line, with a 10dp left gap; at density 3 that gap
        // is 30px.
        FrameLayout.LayoutParams framelayout2_para = new FrameLayout.LayoutParams(MATCH_PARENT, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.listitem_height));
        framelayout2_para.setMargins((int) (10 * density), 0, 0, 0);

        customCheckedTextView.setLayoutParams(framelayout2_para);

        customCheckedTextView.setId(com.tordabex.matrix_sleep.R.id.check);
        customCheckedTextView.setTextColor(sm.getColor(com.tordabex.matrix_sleep.R.color.listitem_main_textcolor));
        customCheckedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.funcbar_icon_text_size));

        customCheckedTextView.setEllipsize(TextUtils.TruncateAt.END);

        customCheckedTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        frameLayout2.addView(customCheckedTextView);

        onFinishInflate(customCheckedTextView);

        onFinishInflate(frameLayout2);

        onFinishInflate(main);

        // The container's hook runs after the header, the main line and their subtrees.
        onFinishInflate(container);

        ImageView imageView2 = new ImageView(context);
        RelativeLayout.LayoutParams relative_para2 = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // The indicator's bottom edge is aligned with the container's bottom, 27dp in from the
        // row's left edge (81px at density 3).
        relative_para2.setMargins((int) (27 * density), 0, 0, 0);
        relative_para2.addRule(RelativeLayout.ALIGN_BOTTOM, com.tordabex.matrix_sleep.R.id.listitem_root);
        relative_para2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        imageView2.setLayoutParams(relative_para2);

        imageView2.setId(com.tordabex.matrix_sleep.R.id.long_press_indicator);

        listCheckItem.addView(imageView2);

        onFinishInflate(imageView2);

        View view = new View(context);
        // The divider sits directly below the container, with the same side insets as the header
        // margins and main padding, so all three share their ends.
        RelativeLayout.LayoutParams relative_para3 = new RelativeLayout.LayoutParams(MATCH_PARENT, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.listitem_divider_height));
        relative_para3.setMargins(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.contact_list_padding), 0, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.contact_list_more_padding), 0);
        relative_para3.addRule(RelativeLayout.BELOW, com.tordabex.matrix_sleep.R.id.listitem_root);

        view.setLayoutParams(relative_para3);

        view.setId(com.tordabex.matrix_sleep.R.id.listitem_divider);
        view.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.color.list_divider_color));

        listCheckItem.addView(view);

        onFinishInflate(view);

        // The row's hook runs last, after the container, indicator and divider.
        onFinishInflate(listCheckItem);

        return listCheckItem;
    }

    /**
     * Builds a detail list row: a vertical block holding a 1px line and a padded cell with a main
     * text and a single-line text, followed by a spacer view with its own id. The root gets
     * AbsListView params, the type list views give their rows.
     */
    public static View getListitemContactDetailOtherInfo(Context context) {
        final SkinManager sm = SkinManager.getInst();

        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout linearlayout1 = new LinearLayout(context);
        linearlayout1.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        linearlayout1.setOrientation(LinearLayout.VERTICAL);

        // The id lets callers reach the line and cell together, separately from the spacer.
        LinearLayout linearlayout2 = new LinearLayout(context);
        linearlayout2.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        linearlayout2.setId(R.id.container);
        linearlayout2.setOrientation(LinearLayout.VERTICAL);

        linearlayout1.addView(linearlayout2);

        View view = new View(context);
        // A height of 1 is raw pixels, not dp, so the line is one physical pixel at every density.
        LinearLayout.LayoutParams linearlayout_para = new LinearLayout.LayoutParams(MATCH_PARENT, 1);

        view.setLayoutParams(linearlayout_para);

        view.setBackgroundColor(0x80828282);

        linearlayout2.addView(view);

        onFinishInflate(view);

        LinearLayout linearlayout3 = new LinearLayout(context);
        linearlayout3.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        linearlayout3.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.listitem_detail_bg));
        // Left padding comes from a dimension, and the other sides are fixed. At density 3 the top
        // and bottom paddings are 30px and the right padding is 24px.
        linearlayout3.setPadding(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.person_detail_left_icon_left_margin), (int) (10 * density), (int) (8 * density), (int) (10 * density));
        linearlayout3.setOrientation(LinearLayout.VERTICAL);
        linearlayout3.setGravity(Gravity.CENTER_VERTICAL);
        // The minimum height keeps short content at full cell height, centered vertically by
        // its gravity.
        linearlayout3.setMinimumHeight(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.detail_person_basic_cell_height));

        linearlayout2.addView(linearlayout3);

        // The main text wraps its width and may run to several lines.
        TextView textView1 = new TextView(context);
        textView1.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        textView1.setId(com.tordabex.matrix_sleep.R.id.main_text);
        textView1.setTextColor(sm.getColor(com.tordabex.matrix_sleep.R.color.listitem_main_textcolor));
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_5));

        linearlayout3.addView(textView1);

        onFinishInflate(textView1);

        TextView textView2 = new TextView(context);
        LinearLayout.LayoutParams linearlayout_para2 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // A 3dp gap separates the two texts.
        linearlayout_para2.setMargins(0, (int) (3 * density), 0, 0);

        textView2.setLayoutParams(linearlayout_para2);

        textView2.setId(com.tordabex.matrix_sleep.R.id.alt_text);
        textView2.setTextColor(sm.getColor(com.tordabex.matrix_sleep.R.color.listitem_alt_textcolor));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_6));

        // The second text is held to a single line, unlike the main text above it.
        textView2.setSingleLine(true);

        linearlayout3.addView(textView2);

        onFinishInflate(textView2);

        onFinishInflate(linearlayout3);

        onFinishInflate(linearlayout2);

        View view2 = new View(context);
        // The spacer's height comes from a dimension. Its id lets callers hide it or resize it per
        // row.
        view2.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.detail_top_bottom_margin)));

        view2.setId(com.tordabex.matrix_sleep.R.id.bottom_margin);

        linearlayout1.addView(view2);

        onFinishInflate(view2);

        // The root's hook runs after the block and the spacer.
        onFinishInflate(linearlayout1);

        return linearlayout1;
    }

    /**
     * Builds a picker list row: a header that starts GONE, a line with a name text and a checkable
     * view, and a divider. The root gets AbsListView params for use as a list view row.
     */
    public static View getListitemContactPick(Context context) {
        final SkinManager sm = SkinManager.getInst();

        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout linearlayout2 = new LinearLayout(context);
        // The list item background is set on the root, so it spans the header, the line and the
        // divider.
        linearlayout2.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        linearlayout2.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.listitem_bg));
        linearlayout2.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearlayout3 = new LinearLayout(context);
        linearlayout3.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.listitem_header_height)));
        linearlayout3.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.color.listview_bg));
        // The header wrapper is padded 10dp left and 26dp right, the same insets the line and
        // divider use as margins, so all three share their edges.
        linearlayout3.setPadding((int) (10 * density), 0, (int) (26 * density), 0);
        // The header starts GONE and takes no height until a caller shows it.
        linearlayout3.setVisibility(View.GONE);
        linearlayout3.setOrientation(LinearLayout.VERTICAL);

        linearlayout2.addView(linearlayout3);

        // The header text is exactly as tall as its wrapper, so its centered text fills the
        // wrapper.
        TextView textView2 = new TextView(context);
        textView2.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.listitem_header_height)));

        textView2.setId(com.tordabex.matrix_sleep.R.id.listitem_header);
        textView2.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.drawable.contact_pinhead_bg));
        textView2.setPadding(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.listitem_header_textpaddingleft), 0, 0, 0);
        textView2.setTextColor(sm.getColor(com.tordabex.matrix_sleep.R.color.listitem_header_textColor));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.listitem_header_textsize));

        textView2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView2.setTypeface(Typeface.create(textView2.getTypeface(), Typeface.BOLD));

        linearlayout3.addView(textView2);

        onFinishInflate(textView2);

        onFinishInflate(linearlayout3);

        LinearLayout main = new LinearLayout(context);
        LinearLayout.LayoutParams linearlayout_para2 = new LinearLayout.LayoutParams(MATCH_PARENT, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.listitem_height));

        // Margins 10dp and 26dp, 30px and 78px at density 3, matching the header wrapper's
        // padding.
        linearlayout_para2.setMargins((int) (10 * density), 0, (int) (26 * density), 0);

        main.setLayoutParams(linearlayout_para2);

        main.setOrientation(LinearLayout.HORIZONTAL);

        linearlayout2.addView(main);

        TextView textView3 = new TextView(context);
        // Width 0 with weight 1: the name takes the width the checkable view leaves, keeping that
        // view at the right end.
        LinearLayout.LayoutParams linearlayout_para3 = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        linearlayout_para3.weight = 1;
        linearlayout_para3.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        textView3.setLayoutParams(linearlayout_para3);
        textView3.setId(com.daltedex.permission.R.id.main);
        textView3.setTextColor(sm.getColor(com.tordabex.matrix_sleep.R.color.listitem_main_textcolor));
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.listitem_main_textsize));

        textView3.setEllipsize(TextUtils.TruncateAt.END);

        main.addView(textView3);

        onFinishInflate(textView3);

        // The checkable view wraps its size and is centered vertically in the line.
        CheckedTextView checkedTextView = new CheckedTextView(context);
        LinearLayout.LayoutParams linearlayout_para4 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        linearlayout_para4.gravity = Gravity.CENTER_VERTICAL;
        checkedTextView.setLayoutParams(linearlayout_para4);
        checkedTextView.setId(com.tordabex.matrix_sleep.R.id.checkbox_enable);
        checkedTextView.setTextColor(sm.getColor(com.daltedex.permission.R.color.grey_400));
        checkedTextView.setText("");
        checkedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.funcbar_icon_text_size));
        // The row starts with empty text and unchecked. Callers set the checked state per row.
        checkedTextView.setChecked(false);

        main.addView(checkedTextView);

        onFinishInflate(checkedTextView);

        onFinishInflate(main);

        View view2 = new View(context);
        LinearLayout.LayoutParams linearlayout_para5 = new LinearLayout.LayoutParams(MATCH_PARENT, DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.listitem_divider_height));
        // The divider uses the same 10dp and 26dp side margins as the line above it.
        linearlayout_para5.setMargins((int) (10 * density), 0, (int) (26 * density), 0);

        view2.setLayoutParams(linearlayout_para5);

        view2.setId(com.tordabex.matrix_sleep.R.id.listitem_divider);
        view2.setBackgroundDrawable(sm.getDrawable(com.tordabex.matrix_sleep.R.color.list_divider_color));

        linearlayout2.addView(view2);

        onFinishInflate(view2);

        // The root's hook runs after the header wrapper, the line and the divider.
        onFinishInflate(linearlayout2);

        return linearlayout2;
    }

    /**
     * Builds a vertical LinearLayout with the id root, holding a single pager view that fills it.
     */
    public static View getScrWebsearchPage(Context context) {
        SkinManager.getInst();
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout linearlayout = new LinearLayout(context);
        linearlayout.setLayoutParams(new ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT));
        linearlayout.setId(com.daltedex.feedsnews.R.id.root);
        linearlayout.setOrientation(LinearLayout.VERTICAL);

        WebSearchViewPager webSearchViewPager = new WebSearchViewPager(context);

        // As the only child of a vertical LinearLayout, a MATCH_PARENT height gives the pager the
        // layout's whole height.
        webSearchViewPager.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        webSearchViewPager.setId(com.tordabex.matrix_sleep.R.id.ViewPager);

        linearlayout.addView(webSearchViewPager);

        // The pager's hook runs once it is attached. If the pager overrides the hook, that
        // override runs before the root's hook.
        onFinishInflate(webSearchViewPager);

        // The root's hook runs last, after the pager's.
        onFinishInflate(linearlayout);

        return linearlayout;
    }
}
