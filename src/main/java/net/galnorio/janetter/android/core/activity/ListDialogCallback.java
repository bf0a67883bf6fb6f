/*
 * Receives the list chosen in a list dialog and runs a task that adds the user to it for the given
 * account. Acting as that task's callback, it then toasts success or failure.
 */
package net.galnorio.janetter.android.core.activity;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.fragment.dialog.ListDialog;
import net.galnorio.janetter.android.core.util.TaskRunner;

/**
 * リストダイアログで選ばれたリストにユーザーを加え、結果をトーストする
 */
class ListDialogCallback implements ListDialog.ListDialogListener, TaskRunner.Callback<Boolean> {

	private final MainActivity activity;
	private final long authUserId;
	private final String userName;
	/**
	 * Set when a list is chosen so that onResult can name it, which means one instance serves one
	 * selection at a time.
	 */
	private String listName;

	ListDialogCallback(MainActivity activity, long authUserId, String userName) {
		this.activity = activity;
		this.authUserId = authUserId;
		this.userName = userName;
	}

	@Override
	public void onListSelected(long listId, String listName) {
		this.listName = listName;
		TaskRunner.create(new AddListMemberTask(activity, authUserId, listId, userName), null, this)
			.execute();
	}

	@Override
	public void onResult(Boolean added) {
		// A false result shows a general failure text that names neither the user nor the list.
		activity.showToast(added
			? activity.getString(R.string.main_list_member_added_format, userName, listName)
			: activity.getString(R.string.main_list_member_failed));
	}
}
