/*
 * Location listener that hands each update to the post screen and then stops location updates, so
 * normally only the first fix is used.
 */
package net.galnorio.janetter.android.core.activity;

import android.location.Location;
import android.location.LocationListener;

/**
 * 最初に届いた位置を付けて、位置の取得を止める
 */
class LocationUpdateListener implements LocationListener {

	private final PostActivity activity;

	LocationUpdateListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.handleLocation(location);
		activity.stopLocationService();
	}
}
