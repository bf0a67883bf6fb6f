/*
 * Background task that removes the tweet databases, bookmarks and pins of every given user id.
 * After that it posts PagesDropped to the activity's handler, so the page and menu changes happen
 * there.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Context;

import net.galnorio.janetter.android.core.model.TweetDbRegistry;
import net.galnorio.janetter.android.core.model.db.BookmarkDb;
import net.galnorio.janetter.android.core.model.db.PinDb;
import net.galnorio.janetter.android.core.util.TaskRunner;

/**
 * 削除されたアカウントのタイムライン、ブックマークしたリスト、ピンを消し、その後でページを閉じてメニューを作り直す
 */
class DeleteAccountsTask extends TaskRunner.Task<Void> {

	private final MainActivity activity;
	private final Context context;
	private final long[] userIds;

	DeleteAccountsTask(MainActivity activity, long[] userIds) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.userIds = userIds;
	}

	@Override
	protected Void run() {
		for (long userId : userIds) {
			TweetDbRegistry.removeByUserId(context, userId);
			BookmarkDb.deleteByUser(context, userId);
			PinDb.deleteByUser(context, userId);
		}
		// This is posted only after the loop, so the screen is rebuilt once for the whole batch
		// rather than once per id.
		activity.handler.post(new PagesDropped(activity));
		return null;
	}

	/**
	 * 消えたアカウントのページが重なっていれば閉じてページャに戻り、メニューを作り直す
	 */
	static class PagesDropped implements Runnable {

		private final MainActivity activity;

		PagesDropped(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// The task may end after the screen has started finishing, and in that case it leaves
			// the screen's views alone.
			if (activity.isFinishing()) {
				return;
			}
			activity.resetToPagerLayer();
			activity.refreshLocationBar();
			activity.refreshNavigationMenu();
		}
	}
}
