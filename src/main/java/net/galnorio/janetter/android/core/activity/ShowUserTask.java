/*
 * Looks up one user by screen name through the API for the given signed-in account and turns the
 * answer into the app's own User entity. TaskRunner runs run() and hands its result, or null on
 * any failure, to the callback.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Context;

import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.model.entity.User;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.util.TaskRunner;

/**
 * スクリーンネームからユーザーを API で読む。読めなければ null
 */
class ShowUserTask extends TaskRunner.Task<User> {

	private static final String TAG = ShowUserTask.class.getSimpleName();

	private final Context context;
	private final long authUserId;
	private final String screenName;

	ShowUserTask(MainActivity activity, long authUserId, String screenName) {
		// Only the application context is kept, so the task holds no reference to the activity
		// while it runs.
		this.context = activity.getApplicationContext();
		this.authUserId = authUserId;
		this.screenName = screenName;
	}

	@Override
	protected User run() {
		try {
			// Any exception from getting the client or from the lookup falls to the catch below.
			twitter4j.User u = AccountManager.getTwitter(context, authUserId).showUser(screenName);
			return new User(u.getId(), u.getScreenName(), u.getName(), u.getProfileImageURL());
		} catch (Exception e) {
			AppLog.warn(TAG, "run: " + e.toString());
			// Null is the not-found signal that the callback checks.
			return null;
		}
	}
}
