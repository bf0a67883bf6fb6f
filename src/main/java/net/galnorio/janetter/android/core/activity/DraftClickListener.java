/*
 * Click handler that asks the post screen to open its draft list through openDraftList.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * 下書き一覧を開く
 */
class DraftClickListener implements View.OnClickListener {

	private final PostActivity activity;

	DraftClickListener(PostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openDraftList();
	}
}
