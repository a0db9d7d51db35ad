package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A cell with one choice out of a list: a click opens the choice dialog; the choice is stored by
 * the subclass (as a string or an int) and shown as the value text.
 */
public abstract class SettingsListCell extends SettingsCommonCell {

    private int mCurrentEntryIndex;

    public SettingsListCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SettingsListCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsListCell(Context context) {
        super(context);
    }

    @Override
    protected void onInitContent() {
        setArrowVisible(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseDialog();
            }
        });
    }

    /** Stores the entry at the index as the user's choice. */
    protected abstract void persistUserChoose(int index);

    /** Sets the current entry index from the stored choice. */
    protected abstract void calculateCurrentEntryIndex();

    public void setCurrentEntryIndex(int index) {
        mCurrentEntryIndex = index;
    }

    public int getCurrentEntryIndex() {
        return mCurrentEntryIndex;
    }

    public void calculateDisplayValue() {
        calculateCurrentEntryIndex();
        if (mEntries != null && mCurrentEntryIndex < mEntries.length) {
            setValueText(mEntries[mCurrentEntryIndex]);
        }
    }

    private void showChooseDialog() {
        if (mEntries == null) {
            return;
        }
        final String[] items = new String[mEntries.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = mEntries[i].toString();
        }
        final SettingsListDialog dialog = new SettingsListDialog(mContext);
        dialog.show(mDialogTitle != null ? mDialogTitle : getMainText(), items, items[mCurrentEntryIndex], null,
                new SettingsListDialog.DialogClickListener() {
                    @Override
                    public void onClick(int which) {
                        dialog.dismiss();
                        if (which == mCurrentEntryIndex || interceptChange(which)) {
                            return;
                        }
                        persistUserChoose(which);
                        calculateDisplayValue();
                        notifySettingsChange();
                    }
                });
    }
}
