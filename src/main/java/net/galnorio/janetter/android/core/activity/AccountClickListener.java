/*
 * Lists the accounts as "@screenName" items and switches the post screen to the one chosen.
 */
package net.galnorio.janetter.android.core.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;

/**
 * 投稿するアカウントを選ばせる
 */
class AccountClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

	private final PostActivity activity;
	private List<Account> accounts;

	AccountClickListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The list is fetched on each tap and kept, so the index the dialog returns points into
		// the same list the names came from.
		accounts = AccountManager.getAccounts(activity);
		CharSequence[] names = new CharSequence[accounts.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = "@" + accounts.get(i).screenName;
		}
		new AlertDialog.Builder(activity)
			.setItems(names, this)
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the position of the tapped name, in the order of accounts.
		activity.switchAccount(accounts.get(which).userId);
	}
}
