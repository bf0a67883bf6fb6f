/*
 * Looks up the fragment for the current contents key and calls its refresh; nothing happens when
 * no fragment matches.
 */
package net.galnorio.janetter.android.core.activity;

import net.galnorio.janetter.android.core.fragment.ContentsFragment;

/**
 * メニューを閉じたとき、表示中のコンテンツを保存済みの内容で表示し直す
 */
class RefreshContentsRunnable implements Runnable {

	private final MainActivity activity;

	RefreshContentsRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ContentsFragment f = activity.findContentsFragment(activity.currentContentsKey);
		if (f != null) {
			f.refresh();
		}
	}
}
