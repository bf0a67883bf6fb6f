package net.galnorio.janetter.android.core.activity;

import android.content.Intent;
import android.view.View;

import net.galnorio.janetter.android.core.fragment.ContentsFragment;
import net.galnorio.janetter.android.core.model.AccountManager;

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
		ContentsFragment f = activity.findContentsFragment(activity.currentContentsKey);
		long authUserId = (f != null) ? f.getAuthUserId() : AccountManager.getDefaultUserId(activity);

		Intent intent = new Intent(activity, PostActivity.class);
		intent.putExtra(PostActivity.extraAuthUserId, authUserId);
		activity.startActivity(intent);
	}
}
