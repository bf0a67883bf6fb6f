/*
 * Handles the dialog's positive click. It deletes the account with the given user id, drops its
 * row from the accounts screen's adapter and moves the id from the registered set to the deleted
 * set, then shows a done message with the name.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.DialogInterface;

import net.galnorio.janetter.android.core.model.AccountManager;

/**
 * 削除確認ダイアログの「はい」。アカウントをそのタイムラインごと削除します
 */
class DeleteAccountListener implements DialogInterface.OnClickListener {
	private final AccountsActivity activity;
	private final int position;
	private final long userId;
	private final String userName;

	DeleteAccountListener(AccountsActivity activity, int position, long userId, String userName) {
		this.activity = activity;
		this.position = position;
		this.userId = userId;
		this.userName = userName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AccountManager.delete(activity.getApplicationContext(), userId);
		// Removal is by position, so position must still point at this account's row when the
		// click arrives.
		activity.accountAdapter.removeAt(position);
		activity.accountAdapter.notifyDataSetChanged();
		activity.registeredUserIds.remove(userId);
		activity.deletedUserIds.add(userId);
		activity.showDeleteDone(userName);
	}
}
