/*
 * Dialog button that resets the review prompt state through ReviewPrompt.reset, using the context
 * given at construction rather than the activity.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Context;
import android.content.DialogInterface;

import net.galnorio.janetter.android.core.ReviewPrompt;

/**
 * レビュー依頼の「あとで」。数え直して、また聞く
 */
class ReviewLaterListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;
	private final Context context;

	ReviewLaterListener(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ReviewPrompt.reset(context);
	}
}
