/*
 * Click handler that sends the accounts screen's done button through handleBack, so both exits
 * take one path.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * アカウント一覧画面の完了ボタン。戻るボタンと同じ
 */
class DoneClickListener implements View.OnClickListener {
	private final AccountsActivity activity;

	DoneClickListener(AccountsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.handleBack();
	}
}
