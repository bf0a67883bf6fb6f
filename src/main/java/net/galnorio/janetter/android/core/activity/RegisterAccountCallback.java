/*
 * Rebuilds the navigation menu after the profile task, but only when the task returned an account
 * and the main screen is not finishing.
 */
package net.galnorio.janetter.android.core.activity;

import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.util.TaskRunner;

/**
 * プロフィールを読み直したら、メニューのアカウントボタンを作り直す
 */
class RegisterAccountCallback implements TaskRunner.Callback<Account> {

	private final MainActivity activity;

	RegisterAccountCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(Account account) {
		if (account != null && !activity.isFinishing()) {
			activity.refreshNavigationMenu();
		}
	}
}
