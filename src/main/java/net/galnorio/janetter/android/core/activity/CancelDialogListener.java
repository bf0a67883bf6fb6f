/*
 * Closes the draft prompt and returns focus and the keyboard to the post text, so editing
 * continues.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.DialogInterface;

/**
 * 下書き確認を閉じて編集に戻る
 */
class CancelDialogListener implements DialogInterface.OnClickListener {

	private final PostActivity activity;

	CancelDialogListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.showInputMethodEditor(activity.editText);
	}
}
