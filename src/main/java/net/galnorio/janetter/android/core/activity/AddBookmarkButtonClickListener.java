package net.galnorio.janetter.android.core.activity;

import android.view.View;

import net.galnorio.janetter.android.core.fragment.ContentsFragment;
import net.galnorio.janetter.android.core.model.TweetDbInfo;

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
		if (f == null) {
			return;
		}
		String key = f.getContentsKey();
		// A user page carries the user's name; other pages are titled by the value of their key (a query, an id).
		String title = f.getArguments().getString("target_user_name");
		if (title == null) {
			title = key.substring(key.indexOf('.') + 1);
		}
		activity.addBookmarkContents(new TweetDbInfo(f.getAuthUserId(), key, title));
	}
}
