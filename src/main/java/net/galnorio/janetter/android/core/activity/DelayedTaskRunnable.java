/*
 * Runs deferred main-screen work: it clears the activity's pending flag first, then syncs the
 * navigation menu's selection and then the menu itself.
 */
package net.galnorio.janetter.android.core.activity;

/**
 * メイン画面の遅延処理。ページ切替が落ち着いてから、メニューの選択と未読表示を合わせる
 */
class DelayedTaskRunnable implements Runnable {

	private final MainActivity activity;

	DelayedTaskRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.delayedTaskPending = false;
		activity.updateNavigationMenuSelection();
		activity.updateNavigationMenu();
	}
}
