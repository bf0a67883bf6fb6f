/*
 * Dialog button that calls the main screen's quitApp; it does not check which button was pressed.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.DialogInterface;

/**
 * 終了確認の「はい」。アプリを終える
 */
class QuitConfirmListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;

	QuitConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.quitApp();
	}
}
