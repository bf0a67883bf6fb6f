/*
 * Dialog button that closes the post screen through closeActivity without calling saveDraft, so
 * the text is dropped.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.DialogInterface;

/**
 * 保存せずに閉じる
 */
class DiscardDraftListener implements DialogInterface.OnClickListener {

	private final PostActivity activity;

	DiscardDraftListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.closeActivity();
	}
}
