/*
 * Dialog button that records through ReviewPrompt.neverAsk that the review request should not be
 * shown again; unlike the yes button, it opens nothing.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Context;
import android.content.DialogInterface;

import net.galnorio.janetter.android.core.ReviewPrompt;

/**
 * レビュー依頼の「いいえ」。以後聞かない
 */
class ReviewNoListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;
	private final Context context;

	ReviewNoListener(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ReviewPrompt.neverAsk(context);
	}
}
