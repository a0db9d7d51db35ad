/*
 * Settings list cell whose choices are strings from a string-array resource, stored as a string
 * preference under the cell's key. The constructor taking attributes requires a default, loads the
 * entries and the default, then computes the display. calculateCurrentEntryIndex matches the
 * stored string against the entries; when nothing matches, it selects the default entry and
 * overwrites the stored preference with the default.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.tordabex.matrix_sleep.R;
import com.daltedex.smartdialer.utils.PrefRuntimeUtil;

public class SettingsListStringCell extends SettingsListCell {

	public SettingsListStringCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingsListStringCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsCommonCell);

		if(! typedArray.hasValue(R.styleable.SettingsCommonCell_defaultValue)) {
			// Inflation fails at once when defaultValue is missing, and the message names the cell
			// by its main text.
			throw new RuntimeException(getMainText() + ": do not specify a defaultValue");
		}

		int resValueID = typedArray.getResourceId(R.styleable.SettingsCommonCell_entryValues, -1);
		mStringEntryValues = context.getResources().getStringArray(resValueID);

		setDefaultStringValue(typedArray.getString(R.styleable.SettingsCommonCell_defaultValue));

		typedArray.recycle();

		calculateDisplayValue();
	}

	public SettingsListStringCell(Context context) {
		super(context);
	}

	@Override
	protected void onInitContent() {
		super.onInitContent();
		mStringEntryValues = null;
	}

	private String mDefaultStringValue;

	private String[] mStringEntryValues;

	public String[] getStringEntryValues() {
		return mStringEntryValues;
	}

	@Override
	protected void persistUserChoose(int newIndex) {
		// Persists the entry string at newIndex rather than the index, so a saved choice stays
		// valid if the order of entries in the resource changes.
		PrefRuntimeUtil.setKey(getPreferenceKey(), getStringEntryValues()[newIndex]);
	}

	public void setDefaultStringValue(String newDefaultValue) {
		mDefaultStringValue = newDefaultValue;
	}

	public void setStringEntryValues(String[] newStringEntryValues) {
		mStringEntryValues = newStringEntryValues;
	}

	@Override
	protected void calculateCurrentEntryIndex() {
		String conf = PrefRuntimeUtil.getKeyString(mPrefKey, mDefaultStringValue);
		int defaultIndex = 0;
		int index = 0;
		for(String storedValue : mStringEntryValues) {
			if(storedValue.equals(mDefaultStringValue)) {
				defaultIndex = index;
			}
			if(storedValue.equals(conf)) {
				setCurrentEntryIndex(index);
				return;
			}
			index ++;
		}
		// No entry matched, so the default entry is shown (index 0 if the default is absent from
		// the entries). When a key exists, the default is also written back, so the unknown stored
		// string does not remain.
		setCurrentEntryIndex(defaultIndex);
		if(mPrefKey != null){
			PrefRuntimeUtil.setKey(mPrefKey, mDefaultStringValue);
		}
	}
}
