/*
 * Handles the header's left button according to the activity's layer mode.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * ヘッダ左のボタン。ページャではメニューを開閉し、スタック表示中はページャに戻る
 */
class UtilButtonClickListener implements View.OnClickListener {

	private final MainActivity activity;

	UtilButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.layerMode == MainActivity.LAYER_MODE_PAGER) {
			activity.toggleLayer();
		} else {
			// Any mode other than the pager returns to the pager, then refreshes the location bar
			// for it.
			activity.resetToPagerLayer();
			activity.refreshLocationBar();
		}
	}
}
