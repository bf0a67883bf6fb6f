/*
 * Dialog button that starts OAuth on the welcome screen through startOAuth; it ignores the dialog
 * and the button index.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.DialogInterface;

/**
 * 認証確認ダイアログの OK。認証を始めます
 */
class OAuthOkListener implements DialogInterface.OnClickListener {
	private final WelcomeActivity activity;

	OAuthOkListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startOAuth();
	}
}
