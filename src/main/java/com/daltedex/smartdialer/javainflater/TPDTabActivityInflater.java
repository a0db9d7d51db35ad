/*
 * Builds the main tab screen's view tree by hand and gives each part the id other code looks up:
 * R.id.drawer_layout, tab_container, tab_bar and left_drawer. The DrawerLayout's first child is a
 * vertical column with the tab container over a fixed-height tab bar, and its second child is the
 * left drawer. Skin colors come from SkinManager.
 */
package com.daltedex.smartdialer.javainflater;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daltedex.smartdialer.attached.IJavaInflater;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.tools.PersonLeftDrawer;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.tordabex.matrix_sleep.R;

/**
 * activity_main in code: a drawer layout holding the tab container above the tab bar, and the
 * left drawer (PersonLeftDrawer). The tab bar's buttons are added by TPDTabActivity.
 */
public class TPDTabActivityInflater implements IJavaInflater {
    @Override
    public View inflate(Context context, int layoutId, ViewGroup root, boolean attachToRoot, int theme) {
        SkinManager sm = SkinManager.getInst();
        DrawerLayout drawerLayout = new DrawerLayout(context);
        drawerLayout.setId(R.id.drawer_layout);
        drawerLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        FrameLayout tabContainer = new FrameLayout(context);
        tabContainer.setId(R.id.tab_container);
        // Height 0 with weight 1 gives the container all the height the tab bar leaves, so the bar
        // stays at the bottom.
        content.addView(tabContainer, new LinearLayout.LayoutParams(-1, 0, 1f));
        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setId(R.id.tab_bar);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        tabBar.setBackgroundDrawable(sm.getDrawable(R.color.tabbar_bg));
        content.addView(tabBar, new LinearLayout.LayoutParams(-1, DimentionUtil.getDimen(R.dimen.tabbar_height)));
        // DrawerLayout treats the child without a gravity as content, and the content must be its
        // first child.
        drawerLayout.addView(content, new DrawerLayout.LayoutParams(-1, -1));

        PersonLeftDrawer leftDrawer = new PersonLeftDrawer(context);
        leftDrawer.setId(R.id.left_drawer);
        leftDrawer.setBackgroundDrawable(sm.getDrawable(R.color.white));
        // Gravity.START marks this child as the drawer that slides in from the start edge.
        drawerLayout.addView(leftDrawer, new DrawerLayout.LayoutParams(DimentionUtil.getDimen(R.dimen.left_drawer_width), -1, Gravity.START));

        // The view is attached only when there is a root and attachToRoot is set; the drawer
        // layout is returned either way.
        if (root != null && attachToRoot) {
            root.addView(drawerLayout);
        }
        return drawerLayout;
    }
}
