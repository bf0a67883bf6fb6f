/*
 * Passes a tap on the submit button to PostActivity.submitPost, which does all of the posting
 * work.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * ツイートを送信する
 */
class SubmitClickListener implements View.OnClickListener {

	private final PostActivity activity;

	SubmitClickListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitPost();
	}
}
