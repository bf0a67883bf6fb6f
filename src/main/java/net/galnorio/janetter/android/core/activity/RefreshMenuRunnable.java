/*
 * Syncs the navigation menu's selection and then its contents. Unlike the delayed task, it leaves
 * the pending flag alone.
 */
package net.galnorio.janetter.android.core.activity;

/**
 * 開くメニューの選択と未読表示を合わせる
 */
class RefreshMenuRunnable implements Runnable {

	private final MainActivity activity;

	RefreshMenuRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateNavigationMenuSelection();
		activity.updateNavigationMenu();
	}
}
