/*
 * Callback after the order is saved that hides the progress indicator and then finishes the
 * accounts screen through finishWithResult.
 */
package net.galnorio.janetter.android.core.activity;

import net.galnorio.janetter.android.core.util.TaskRunner;

/**
 * 並び順の保存後、メイン画面に戻ります
 */
class SaveAccountsCallback implements TaskRunner.Callback<Void> {
	private final AccountsActivity activity;

	SaveAccountsCallback(AccountsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Void result) {
		activity.dismissProgress();
		activity.finishWithResult();
	}
}
