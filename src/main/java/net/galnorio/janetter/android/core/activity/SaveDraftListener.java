/*
 * Dialog button that saves the draft and then closes the post screen; this order makes the save
 * happen before the screen goes away.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.DialogInterface;

/**
 * 下書きに保存して閉じる
 */
class SaveDraftListener implements DialogInterface.OnClickListener {

	private final PostActivity activity;

	SaveDraftListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.saveDraft();
		activity.closeActivity();
	}
}
