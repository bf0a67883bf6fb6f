/*
 * Shows a one-item menu whose entry depends on the layer mode: remove the current bookmark in the
 * pager, or add one otherwise.
 */
package net.galnorio.janetter.android.core.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import net.galnorio.janetter.android.core.R;

/**
 * コンテキストメニューボタン。ページャではブックマークの削除、スタックでは追加を選ばせる
 */
class ContextMenuButtonClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

	private final MainActivity activity;

	ContextMenuButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int item = (activity.layerMode == MainActivity.LAYER_MODE_PAGER) ? R.string.main_ctx_remove_bookmark : R.string.main_add_bookmark;
		new AlertDialog.Builder(activity)
			.setItems(new CharSequence[] { activity.getString(item) }, this)
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The mode is read again here, so if it changed while the dialog was open, the action
		// follows the new mode. which is always 0 with one item.
		if (activity.layerMode == MainActivity.LAYER_MODE_PAGER) {
			activity.removeCurrentBookmark();
		} else {
			// Reuses the bookmark button's listener; its onClick ignores the view, so null is
			// passed.
			new AddBookmarkButtonClickListener(activity).onClick(null);
		}
	}
}
