/*
 * The close button behaves exactly like the back key, going through the post screen's
 * handleBackPress.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * 閉じる。編集済みなら下書き保存を確認する
 */
class CloseClickListener implements View.OnClickListener {

	private final PostActivity activity;

	CloseClickListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.handleBackPress();
	}
}
