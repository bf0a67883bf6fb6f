/*
 * Bookmarks the page that matches the screen's current contents key, passing its timeline info to
 * the main screen.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

import net.galnorio.janetter.android.core.fragment.ContentsFragment;

/**
 * ブックマーク追加ボタン。スタック表示中のコンテンツをページャに加える
 */
class AddBookmarkButtonClickListener implements View.OnClickListener {

	private final MainActivity activity;

	AddBookmarkButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ContentsFragment f = activity.findContentsFragment(activity.currentContentsKey);
		// If no page has that key, including when the key is null, nothing is added.
		if (f != null) {
			activity.addBookmarkContents(f.getTweetDbInfo());
		}
	}
}
