/*
 * Ties a boolean cell's view, its stored pref and its click together. onInitContent runs from the
 * base constructor and installs a non-clickable switch through setBooleanElement; subclasses can
 * pass another IBooleanChangeInterface instead. A click computes the flipped state and first lets
 * the page's config take it over. Otherwise the cell shows the new state, writes the pref and
 * tells the page.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.widget.TSwitch;

/**
 * An on/off cell kept in the boolean pref under its key (default: defaultBooleanValue). A click
 * flips it; the state is shown by its element (a switch here, other views in subclasses).
 */
public class SettingsBooleanCell extends SettingsCommonCell {

    /**
     * Set during the base constructor through onInitContent. It must stay without an initializer:
     * an initializer would run after super returns and reset the field to null.
     */
    private IBooleanChangeInterface mElement;

    public SettingsBooleanCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SettingsBooleanCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsBooleanCell(Context context) {
        super(context);
    }

    @Override
    protected void onInitContent() {
        final TSwitch switchView = new TSwitch(mContext);
        // Not clickable, so a tap reaches the whole row's click listener instead of toggling the
        // switch on its own.
        switchView.setClickable(false);
        setBooleanElement(new IBooleanChangeInterface() {
            @Override
            public void setChecked(boolean newStatus) {
                switchView.setChecked(newStatus);
            }

            @Override
            public View getView() {
                return switchView;
            }

            @Override
            public boolean getChecked() {
                return switchView.isChecked();
            }
        });
    }

    public void setBooleanElement(IBooleanChangeInterface element) {
        mElement = element;
        setWidget(element.getView());
        // Without a key, the cell only starts from defaultBooleanValue and nothing is persisted.
        element.setChecked(mPrefKey != null ? PrefUtil.getKeyBoolean(mPrefKey, mDefaultBooleanValue) : mDefaultBooleanValue);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newStatus = !mElement.getChecked();
                // When the change is intercepted, the view, the pref and the page all keep the old
                // state, and the config's onClickChange receives the new one.
                if (interceptChange(newStatus)) {
                    return;
                }
                mElement.setChecked(newStatus);
                if (mPrefKey != null) {
                    PrefUtil.setKey(mPrefKey, newStatus);
                }
                notifySettingsChange();
            }
        });
    }

    public boolean isChecked() {
        return mElement.getChecked();
    }
}
