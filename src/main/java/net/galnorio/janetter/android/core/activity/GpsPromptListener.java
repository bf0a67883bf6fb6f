/*
 * Dialog button that starts the system location-source settings activity from the post screen,
 * with the Settings.ACTION_LOCATION_SOURCE_SETTINGS intent.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 位置情報の設定画面を開く
 */
class GpsPromptListener implements DialogInterface.OnClickListener {

	private final PostActivity activity;

	GpsPromptListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
