/*
 * Runs after the menu's closing slide and hides the cover and the navigation menu, unless the menu
 * has opened again.
 */
package net.galnorio.janetter.android.core.activity;

import net.galnorio.janetter.android.core.fragment.menu.NavigationMenuFragment;
import net.galnorio.janetter.android.core.util.ViewUtils;

/**
 * メニューを閉じるスライドの終わり。カバーとメニューを隠す
 */
class CloseLayerEndRunnable implements Runnable {

	private final MainActivity activity;

	CloseLayerEndRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// A menu opened again while the slide ran keeps its cover and its menu.
		if (activity.isSlideOpen()) {
			return;
		}
		ViewUtils.hide(activity.cover);
		NavigationMenuFragment menu = activity.getNavigationMenuFragment();
		// When the menu fragment is absent, only the cover is hidden.
		if (menu != null) {
			menu.hideNavigationMenu();
		}
	}
}
