/*
 * Receives the filtered list from AddBookmarksTask when it finishes and hands each entry to the
 * main screen in order.
 */
package net.galnorio.janetter.android.core.activity;

import java.util.List;

import net.galnorio.janetter.android.core.model.TweetDbInfo;
import net.galnorio.janetter.android.core.util.TaskRunner;

/**
 * 選ばれたブックマークをページャに加え、それぞれのタイムラインを読み込む
 */
class AddBookmarksCallback implements TaskRunner.Callback<List<TweetDbInfo>> {

	private final MainActivity activity;

	AddBookmarksCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(List<TweetDbInfo> adds) {
		// The progress dialog is closed first, even when the list is empty and nothing else
		// follows.
		activity.dismissProgress();
		for (TweetDbInfo info : adds) {
			activity.onBookmarkAdded(info);
		}
	}
}
