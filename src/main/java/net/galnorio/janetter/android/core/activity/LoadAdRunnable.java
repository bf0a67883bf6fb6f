/*
 * Runnable that loads an ad into the main screen's ad view and does nothing when that view is
 * null.
 */
package net.galnorio.janetter.android.core.activity;

/**
 * 広告を読み込む
 */
class LoadAdRunnable implements Runnable {

	private final MainActivity activity;

	LoadAdRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.adView != null) {
			activity.adView.loadAd();
		}
	}
}
