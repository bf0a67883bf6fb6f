/*
 * Adds a user, given by screen name, to a list as the chosen account, and reports success as a
 * boolean.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Context;

import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.util.TaskRunner;

import twitter4j.Twitter;

/**
 * ユーザーをリストに加える
 */
class AddListMemberTask extends TaskRunner.Task<Boolean> {

	private static final String TAG = AddListMemberTask.class.getSimpleName();

	private final Context context;
	private final long authUserId;
	private final long listId;
	private final String screenName;

	AddListMemberTask(MainActivity activity, long authUserId, long listId, String screenName) {
		this.context = activity.getApplicationContext();
		this.authUserId = authUserId;
		this.listId = listId;
		this.screenName = screenName;
	}

	@Override
	protected Boolean run() {
		try {
			Twitter twitter = AccountManager.getTwitter(context, authUserId);
			// Makes two requests: showUser turns the screen name into an ID, then the member is
			// added by that ID.
			twitter.createUserListMember(listId, twitter.showUser(screenName).getId());
			return true;
		} catch (Exception e) {
			AppLog.warn(TAG, "run: " + e.toString());
			return false;
		}
	}
}
