/*
 * Receives the result of posting a tweet and reports it to PostActivity.
 */
package net.galnorio.janetter.android.core.activity;

import net.galnorio.janetter.android.core.api.ApiCallback;

import twitter4j.Status;

/**
 * 投稿できたら閉じる。失敗したらエラーを出し、本文は残す
 */
class TweetPostCallback implements ApiCallback<Status> {

	private final PostActivity activity;

	TweetPostCallback(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(Status status) {
		// The progress is dismissed first on both paths, before the success or error handling.
		activity.dismissProgress();
		activity.onPostSucceeded();
	}

	@Override
	public void onError(Exception error) {
		activity.dismissProgress();
		// The exception's message is shown as it is, and it may be null.
		activity.showError(error.getMessage());
	}
}
