/*
 * Click handler that calls the main screen's toggleLayer; each click flips the state, so one
 * button serves both ways.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * メニューボタン。メニューを開閉する
 */
class MenuButtonClickListener implements View.OnClickListener {

	private final MainActivity activity;

	MenuButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleLayer();
	}
}
