/*
 * Click handler that hands hashtag insertion to the post screen's insertHashtag.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * カーソル位置に # を入れる
 */
class HashtagClickListener implements View.OnClickListener {

	private final PostActivity activity;

	HashtagClickListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.insertHashtag();
	}
}
