/*
 * Dialog button that opens the page named by the pro_info_url string resource with an ACTION_VIEW
 * intent, so the system hands that URL to an app that can show it.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.galnorio.janetter.android.core.R;

/**
 * アカウント数上限ダイアログの「Pro について」。Pro 版の紹介ページを開きます
 */
class OpenProInfoListener implements DialogInterface.OnClickListener {
	private final AccountsActivity activity;

	OpenProInfoListener(AccountsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.pro_info_url))));
	}
}
