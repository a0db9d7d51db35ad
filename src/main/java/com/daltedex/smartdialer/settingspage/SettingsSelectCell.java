/*
 * Boolean settings cell that shows its state as a radio image. onInitContent inflates the image
 * and installs an IBooleanChangeInterface that maps checked to the image's selected state.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.smartdialer.attached.SkinManager;

/**
 * Boolean cell whose state is shown by a radio image.
 */
public class SettingsSelectCell extends SettingsBooleanCell {

	public SettingsSelectCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingsSelectCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsSelectCell(Context context) {
		super(context);
	}

	private ImageView mRadioImage;

	@Override
	protected void onInitContent() {
		// Inflated through SkinManager rather than a plain inflater.
		mRadioImage = (ImageView) SkinManager.getInst().inflate(mContext, R.layout.settings_common_radio_button);

		// The checked state lives only in the image's selected flag, so getChecked reads back
		// whatever setChecked last set.
		setBooleanElement(new IBooleanChangeInterface() {

			@Override
			public void setChecked(boolean newStatus) {
				mRadioImage.setSelected(newStatus);
			}

			@Override
			public View getView() {
				return mRadioImage;
			}

			@Override
			public boolean getChecked() {
				return mRadioImage.isSelected();
			}
		});
	}
}
