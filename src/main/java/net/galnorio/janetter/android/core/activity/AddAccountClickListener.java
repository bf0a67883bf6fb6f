/*
 * Starts account authorization when the screen allows another account; otherwise shows the limit
 * message for the current edition.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

import net.galnorio.janetter.android.core.config.AppInfo;

/**
 * アカウント一覧画面の追加ボタン。上限 (無料版 3、Pro 7) に達していなければ認証を始める
 */
class AddAccountClickListener implements View.OnClickListener {
	private final AccountsActivity activity;

	AddAccountClickListener(AccountsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.canRegisterAccount()) {
			activity.startOAuth();
		} else if (AppInfo.isPro()) {
			activity.showMaxProLimit();
		} else {
			activity.showMaxDefaultLimit();
		}
	}
}
