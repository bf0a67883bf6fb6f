/*
 * Asks whether to pick an existing image or take a new one with the camera, then starts that on
 * the post screen.
 */
package net.galnorio.janetter.android.core.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import net.galnorio.janetter.android.core.R;

/**
 * 画像を選ぶか撮るかを選ばせる
 */
class AttachClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

	private final PostActivity activity;

	AttachClickListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity)
			.setItems(new CharSequence[] { activity.getString(R.string.post_pick_image), activity.getString(R.string.post_capture_image) }, this)
			.setNegativeButton(R.string.cancel, null)
			.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Index 0 is the pick entry in the item array above, and any other index captures, so the
		// two must stay in the same order.
		if (which == 0) {
			activity.pickImage();
		} else {
			activity.captureImage();
		}
	}
}
