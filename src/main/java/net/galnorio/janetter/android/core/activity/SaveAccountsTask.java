/*
 * Takes a snapshot of the adapter's accounts in order when constructed, then saves that order in
 * the background.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.util.TaskRunner;

/**
 * アカウント一覧の並び順を保存します
 */
class SaveAccountsTask extends TaskRunner.Task<Void> {
	private final Context context;
	private final List<Account> accounts = new ArrayList<Account>();

	SaveAccountsTask(AccountsActivity activity) {
		context = activity.getApplicationContext();
		// The accounts are copied here, on the thread that builds the task, so run never touches
		// the adapter; changes made to the adapter later are not saved by this task.
		for (int i = 0; i < activity.accountAdapter.getCount(); i++) {
			accounts.add(activity.accountAdapter.getItem(i));
		}
	}

	@Override
	protected Void run() {
		AccountManager.saveOrder(context, accounts);
		return null;
	}
}
