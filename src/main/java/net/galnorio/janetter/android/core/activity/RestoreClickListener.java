/*
 * Click handler that tries a restore and calls onAccountsChanged only when restoreAccount reports
 * success; when it returns false, nothing more happens here.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * ようこそ画面の復元ボタン。バックアップからアカウントを復元できたらメイン画面へ進みます
 */
class RestoreClickListener implements View.OnClickListener {
	private final WelcomeActivity activity;

	RestoreClickListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.restoreAccount()) {
			activity.onAccountsChanged();
		}
	}
}
