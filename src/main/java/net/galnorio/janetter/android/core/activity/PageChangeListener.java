/*
 * On each page selection it records the position and the page's contents key, then refreshes the
 * location bar and marks that key read before it schedules the delayed menu work.
 */
package net.galnorio.janetter.android.core.activity;

import android.support.v4.view.ViewPager;

/**
 * ページャのページ切替。現在位置、現在のコンテンツキー、位置バー、既読を更新する
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private final MainActivity main;

	PageChangeListener(MainActivity activity) {
		this.main = activity;
	}

	@Override
	public void onPageSelected(int position) {
		main.currentPosition = position;
		main.setCurrentContentsKey(main.pagerAdapter.getContentsKey(position));
		main.refreshLocationBar();
		main.markContentsRead(main.currentContentsKey);
		main.scheduleDelayedTask();
	}
}
