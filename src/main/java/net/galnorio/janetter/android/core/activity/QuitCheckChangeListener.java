/*
 * Checkbox listener that stores the opposite of the checked state as the quit-check setting.
 * Checking the box turns the confirmation off, and unchecking it turns the confirmation back on.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Context;
import android.widget.CompoundButton;

import net.galnorio.janetter.android.core.AppConfig;

/**
 * 終了確認の「次から確認しない」。チェックで終了確認を止める
 */
class QuitCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	private final MainActivity activity;
	private final Context context;

	QuitCheckChangeListener(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		AppConfig.setQuitCheckEnabled(context, !isChecked);
	}
}
