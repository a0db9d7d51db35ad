/*
 * Builds each view tree that NewL assembles in code and checks, by id lookup, the ids, child view
 * types, visibilities, sizes and text colours that each builder sets. The builders take an
 * activity context. The expected sizes and colours are read back from the same Resources, so the
 * checks hold for any screen density and for any colour values set in resources.
 */
package com.daltedex.smartdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.andes.tools.uitools.ProfilePhotoView;
import com.daltedex.smartdialer.hometown.views.VideoTaskView;
import com.daltedex.smartdialer.touchlife.view.DiscoverTabsView;
import com.daltedex.smartdialer.utils.photo.CircularPhotoView;
import com.daltedex.smartdialer.v6.MessageBadgeView;
import com.daltedex.smartdialer.v6.TPDTabButton;
import com.daltedex.smartdialer.websearch.WebSearchViewPager;
import com.daltedex.smartdialer.widget.CustomCheckedTextView;
import com.daltedex.smartdialer.widget.ListCheckItem;
import com.daltedex.smartdialer.widget.RefreshButton;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewLTest extends AppTest {

    @Test
    public void eachBuilderReturnsItsTreeWithIdsSizesAndSkinColours() {
        // A set-up activity serves as the builders' context, so they resolve resources and
        // dimensions as they would on a screen.
        Activity context = Robolectric.setupActivity(Activity.class);
        Resources res = context.getResources();
        // Density turns the 44 dp bar height into pixels. At density 2.0 the expected height is 88
        // px, and the cast truncates, so 44 × 1.5 gives 66.
        float density = res.getDisplayMetrics().density;

        View news = NewL.getActivityFindNewsList2(context);
        // The root takes its id from the support design library's R class, not the app's, so
        // lookups must use that same constant.
        assertEquals(android.support.design.R.id.container, news.getId());
        View rewardBar = news.findViewById(R.id.reward_bar);
        assertEquals(View.GONE, rewardBar.getVisibility());
        assertEquals((int) (44 * density), rewardBar.getLayoutParams().height);
        TextView percent = news.findViewById(R.id.txt_dlg_lockscreen_hint_percent);
        assertEquals("90", percent.getText().toString());
        // This colour is checked as a literal ARGB value, not through a resource lookup.
        assertEquals(0xFFF92400, percent.getCurrentTextColor());
        assertTrue(news.findViewById(R.id.gold_egg) instanceof ImageView);

        TPDTabButton tab = (TPDTabButton) NewL.getBtnTabBar(context);
        // The builder both adds the red dot view and stores it in the button's redDot field, and
        // the two must be the same object.
        assertEquals(tab.findViewById(R.id.tpd_tab_btn_red_dot), tab.redDot);
        assertEquals(View.INVISIBLE, tab.redDot.getVisibility());
        assertEquals(res.getColor(R.color.white), tab.redDot.getCurrentTextColor());
        assertEquals(res.getDimensionPixelSize(R.dimen.tabbar_redhot_count_height), tab.redDot.getLayoutParams().height);

        View funcbar = NewL.getCompFuncbarWebsearch(context);
        assertEquals(res.getDimensionPixelSize(R.dimen.funcbar_height), funcbar.getLayoutParams().height);
        // The funcbar's text view uses an id from the qiu.niorgai library's R class.
        assertEquals(res.getColor(R.color.funcbar_textcolor), ((TextView) funcbar.findViewById(qiu.niorgai.R.id.text)).getCurrentTextColor());
        assertTrue(funcbar.findViewById(R.id.funcbar_back) instanceof ImageView);
        assertEquals(View.GONE, ((RefreshButton) funcbar.findViewById(R.id.refresh)).getVisibility());

        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) NewL.getEditPersonItemContainer(context).findViewById(R.id.item_container)).getOrientation());

        View navigation = NewL.getFragmentLiveHometownNavigation(context);
        assertEquals(R.id.navigation_bar, navigation.getId());
        assertTrue(navigation.findViewById(R.id.host_custom_indicator) instanceof DiscoverTabsView);
        ProfilePhotoView avatar = navigation.findViewById(R.id.frag_tpd_hometown_avatar);
        assertEquals(res.getDimensionPixelSize(R.dimen.dimen_36), avatar.getLayoutParams().width);
        assertTrue(navigation.findViewById(R.id.fragment_live_hometown_navigation_badge) instanceof MessageBadgeView);

        View task = NewL.getLayoutTaskCenterVideoView(context);
        // Here the builder's root is itself the custom view, not a plain container that holds it.
        assertTrue(task instanceof VideoTaskView);
        assertEquals(View.GONE, task.findViewById(R.id.iv_redPackage).getVisibility());
        assertEquals(View.VISIBLE, task.findViewById(R.id.lv_redPackage_countdown).getVisibility());

        View contact = NewL.getListitemContact(context);
        assertTrue(contact instanceof ListCheckItem);
        assertTrue(contact.findViewById(qiu.niorgai.R.id.image) instanceof CircularPhotoView);
        assertTrue(contact.findViewById(R.id.check) instanceof CustomCheckedTextView);
        assertEquals(res.getColor(R.color.listitem_header_textColor), ((TextView) contact.findViewById(R.id.listitem_header)).getCurrentTextColor());

        View detail = NewL.getListitemContactDetailOtherInfo(context);
        assertEquals(res.getColor(R.color.listitem_main_textcolor), ((TextView) detail.findViewById(R.id.main_text)).getCurrentTextColor());
        assertTrue(detail.findViewById(R.id.alt_text) instanceof TextView);

        View pick = NewL.getListitemContactPick(context);
        CheckedTextView check = pick.findViewById(R.id.checkbox_enable);
        assertEquals(res.getColor(R.color.grey_400), check.getCurrentTextColor());
        // The divider's height is a dimension resource read as whole pixels, which is how
        // getDimensionPixelSize converts it.
        assertEquals(res.getDimensionPixelSize(R.dimen.listitem_divider_height), pick.findViewById(R.id.listitem_divider).getLayoutParams().height);

        ViewGroup search = (ViewGroup) NewL.getScrWebsearchPage(context);
        // The search page's root id comes from the feedsnews module's R class, and its pager child
        // must be a WebSearchViewPager.
        assertEquals(com.daltedex.feedsnews.R.id.root, search.getId());
        assertTrue(search.findViewById(R.id.ViewPager) instanceof WebSearchViewPager);
    }
}
