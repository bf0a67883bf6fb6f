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
		// Layer mode 0 is the pager (MainActivity.LAYER_MODE_PAGER), 1 the stack.
		if (activity.layerMode == 0) {
			activity.toggleLayer();
		} else {
			activity.resetToPagerLayer();
			activity.refreshLocationBar();
		}
	}
}
