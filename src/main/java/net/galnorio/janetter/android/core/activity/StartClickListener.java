/*
 * Forwards a tap on the welcome screen's start button to the activity's OAuth confirmation dialog;
 * it keeps no state of its own.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * ようこそ画面の開始ボタン。ブラウザで認証することを確認します
 */
class StartClickListener implements View.OnClickListener {
	private final WelcomeActivity activity;

	StartClickListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showExecuteOAuthDialog();
	}
}
