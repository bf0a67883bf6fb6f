/*
 * Opens the post screen for the current page. The account comes from the page's contents fragment,
 * or is the default account when no fragment is found, and on a tweet page the post becomes a
 * reply.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Intent;
import android.view.View;

import net.galnorio.janetter.android.core.fragment.ContentsFragment;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.twitter.TimelineStore;
import net.galnorio.janetter.android.core.model.twitter.Tweet;

/**
 * 投稿ボタン。表示中のコンテンツのアカウントで投稿画面を開く
 */
class PostButtonClickListener implements View.OnClickListener {

	private final MainActivity activity;

	PostButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String key = activity.currentContentsKey;
		ContentsFragment f = activity.findContentsFragment(key);
		// For example, a key with no matching fragment falls back to the default user id.
		long authUserId = (f != null) ? f.getAuthUserId() : AccountManager.getDefaultUserId(activity);

		Intent intent = new Intent(activity, PostActivity.class);
		intent.putExtra(PostActivity.extraAuthUserId, authUserId);
		// A tweet's page: a reply to the tweet stored under its key
		if (key != null && key.startsWith("tweet.")) {
			Tweet t = TimelineStore.getLatestTweet(activity, authUserId, key);
			String name = t.getUser().getScreenName();
			// Prefills "@name " with the cursor at the end and passes the tweet id, the handle,
			// the text and the author's image URL as reply context.
			intent.putExtra(PostActivity.extraEditText, "@" + name + " ").putExtra(PostActivity.extraCursorBottom, true)
				.putExtra(PostActivity.extraReplyStatusId, t.getId()).putExtra(PostActivity.extraReplyScreenName, name)
				.putExtra(PostActivity.extraReplyStatusText, t.getText())
				.putExtra(PostActivity.extraReplyUserImageUrl, t.getUser().getProfileImageUrl());
		}
		activity.startActivity(intent);
	}
}
