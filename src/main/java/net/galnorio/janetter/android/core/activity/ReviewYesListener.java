/*
 * Dialog button that first marks the review prompt as never to be asked again, then opens the
 * store listing for this app's package with a market: URI and ACTION_VIEW.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.galnorio.janetter.android.core.ReviewPrompt;

/**
 * レビュー依頼の「はい」。以後聞かず、ストアのページを開く
 */
class ReviewYesListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;
	private final Context context;

	ReviewYesListener(MainActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The prompt is marked before the launch, so it stays off even if starting the store
		// fails.
		ReviewPrompt.neverAsk(context);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
	}
}
