/*
 * A tap on the cover toggles the layer, which closes the menu, since the cover shows only while
 * the menu is open.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * メニューを開いている間コンテンツを覆うカバー。タップでメニューを閉じる
 */
class CoverClickListener implements View.OnClickListener {

	private final MainActivity activity;

	CoverClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleLayer();
	}
}
