/*
 * Offers to preview or remove the tapped attachment and passes the choice to the post screen.
 */
package net.galnorio.janetter.android.core.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import net.galnorio.janetter.android.core.R;

/**
 * 添付画像のプレビューか削除を選ばせる。画像はビューのタグにある
 */
class AttachedImageClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

	private final PostActivity activity;
	/**
	 * Kept from the tap so the dialog callback acts on that same attachment; a later tap replaces
	 * it.
	 */
	private PostActivity.Attachment attachment;

	AttachedImageClickListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		attachment = (PostActivity.Attachment) v.getTag();
		// 空き枠のタグは null
		if (attachment == null) return;
		new AlertDialog.Builder(activity)
			.setItems(new CharSequence[] { activity.getString(R.string.post_preview_image), activity.getString(R.string.post_remove_image) }, this)
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Index 0 matches the preview entry and anything else removes, following the order of the
		// items above.
		if (which == 0) {
			activity.openImagePreview(attachment);
		} else {
			activity.removeAttachment(attachment);
		}
	}
}
