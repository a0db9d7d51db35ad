/*
 * Inflates the config's page XML into a vertical container inside a ScrollView and keeps the
 * config for routing cell events. Cells find this page by walking up their parents.
 * interceptChange hands a change to the config when the config claims that key. onSettingsChange
 * first refreshes the enabled state of every cell, then tells the config.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tordabex.matrix_sleep.R;

/**
 * A scrolling settings page: the cells of its config's page XML, then the config's extra views.
 * Cells report their changes here, and the page passes them to the config.
 */
public class SettingsCommonPage extends ScrollView {

    private final ICustomConfig mConfig;
    private final LinearLayout mContainer;

    public SettingsCommonPage(Context context, ICustomConfig config) {
        super(context);
        mConfig = config;
        setFillViewport(true);
        setBackgroundResource(R.color.listview_bg);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Inflation runs after mConfig is assigned. refreshCells then applies each cell's
        // dependency once, so the first view already shows the right enabled states.
        LayoutInflater.from(context).inflate(getResources().getXml(config.getPageResourceId()), mContainer, true);
        refreshCells(mContainer);
    }

    public SettingsCommonCell findCellByKey(String key) {
        return findCell(mContainer, key);
    }

    /**
     * A depth-first search in child order; the first cell whose key matches wins. A null key
     * matches a cell that has no key.
     */
    private static SettingsCommonCell findCell(ViewGroup group, String key) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SettingsCommonCell && TextUtils.equals(key, ((SettingsCommonCell) child).getPreferenceKey())) {
                return (SettingsCommonCell) child;
            }
            if (child instanceof ViewGroup) {
                SettingsCommonCell cell = findCell((ViewGroup) child, key);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    public void addExtraView(View view) {
        mContainer.addView(view);
    }

    boolean interceptChange(String key, Object data) {
        if (mConfig.getShouldInterceptStateChange(key)) {
            mConfig.onClickChange(key, data);
            return true;
        }
        return false;
    }

    void onSettingsChange(String key) {
        // The refresh comes before the config callback, so the config sees dependent cells already
        // enabled or disabled.
        refreshCells(mContainer);
        mConfig.onSettingsChange(key);
    }

    private static void refreshCells(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SettingsCommonCell) {
                ((SettingsCommonCell) child).refreshEnabled();
            } else if (child instanceof ViewGroup) {
                refreshCells((ViewGroup) child);
            }
        }
    }
}
