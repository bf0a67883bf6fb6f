/*
 * Dialog button that only dismisses the dialog; the accounts screen it is given plays no part in
 * the click.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.DialogInterface;

/**
 * アカウント数上限ダイアログの OK
 */
class LimitOkListener implements DialogInterface.OnClickListener {
	private final AccountsActivity activity;

	LimitOkListener(AccountsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
