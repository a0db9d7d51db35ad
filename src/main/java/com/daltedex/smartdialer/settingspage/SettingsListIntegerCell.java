/*
 * Settings list cell whose choices are integers from an integer-array resource, stored as an
 * integer preference under the cell's key. The constructor taking attributes requires a default,
 * loads the entries and the default, then computes the display. persistUserChoose saves the entry
 * at a picked index, and calculateCurrentEntryIndex maps the stored number back to an entry
 * position.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.tordabex.matrix_sleep.R;
import com.daltedex.smartdialer.utils.PrefRuntimeUtil;

public class SettingsListIntegerCell extends SettingsListCell {

	public SettingsListIntegerCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingsListIntegerCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsCommonCell);

		// Inflation fails at once when defaultValueInt is missing, and the message names the cell
		// by its main text.
		if(! typedArray.hasValue(R.styleable.SettingsCommonCell_defaultValueInt)) {
			throw new RuntimeException(getMainText() + ": do not specify a defaultValue");
		}

		int resValueID = typedArray.getResourceId(R.styleable.SettingsCommonCell_entryValues, -1);
		mIntEntryValues = context.getResources().getIntArray(resValueID);

		setDefaultIntValue(typedArray.getInt(R.styleable.SettingsCommonCell_defaultValueInt, 0));

		typedArray.recycle();

		calculateDisplayValue();
	}

	public SettingsListIntegerCell(Context context) {
		super(context);
	}

	@Override
	protected void onInitContent() {
		super.onInitContent();
		mIntEntryValues = null;
	}

	private int mDefaultIntValue;

	private int[] mIntEntryValues;

	public int[] getIntEntryValues() {
		return mIntEntryValues;
	}

	@Override
	protected void persistUserChoose(int newIndex) {
		// Stores the integer at newIndex, not the index itself, so newIndex must lie within the
		// entry array.
		PrefRuntimeUtil.setKey(getPreferenceKey(), getIntEntryValues()[newIndex]);
	}

	public void forceChangeUserChoose(int value) {
		// Writes the value without checking it against the entries; calculateCurrentEntryIndex
		// later maps an unknown number to an entry.
		PrefRuntimeUtil.setKey(mPrefKey, value);
	}

	public int getCurrentUserChoose() {
		return PrefRuntimeUtil.getKeyInt(mPrefKey, mDefaultIntValue);
	}

	public void setDefaultIntValue(int newDefaultValue) {
		mDefaultIntValue = newDefaultValue;
	}

	public void setIntEntryValues(int[] newIntEntryValues) {
		mIntEntryValues = newIntEntryValues;
	}

	@Override
	protected void calculateCurrentEntryIndex() {
		int conf = PrefRuntimeUtil.getKeyInt(mPrefKey, mDefaultIntValue);
		int defaultIndex = 0;
		int index = 0;
		// Worked example with entries {10, 20, 30} and default 20: a stored 30 matches at index 2
		// and returns at once; a stored 45 matches nothing and is above 30, so index 2 is chosen;
		// a stored 15 falls back to defaultIndex 1. If the default is not among the entries,
		// defaultIndex stays 0.
		for(int storedValue : mIntEntryValues) {
			if(storedValue == mDefaultIntValue) {
				defaultIndex = index;
			}
			if(storedValue == conf) {
				setCurrentEntryIndex(index);
				return;
			}
			index ++;
		}
		// a stored value above the last entry maps to the last entry, otherwise to the default entry
		if(conf > mIntEntryValues[mIntEntryValues.length - 1]) {
			setCurrentEntryIndex(mIntEntryValues.length - 1);
		} else {
			setCurrentEntryIndex(defaultIndex);
		}
	}
}
