/*
 * Timer task for the location lookup. Timer threads are not the UI thread, so it switches to the
 * UI thread before it stops location updates and shows an error toast.
 */
package net.galnorio.janetter.android.core.activity;

import java.util.TimerTask;

import net.galnorio.janetter.android.core.R;

/**
 * 位置が取れないまま時間切れになったら、取得を止めて知らせる
 */
class LocationTimeoutTask extends TimerTask {

	private final PostActivity activity;

	LocationTimeoutTask(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.stopLocationService();
				activity.showToast(R.string.error_get_location);
			}
		});
	}
}
