/*
 * Click handler that toggles location: it clears the location when the post screen already has one
 * and otherwise starts attaching one.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * 位置情報を付ける、または外す
 */
class GeoClickListener implements View.OnClickListener {

	private final PostActivity activity;

	GeoClickListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.hasLocation) {
			activity.clearLocation();
		} else {
			activity.attachLocationInfo();
		}
	}
}
