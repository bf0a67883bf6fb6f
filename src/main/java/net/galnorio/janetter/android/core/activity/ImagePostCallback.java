/*
 * Post result callback that, on error, logs the image post's text under the post screen's tag
 * before the shared error handling runs.
 */
package net.galnorio.janetter.android.core.activity;

import net.galnorio.janetter.android.core.util.AppLog;

/**
 * 画像付き投稿の結果。扱いは本文だけの投稿と同じ
 */
class ImagePostCallback extends TweetPostCallback {

	private final String text;

	ImagePostCallback(PostActivity activity, String text) {
		super(activity);
		this.text = text;
	}

	@Override
	public void onError(Exception error) {
		AppLog.error(PostActivity.TAG, "image post failed: " + text);
		super.onError(error);
	}
}
