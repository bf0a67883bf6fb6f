/*
 * Acts on the choice made in a user dialog for one account and screen name, and is also the
 * callback of the user lookup that it starts.
 */
package net.galnorio.janetter.android.core.activity;

import net.galnorio.janetter.android.core.fragment.dialog.UserDialog;
import net.galnorio.janetter.android.core.model.entity.User;
import net.galnorio.janetter.android.core.util.TaskRunner;

/**
 * ユーザーダイアログで選ばれたこと: ユーザーのページを開く、またはリストに加えるリストを選ばせる
 */
class UserDialogCallback implements UserDialog.UserDialogListener, TaskRunner.Callback<User> {

	private final MainActivity activity;
	private final long authUserId;
	private final String userName;

	UserDialogCallback(MainActivity activity, long authUserId, String userName) {
		this.activity = activity;
		this.authUserId = authUserId;
		this.userName = userName;
	}

	@Override
	public void onUserPageRequested() {
		// Starts ShowUserTask with this object as the callback, so the answer arrives in onResult
		// below.
		TaskRunner.create(new ShowUserTask(activity, authUserId, userName), null, this).execute();
	}

	@Override
	public void onListAddRequested() {
		// Adding to a list needs no lookup; the screen name goes straight to the list dialog.
		activity.showListDialog(authUserId, userName);
	}

	/**
	 * ユーザーを読めたら、そのページを今のコンテンツの上に開く
	 */
	@Override
	public void onResult(User user) {
		// Null means that ShowUserTask failed, so a toast is shown in place of the page.
		if (user == null) {
			activity.showToast(activity.getString(net.galnorio.janetter.android.core.R.string.main_user_not_found));
			return;
		}
		// The current contents key is passed so that the user page opens above it.
		activity.openUserContents(authUserId, user, activity.getCurrentContentsKey());
	}
}
